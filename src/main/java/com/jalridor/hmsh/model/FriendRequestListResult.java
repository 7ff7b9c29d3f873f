/*
 * Extends BaseResult with a list of friend-request entries and string paging fields. A second list
 * can be carried under other.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestListResult extends BaseResult {
	/**
	 * Initialized empty, so it is non-null after construction unless reassigned; other and
	 * other.list have no such default.
	 */
	public List<Entity_msg> list = new ArrayList<>();
	public String itemIndexMin;// 获取聊天人员列表的时候 ，获取到的聊天最小数
	public String itemIndexMax;// 获取聊天人员列表的时候 ，获取到的聊天最大数
	public String itemCount;// 获取聊天人员列表的时候 ，的数据个数

	public static class Entity_msg {
		public String appname;
		public String docToken;
		public String senderid;// 发送者id
		public String contentHtml;// 好友申请或者好友申请被拒绝时的信息
		public String docId;
		public String lastChatMessage;// 上一次聊天的内容
		public String lastChatTime;// 上一次聊天的时间
		public String icon;
		/**
		 * Status codes are strings, so compare them with equals instead of parsing them as
		 * numbers.
		 */
		public String requsetStatus;// 请求好友的状态
										// unsent/待发送；-1/没同意；-2/无规则；-3/无回应；-4/网络故障；0/审批中；1/审批完毕；3/已是好友
		public String workerid;// 发送好友请求的人

		public String bubbleText;// 气泡的内容
		public String chatId;
		public String userName;
	}

	public Other other;

	public static class Other {
		public List<Entity_msg> list;
	}
}
