/*
 * Turns a touch gesture on a view into at most one swipe callback. A press records the start
 * point, and a release or cancel measures how far the touch moved along each axis. The larger axis
 * decides horizontal or vertical if it reaches the threshold; otherwise the gesture reports no
 * direction. Once the listener returns true it is cleared, so later gestures reach no callback.
 */
package com.beldedor.playableads.scene.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Set to null after the listener consumes a swipe.
     */
    private SwipeListener listener;

    private int touchSlop;

    private float downX, downY;

    SwipeTouchListener(Context context, SwipeListener listener) {
        // Minimum distance for a directional swipe, twice the platform touch slop; a slop of 8 px
        // gives 16 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int xOffsets = (int) Math.abs(motionEvent.getX() - downX) + getXOffsets();
                int yOffsets = (int) Math.abs(motionEvent.getY() - downY) + getYOffsets();
                Log.e("offsets", "xOffsets:" + (int) Math.abs(motionEvent.getX() - downX) + ";yOffsets:" +
                        ((int) Math.abs(motionEvent.getY() - downY)));
                // Equal distances take the vertical branch, so a move of 20 px on each axis is
                // tested as vertical.
                if (xOffsets > yOffsets) {
                    if (xOffsets >= touchSlop) {
                        // A null listener or a false result falls through to the final return
                        // true.
                        if (listener != null && listener.onSwipe(SwipeListener.DIRECTION_HORIZONTAL)) {
                            listener = null;
                            return true;
                        }
                    } else {
                        // A tap without a listener is not consumed
                        if (listener == null) {
                            return false;
                        }
                        if (listener.onSwipe(SwipeListener.DIRECTION_NONE)) {
                            listener = null;
                            return true;
                        }
                    }

                } else {
                    if (yOffsets >= touchSlop) {
                        if (listener != null && listener.onSwipe(SwipeListener.DIRECTION_VERTICAL)) {
                            listener = null;
                            return true;
                        }
                    } else {
                        // A tap without a listener is not consumed
                        if (listener == null) {
                            return false;
                        }
                        if (listener.onSwipe(SwipeListener.DIRECTION_NONE)) {
                            listener = null;
                            return true;
                        }
                    }
                }
            }
        }
        // Down, move and unconsumed releases return true, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    private int getXOffsets() {
        return 0;
    }

    private int getYOffsets() {
        return 0;
    }

}
