package com.jalridor.hmsh.widget.wheelview;

/**
 *
 * <滚轮适配器接口>
 *
 */
public interface WheelAdapter {
	/**
	 * 获取项目的数量
	 * @return the count of wheel items
	 *         滚轮项目数量
	 */
	public int getItemsCount();
	/**
	 * 返回一个项目指定的索引
	 *
	 * @param index the item index
	 *              项目索引
	 * @return the wheel item text or null
	 *         滚轮项文本或者是空
	 */
	public String getItem(int index);
	/**
	 * 返回项目的最大长度
	 * @return the maximum length of wheel item
	 *         滚轮项最大长度
	 */
	public int getMaximumLength();
}
