package com.jalridor.hmsh.widget.wheelview;

/**
 *
 * <滚轮改变监听器接口>
 *
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 设置回调方法
     *
     * @param wheel    the wheel view whose state has changed
     *                 滚轮视图
     * @param oldValue the old value of current item
     *                 老项目值
     * @param newValue the new value of current item
     *                 新项目值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
