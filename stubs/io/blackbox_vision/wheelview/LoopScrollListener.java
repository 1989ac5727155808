/*
 * Stand-in for LoopScrollListener of material-wheel-view (io.blackbox_vision.wheelview), which is not served.
 */
package io.blackbox_vision.wheelview;

/** Told the position a WheelView settled on after the user turned it. */
public interface LoopScrollListener {

    void onItemSelect(int item);
}
