// Stand-in for the app's patched fork of the (umano) SlidingUpPanelLayout: a small working layout. Child 0 is the main
// content, child 1 the panel, which sits at the bottom showing PANEL_HEIGHT_DP when collapsed and can be anchored or
// expanded. A tap on the panel's visible part toggles it; a swipe up expands, a swipe down collapses. It snaps at once.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int PANEL_HEIGHT_DP = 68, SHADOW_HEIGHT_DP = 4;
    private static final int COLLAPSED = 0, ANCHORED = 1, EXPANDED = 2;

    private final int panelHeight, shadowHeight, touchSlop;
    private int state = COLLAPSED;
    /** 0 = collapsed, 1 = expanded. */
    private float slideOffset;
    private float anchorPoint = 1f;
    private boolean mInterceptTouch = true;
    private float downY;
    private Drawable shadow;
    private PanelSlideListener listener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (PANEL_HEIGHT_DP * density + 0.5f);
        shadowHeight = (int) (SHADOW_HEIGHT_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** Whether the layout may take over touches that move over the panel (false lets a scrolling child keep them). */
    public void setmInterceptTouch(boolean intercept) {
        mInterceptTouch = intercept;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadow = drawable;
        invalidate();
    }

    /** Anchor point from the top of the layout, 0..1; 1 (the default) means no anchor. */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) this.anchorPoint = anchorPoint;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == EXPANDED;
    }

    public boolean isAnchored() {
        return state == ANCHORED;
    }

    public void collapsePane() {
        setState(COLLAPSED);
    }

    private void setState(int newState) {
        if (newState == state || getChildCount() < 2) return;
        state = newState;
        slideOffset = state == EXPANDED ? 1f : state == ANCHORED ? 1f - anchorPoint : 0f;
        requestLayout();
        invalidate();
        if (listener == null) return;
        View panel = getChildAt(1);
        // Reported once per state change, with the final offset only; the library calls
        // onPanelSlide repeatedly while the panel is dragged or animating.
        listener.onPanelSlide(panel, slideOffset);
        if (state == EXPANDED) listener.onPanelExpanded(panel);
        else if (state == ANCHORED) listener.onPanelAnchored(panel);
        else listener.onPanelCollapsed(panel);
    }

    private void toggle() {
        if (state != COLLAPSED) setState(COLLAPSED);
        else setState(anchorPoint < 1f ? ANCHORED : EXPANDED);
    }

    private int panelTop() {
        View panel = getChildAt(1);
        int collapsedTop = getMeasuredHeight() - panelHeight;
        return collapsedTop - (int) (slideOffset * Math.max(0, panel.getMeasuredHeight() - panelHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // Fewer than two children leaves the panel out silently, and any measure mode is treated
        // as exact, where the library throws IllegalStateException for a child count other than
        // two or for a width or height that is not exact.
        setMeasuredDimension(w, h);
        if (getChildCount() < 2) return;
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        getChildAt(0).measure(ws, MeasureSpec.makeMeasureSpec(Math.max(0, h - panelHeight), MeasureSpec.EXACTLY));
        View panel = getChildAt(1);
        panel.measure(ws, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0, panel.getLayoutParams().height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) return;
        View content = getChildAt(0), panel = getChildAt(1);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        int top = panelTop();
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && getChildCount() >= 2) {
            int top = getChildAt(1).getTop();
            shadow.setBounds(0, top - shadowHeight, getWidth(), top);
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mInterceptTouch || getChildCount() < 2) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= getChildAt(1).getTop()
                && Math.abs(ev.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return false;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return downY >= getChildAt(1).getTop();
        case MotionEvent.ACTION_UP:
            float dy = ev.getY() - downY;
            if (Math.abs(dy) <= touchSlop) toggle();
            else setState(dy < 0 ? EXPANDED : COLLAPSED);
            break;
        }
        return true;
    }
}
