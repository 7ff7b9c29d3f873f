package com.jalridor.hmsh.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	
	/**
     * Returns count of wheel items
     * 返回滚轮项目的数量
     *
     * @return the count of wheel items
     *         项目滚轮数量
     */
    public int getItemsCount();
    
    /**
     * 返回一个格式化的视图指定的索引项目中的列表
     *
     * @param index the item index
     *              项目索引
     * @param convertView the old view to reuse if possible
     *              视图可以重用
     * @param parent the parent that this view will eventually be attached to
     *              该视图最终将被附加到这个父视图
     * @return the wheel item view
     *         滚轮项目视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Returns view for empty wheel items
     * 复原视图为空的滚轮项目
     *
     * @param convertView the old view to reuse if possible
     *              要重用的旧视图（如果可能）
     * @param parent the parent that this view will eventually be attached to
     *              该视图最终将被附加到这个父视图
     * @return the empty item view
     *         空项目视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 当改变发生的时候，注册数据适配器调用观察者
     *
     * @param observer the observer to be registered  
     *                 为注册的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter.
     * 注销已经注册了的观察者
     *
     * @param observer the observer to be unregistered  
     *                 为注销的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
