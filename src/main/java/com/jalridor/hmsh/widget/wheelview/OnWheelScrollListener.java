package com.jalridor.hmsh.widget.wheelview;

/**
 * Wheel scrolled listener interface.
 */
/**
 *
 * <滚轮滚动监听器>
 *
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 调用回调方法，滚轮开始滚动
     *
     * @param wheel the wheel view
     *              滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     * 当滚动结束的时候调用回调方法
     *
     * @param wheel the wheel view
     *              滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
