package com.slidingmenu.lib;

import android.graphics.Canvas;

// TODO(issue 5)
public class SlidingMenu {
    public static int TOUCHMODE_FULLSCREEN = 0;
    public void setBehindScrollScale(float p0) {
    }
    public void setShadowWidthRes(int p0) {
    }
    public void setShadowDrawable(int p0) {
    }
    public void setBehindOffsetRes(int p0) {
    }
    public void setFadeDegree(float p0) {
    }
    public void setTouchModeAbove(int p0) {
    }
    public void setBehindCanvasTransformer(SlidingMenu.CanvasTransformer p0) {
    }
    public void showContent() {
    }
    public void setSlidingEnabled(boolean p0) {
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
