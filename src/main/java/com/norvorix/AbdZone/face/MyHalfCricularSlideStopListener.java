/*
 * Callback that receives a double value when a slide stops.
 */
package com.norvorix.AbdZone.face;

/**
 * 侧滑到停止时的回调
 */
public interface MyHalfCricularSlideStopListener {

    void onSlideStopClick(double d);

}
