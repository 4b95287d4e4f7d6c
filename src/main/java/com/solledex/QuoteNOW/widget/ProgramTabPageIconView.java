/*
 * Shows a program tab-page icon as an ImageView with a centred, indeterminate spinner stacked on
 * top of it. The caller sets a program code and an image index, or the index comes from a layout
 * attribute. Once the view has a nonzero size, onSizeChanged asks ToolKit for a local bitmap
 * matching that code, index and size, and hides the spinner if it finds one. It then starts a
 * WebServiceUtil task with the same parameters, handing it the spinner and the image view, and
 * cancels any task left from an earlier resize.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class ProgramTabPageIconView extends FrameLayout {

    /**
     * The spinner's width and height in dp; ToolKit.dip2px converts it before it is used in the
     * layout params.
     */
    private static int PROGRESSBAR_SIZE = 30;

    private Context mContext = null;
    private String mProgramCode = null;
    /**
     * -1 marks "no index yet", and onSizeChanged skips loading while it stays -1.
     */
    private int mImageIndex = -1;
    private ProgressBar mSpinner = null;
    private ImageView mImage = null;

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration", "UnusedAssignment"})
    private boolean mIsThumbnailLoaded = false;

    /**
     * Holds the running download so that the next resize can cancel it before starting another.
     */
    private WebServiceUtil.getProgramTabPageIconTask mGetProgramTabPageIconTask = null;

    // When creating a TabPageIcon View programmatically.
    public ProgramTabPageIconView(Context context) {
        super(context);
        mContext = context;
        setDefaultBitmap();
    }

    // Use this to construct with an AttributeSet
    public ProgramTabPageIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before setDefaultBitmap, because it sets mContext, which is used to create
        // the child views.
        init(context, attrs);
        setDefaultBitmap();
    }

    public ProgramTabPageIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setDefaultBitmap();
    }

    private void init(Context context, AttributeSet attrs) {

        mContext = context;

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompanyMainButtonImageView);
        // Reads attribute 0 of the styleable and falls back to 0 when it is absent, so a view
        // inflated from XML never keeps the -1 "unset" index.
        mImageIndex = a.getInteger(0, 0);
        a.recycle();

    }

    private void setDefaultBitmap() {

        // set up image view
        mImage = new ImageView(mContext);
        mImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) mImage.getLayoutParams();
        imageLayoutParams.gravity = Gravity.CENTER;

        // set up progress bar view
        mSpinner = new ProgressBar(mContext);
        mSpinner.setLayoutParams(new FrameLayout.LayoutParams(ToolKit.dip2px(mContext, PROGRESSBAR_SIZE), ToolKit.dip2px(mContext, PROGRESSBAR_SIZE)));
        mSpinner.setIndeterminate(true);
        FrameLayout.LayoutParams spinnerLayoutParams = (FrameLayout.LayoutParams) mSpinner.getLayoutParams();
        spinnerLayoutParams.gravity = Gravity.CENTER;

        // set image first then set progressbar
        addView(mImage);
        // The spinner is added after the image so the frame draws it on top of the image.
        addView(mSpinner);

    }

    /**
     * Returns this so the setters can be chained. Setting a value does not load anything by
     * itself; only the next onSizeChanged uses it.
     */
    public ProgramTabPageIconView setProgramCode(String programCode) {
        mProgramCode = programCode;
        return this;
    }

    public ProgramTabPageIconView setImageIndex(int imageIndex) {
        mImageIndex = imageIndex;
        return this;
    }

    // This method overrides onSizeChanged, which is only fired when the view is resized
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // as this view is created programmatically at this time, can't know the program code yet. skip for now.
        if (mProgramCode == null || mImageIndex == -1) return;

        // These equal xNew and yNew here, because super.onSizeChanged has already run.
        int imageWidth = this.getWidth();
        int imageHeight = this.getHeight();

        // also as it is created programmatically (might be in fragment), if its size is 0 skip.
        if (imageWidth == 0 || imageHeight == 0) return;

        String appComId = AppConfig.getInstance().getAppComId();
        String deviceId = AppConfig.getInstance().getDeviceId();

        Bitmap image = ToolKit.getProgramTabPageIcon(mProgramCode, mImageIndex, imageWidth, imageHeight, -1L);

        if (image != null) {
            mSpinner.setVisibility(View.GONE);
            mImage.setImageBitmap(image);
        } else {
            // With no local bitmap the spinner stays up; the web task is given the spinner along
            // with the image view.
            mSpinner.setVisibility(View.VISIBLE);
        }

        // Run WebService to overwrite the bitmap
        if (mGetProgramTabPageIconTask != null) mGetProgramTabPageIconTask.cancel(true);
        // A new task is built for every size change so it carries the current width and height;
        // the previous task was cancelled just before this.
        mGetProgramTabPageIconTask = new WebServiceUtil.getProgramTabPageIconTask()
                .setContext(mContext)
                .setComId(appComId)
                .setDeviceId(deviceId)
                .setProgramCode(mProgramCode)
                .setImageIndex(mImageIndex)
                .setImageSize(imageWidth, imageHeight)
                .setProgressBar(mSpinner);
        // The image view is the execute argument, the view the task is handed to fill.
        mGetProgramTabPageIconTask.execute(mImage);

    }

}
