package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/*
 * STAND-IN for com.slidingmenu.lib.SlidingMenu of the open-source SlidingMenu library (its older
 * releases' package), which no package registry serves. Only what the app calls: a menu view
 * behind the content view. Opening slides the content to the right until only the behind offset
 * of it still shows, and the menu (as wide as the screen less that offset) is drawn through the
 * canvas transformer with the open fraction; closing slides it back. A horizontal swipe opens or
 * closes it and a tap on the content still showing closes it, unless sliding is disabled.
 * Scroll scale, shadow, fade and touch mode are kept as given.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private CanvasTransformer mTransformer;
	private ValueAnimator mAnimator;
	private boolean mShowing;
	private boolean mSlidingEnabled = true;
	private float mPercentOpen;
	private float mDownX, mDownY;
	private int mBehindOffset;
	private float mScrollScale, mFadeDegree;
	private int mShadowWidth, mShadowDrawable, mTouchMode;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				int nSave = canvas.save();
				if (mTransformer != null)
					mTransformer.transformCanvas(canvas, mPercentOpen);
				super.dispatchDraw(canvas);
				canvas.restoreToCount(nSave);
			}
		};
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResID) {
		mAbove.removeAllViews();
		inflate(getContext(), layoutResID, mAbove);
	}

	public void setMenu(int layoutResID) {
		mBehind.removeAllViews();
		inflate(getContext(), layoutResID, mBehind);
	}

	public void toggle() {
		slideTo(!mShowing);
	}

	public void showContent() {
		slideTo(false);
	}

	private void slideTo(boolean open) {
		mShowing = open;
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mPercentOpen, open ? 1 : 0).setDuration(250);
		mAnimator.addUpdateListener(a -> setPercentOpen((Float) a.getAnimatedValue()));
		mAnimator.start();
	}

	private void setPercentOpen(float percentOpen) {
		mPercentOpen = percentOpen;
		mBehind.setVisibility(percentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		mAbove.setTranslationX(percentOpen * mBehind.getWidth());
		mBehind.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - mBehindOffset),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setPercentOpen(mPercentOpen);
	}

	/** Returns true when the gesture opened or closed the menu. */
	private boolean slide(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		if (!mSlidingEnabled)
			return false;
		float dx = ev.getX() - mDownX;
		boolean nSwipe = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && nSwipe && (dx > 0) != mShowing
				|| ev.getActionMasked() == MotionEvent.ACTION_UP && !nSwipe && mShowing
				&& mDownX > mBehind.getWidth()) {
			toggle();
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		slide(ev);
		return true;
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelOffset(resID);
		requestLayout();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
	}

	public void setBehindScrollScale(float f) {
		mScrollScale = f;
	}

	public void setShadowWidthRes(int resID) {
		mShadowWidth = getResources().getDimensionPixelSize(resID);
	}

	public void setShadowDrawable(int resID) {
		mShadowDrawable = resID;
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	public void setTouchModeAbove(int i) {
		mTouchMode = i;
	}
}
