package com.beldedor.playableads.scene.view;

/**
 * This interface is callback for swipe events.
 */
interface SwipeListener {
    /**
     * The representation when there's no direction for a swipe.
     */
    int DIRECTION_NONE = 0;

    /**
     * The representation when the direction for a swipe is horizontal.
     */
    int DIRECTION_HORIZONTAL = 1;

    /**
     * The representation when the direction for a swipe is vertical.
     */
    int DIRECTION_VERTICAL = 2;

    /**
     * Run when the swipe is triggered.
     *
     * @param direction one of { {@link #DIRECTION_NONE}, {@link
     *                  #DIRECTION_HORIZONTAL}, {@link #DIRECTION_VERTICAL} }.
     * @return true if the swipe was consumed; the listener is then dropped.
     */
    boolean onSwipe(int direction);
}
