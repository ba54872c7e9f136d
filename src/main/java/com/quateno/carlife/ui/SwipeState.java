/*
 * States of one row's swipe gesture in SwipeableTimelineAdapter's touch listener.
 */
package com.quateno.carlife.ui;

/**
 * Swipe states
 */
enum SwipeState {
    NONE,
    START,
    IGNORE,
    OK,
    END
}
