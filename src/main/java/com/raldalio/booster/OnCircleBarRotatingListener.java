package com.raldalio.booster;

/**
 * Told by CircleBar of each drag position, as a fraction from 0 to 1 of the maximum sweep.
 */
public interface OnCircleBarRotatingListener {
    void selected(float value);
}
