/*
 * Shows the company's default programs as a vertical pager of images, where tapping a page opens
 * that program's PDF, JPG or URL. On the first onCreateView of an instance,
 * UpdateDefaultProgramListTask fetches the "DEFAULT" category into a static list and then builds
 * the pager. Later calls rebuild the pager straight from that list. The static list is shared by
 * every instance and read by ProgramViewPagerAdapter, so showContent needs it to be non-null
 * first. Each page change redraws the up/down arrows, which fade out after a few seconds. Back
 * navigation returns to a parent fragment through the listener or quits through the host activity.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solledex.QuoteNOW.PagerAdapter.VerticalPagerAdapter;
import com.solledex.QuoteNOW.PagerAdapter.VerticalViewPager;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.ProgramImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PromotionFragment extends MyFragment {

	/**
	 * Static, so it outlives any one fragment instance; it stays null until the first load task
	 * finishes.
	 */
	private static ArrayList<Program> mDefaultProgramList = null;

	/**
	 * Set right after the load task starts, so later onCreateView calls on this instance reuse the
	 * stored list instead of fetching again.
	 */
	private boolean initialized = false;

	private View mView = null;

	private TextView mEmptyView = null;

	private VerticalViewPager mPager;
	private ProgramViewPagerAdapter mAdapter;

	private ImageView ivUpArrow = null;
	private ImageView ivDownArrow = null;

	/**
	 * The private constructor sets tag, caption and ad level, and the listener is attached
	 * afterwards.
	 */
	public static PromotionFragment newInstance(
			GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption,
			int adLevel) {
		PromotionFragment promotionFragment = new PromotionFragment(tag, caption, adLevel);
		promotionFragment.setListener(mListener);
		return promotionFragment;
	}

	/**
	 * The framework re-creates fragments through a public no-argument constructor; an instance
	 * made this way has no tag, caption or listener.
	 */
	public PromotionFragment() {
	}

	private PromotionFragment(String tag, String caption, int adLevel) {
		this.tag = tag;
		this.caption = caption;
		mAdLevel = adLevel;
	}

	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void switchFragment(MyFragment myFragment) {
		// The new fragment receives this fragment's listener before the switch, so it can navigate
		// in the same way.
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mParent is taken from whichever of the three supported host activities holds the
		// fragment; any other host leaves it unchanged.
		if(getActivity() instanceof GridHomeActivity){
			mParent = (GridHomeActivity) getActivity();
		} else if(getActivity() instanceof DrawerActivity){
			mParent = (DrawerActivity) getActivity();
		} else if(getActivity() instanceof ImprovedGridActivity){
			mParent = (ImprovedGridActivity) getActivity();
		}
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_promotion, container, false);
		// Without company data, only the bare layout is returned: no views are bound and nothing
		// is loaded.
		if (checkIsCompanyNull())
			return mView;

		bindLayoutObjects(mView);
		// This fragment acts as the gesture listener; showContent forwards pager touches to the
		// detector.
		mGestureScanner = new GestureDetector(PromotionFragment.this);

		Log.d("Promotion==============================", String.valueOf(initialized));

		if (!initialized) {
			new UpdateDefaultProgramListTask().execute((String) null);
			initialized=true;
		} else {
			showContent();
		}
		
		return mView;
	}

	@Override
	public void onBackPressed() {
		// The same rule applies to each host type: return to the parent fragment when the listener
		// reports a parent tag, otherwise quit the app. Other hosts ignore the back key.
		if(getActivity() instanceof GridHomeActivity){
			if (mListener != null) {
				if (mListener.getParentTag() != null) {
					mListener.onReturnFragment();
				} else {
					((GridHomeActivity) mParent).quitApp();
				}
			} else {
				((GridHomeActivity) mParent).quitApp();
			}
		} else if(getActivity() instanceof DrawerActivity){
			if(mListener!=null){				
				if(mListener.getParentTag() !=null ){
					mListener.onReturnFragment();
				}else{
					((DrawerActivity) mParent).quitApp();
				}
			} else{
				((DrawerActivity) mParent).quitApp();
			}
		} else if(getActivity() instanceof ImprovedGridActivity){
			if(mListener!=null){				
				if(mListener.getParentTag() !=null ){
					mListener.onReturnFragment();
				}else{
					((ImprovedGridActivity) mParent).quitApp();
				}
			} else{
				((ImprovedGridActivity) mParent).quitApp();
			}
		}
	}

	private void showContent(){
		// A new adapter is built on every call and sized from the static list as it stands now.
		mAdapter = new ProgramViewPagerAdapter(mContext);

		FragmentPageListener mFragmentPageListener = new FragmentPageListener();

		mPager = (VerticalViewPager) mView.findViewById(R.id.program_pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mFragmentPageListener);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true from the detector consumes the touch, so the pager does not get
				// it too.
				return mGestureScanner.onTouchEvent(event);
			}
		});

		updateUpDownArrow();
	}

	public void onDefaultProgramClick(Program aProgram) {
		// PDF and JPG programs need a nonzero programPDFSize, and URL programs need a non-empty
		// link. Any other type, or a failed check, makes the tap do nothing.
		if (aProgram.programType.trim().equals("PDF") && aProgram.programPDFSize != 0) {
			getProgramPDF(aProgram);
		} else if (aProgram.programType.trim().equals("JPG") && aProgram.programPDFSize != 0) {
			getProgramJPG(aProgram);
		} else if (aProgram.programType.trim().equals("URL")
				&& aProgram.programLink != null
				&& aProgram.programLink.length() > 0) {
			if(aProgram.programLink.startsWith("func://".toLowerCase())){
				internalLink(aProgram.programLink);
			} else{
				try {
					ToolKit.openURL(mContext, aProgram.programLink);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows a wait dialog on the UI thread, then works on a separate thread. The cached file
	 * (programFolder + programCode) is opened directly only when its length equals programPDFSize.
	 * If the file is missing or its length differs, the document is downloaded into
	 * GridParentActivity.fileBytes and opened from there. For example, a 1000-byte cached file
	 * with programPDFSize 1200 is downloaded again.
	 */
	private void getProgramPDF(final Program aProgram) {
		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_Wait));
		new Thread() {
			public void run() {
				try {
					String programFolder = AppConfig.getInstance().getProgramFolder();
					String deviceId = AppConfig.getInstance().getDeviceId();
					String appComId = AppConfig.getInstance().getAppComId();
					File file = new File(programFolder + aProgram.programCode);
					if (!file.exists()) {
						GridParentActivity.fileBytes = WebServiceUtil
								.getInstance()
								.getProgramDocument(appComId, deviceId,
										aProgram.programCode);
						UItoolkit.openFile(mContext, null, ToolKit.FileType.PDF_File,
								aProgram.programCode,
								ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes,
								programFolder);
					} else {
						if (file.length() == aProgram.programPDFSize) {
							ToolKit.openDocument(mContext, null, programFolder
									+ aProgram.programCode,
									ToolKit.DocumentType.Program_File);
						} else {
							GridParentActivity.fileBytes = WebServiceUtil
									.getInstance()
									.getProgramDocument(appComId, deviceId,
											aProgram.programCode);
							UItoolkit.openFile(mContext, null,
									ToolKit.FileType.PDF_File, aProgram.programCode,
									ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes,
									programFolder);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// toasts must be shown on the UI thread
					mParent.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext,
									R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// finally closes the wait dialog on every path, including after a failed
					// download.
					mParent.dismissLoadingDialog();
				}
			};
		}.start();
	}

	/**
	 * Follows the same cache-or-download steps as getProgramPDF with JPG as the file type, and
	 * also compares the cached length with programPDFSize.
	 */
	private void getProgramJPG(final Program aProgram) {
		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_Wait));
		new Thread() {
			public void run() {
				try {
					String programFolder = AppConfig.getInstance().getProgramFolder();
					String deviceId = AppConfig.getInstance().getDeviceId();
					String appComId = AppConfig.getInstance().getAppComId();
					File file = new File(programFolder + aProgram.programCode);
					if (!file.exists()) {
						GridParentActivity.fileBytes = WebServiceUtil
								.getInstance()
								.getProgramDocument(appComId, deviceId,
										aProgram.programCode);
						UItoolkit.openFile(mContext, null, ToolKit.FileType.JPG_File,
								aProgram.programCode,
								ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes,
								programFolder);
					} else {
						if (file.length() == aProgram.programPDFSize) {
							ToolKit.openDocument(mContext, null, programFolder
									+ aProgram.programCode,
									ToolKit.DocumentType.Program_File);
						} else {
							GridParentActivity.fileBytes = WebServiceUtil
									.getInstance()
									.getProgramDocument(appComId, deviceId,
											aProgram.programCode);
							UItoolkit.openFile(mContext, null,
									ToolKit.FileType.JPG_File, aProgram.programCode,
									ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes,
									programFolder);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// toasts must be shown on the UI thread
					mParent.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext,
									R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					mParent.dismissLoadingDialog();
				}
			};
		}.start();
	}
	
	private void internalLink(String url){
		
	}

	/**
	 * The set holds the arrows fully opaque for 3000 ms, then fades them from 1 to 0 over the next
	 * 1000 ms with deceleration. When it ends, both arrows are hidden.
	 */
	private void updateUpDownArrow() {
		AnimationSet animationSet = new AnimationSet(false);

		Animation animation;

		animation = new AlphaAnimation(1, 1);
		animation.setDuration(3000);
		animationSet.addAnimation(animation);

		animation = new AlphaAnimation(1, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setStartOffset(3000);
		animation.setDuration(1000);
		animationSet.addAnimation(animation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				ivUpArrow.setVisibility(View.GONE);
				ivDownArrow.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});

		// Clearing first means a page change restarts the fade from the beginning instead of
		// letting an old animation run on.
		ivUpArrow.clearAnimation();
		ivDownArrow.clearAnimation();

		// ImageView.setAlpha(int) uses 0 to 255, so 170 is about two-thirds opacity.
		ivUpArrow.setAlpha(170);
		ivDownArrow.setAlpha(170);
		// The first page shows only the down arrow, the last page shows only the up arrow, and
		// middle pages show both.
		if (mPager.getCurrentItem() == 0) {
			ivUpArrow.setVisibility(View.GONE);
			ivDownArrow.setVisibility(View.VISIBLE);
			ivDownArrow.startAnimation(animationSet);
		} else if (mPager.getCurrentItem() == mAdapter.getCount() - 1) {
			ivUpArrow.setVisibility(View.VISIBLE);
			ivDownArrow.setVisibility(View.GONE);
			ivUpArrow.startAnimation(animationSet);
		} else {
			ivUpArrow.setVisibility(View.VISIBLE);
			ivDownArrow.setVisibility(View.VISIBLE);
			ivUpArrow.startAnimation(animationSet);
			ivDownArrow.startAnimation(animationSet);
		}
	}

	private class FragmentPageListener extends
			VerticalViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			updateUpDownArrow();
		}
	}

	private void bindLayoutObjects(View v) {
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		// The empty-view text takes the company's menu text color.
		mEmptyView.setTextColor(DataStorage.getInstance().company.menuTextColor);
		ivUpArrow = (ImageView) v.findViewById(R.id.doubleArrowUp);
		ivDownArrow  = (ImageView) v.findViewById(R.id.doubleArrowDown);
	}

	private class UpdateDefaultProgramListTask extends
			AsyncTask<String, Integer, ArrayList<Program>> {
		/**
		 * The tracker starts before the request and sends its hit only after the content is shown.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

		@Override
		protected void onPreExecute() {
			mEmptyView.setText(R.string.Alert_DataLoading);
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Program> doInBackground(String... params) {

			ArrayList<Program> programList = null;

			mTracker.start();
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				// Any exception is logged and leaves programList null.
				programList = WebServiceUtil.getInstance()
						.getProgramByCategory_TimeTicks(appComId, deviceId, "DEFAULT");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return programList;

		}

		@Override
		protected void onPostExecute(ArrayList<Program> programList) {
			try {
				mEmptyView.setText(R.string.Alert_emptyList);
				// a failed request leaves an empty list instead of null
				mDefaultProgramList = programList != null ? programList : new ArrayList<Program>();
				showContent();
				mTracker.sendHit("Promotion");
			} finally {
				// The loading dialog is dismissed even if building the pager throws.
				mParent.dismissLoadingDialog();
			}
		}
	}

	public class ProgramViewPagerAdapter extends VerticalPagerAdapter {

		private final Context context;

		private int[] scrollPosition = null;

		public ProgramViewPagerAdapter(Context context) {
			this.context = context;
			// The constructor reads the size of mDefaultProgramList, so the list has to be loaded
			// before an adapter is created.
			scrollPosition = new int[mDefaultProgramList.size()];
			for (int i = 0; i < mDefaultProgramList.size(); ++i) {
				scrollPosition[i] = 0;
			}
		}

		@Override
		public int getCount() {
			return mDefaultProgramList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Each page is a ProgramImageView for that program with its own click listener, so a
			// tap knows which program to open.
			Program program = mDefaultProgramList.get(position);

			ProgramImageView programImageView = new ProgramImageView(context)
					.setProgramCode(program.programCode).setFitCenter()
					.setImageTimeTick(program.imageSize);

			ProgramClickListener clickListener = new ProgramClickListener();
			clickListener.setProgram(program);
			programImageView.setOnClickListener(clickListener);

			((VerticalViewPager) container).addView(programImageView, 0);

			return programImageView;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((VerticalViewPager) container).removeView((ProgramImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so a page matches only its
			// own view.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}

		private class ProgramClickListener implements View.OnClickListener {
			Program mProgram = null;

			public void onClick(View v) {
				onDefaultProgramClick(mProgram);
			}

			public void setProgram(Program program) {
				mProgram = program;
			}
		}
	}
}
