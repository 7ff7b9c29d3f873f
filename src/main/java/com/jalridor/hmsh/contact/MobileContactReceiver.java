/*
 * Reads the phone's contacts on a background thread, writes new or changed ones into the
 * ContactListInfo table through ORMLite, and turns the list into MyFriend entries sorted and
 * grouped by head letter. onReceive keeps the context and starts doneAccount. doneAccount runs
 * getMobileContacts under a class-wide lock and then posts an empty message to handler1. Results
 * stay in static fields: friends_contact holds the sorted list, alphaIndex maps each group letter
 * to its first position, and contact_finishFlag becomes "1" once a non-empty list is built.
 */
package com.jalridor.hmsh.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileContactReceiver extends BroadcastReceiver{
	public static List<ContactListInfo> mobileContacts4 = new ArrayList<ContactListInfo>();
	Context ctx;
	public static List<MyFriend> friends_contact = new ArrayList<MyFriend>();
	public static List<ContactListInfo> firstInMobileContacts=new ArrayList<ContactListInfo>();
	public static List<ContactListInfo> changedMobileContacts=new ArrayList<ContactListInfo>();
	public Dao<ContactListInfo, Integer> contactInfoDao;
	/**
	 * Stays "0" until a run reads at least one phone contact, then becomes "1"; nothing here sets
	 * it back.
	 */
	public static String contact_finishFlag = "0";
	HashMap<String, MyFriend> map_friend;
	List<String> list_data;
	List<MyFriend> friends;
	public static HashMap<String, Integer> alphaIndex;
	String[] strings;

	// 线程1
	Runnable doneAccount = new Runnable() {
		public void run() {
			// Locking on the class rather than the instance keeps two broadcasts, each with its
			// own receiver object, from filling the shared static lists at the same time.
			synchronized (MobileContactReceiver.class) {
				try {
					getMobileContacts();
				} catch (Exception e) {
				}
			}
			// Sent after the lock is released whether or not the read succeeded; handler1 does
			// nothing for what == 1.
			Message msg = new Message();
			msg.what = 1;
			handler1.sendMessage(msg);
		}
	};
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		new Thread(doneAccount).start();
	}

	private void getMobileContacts() {
		// 1.查询手机里的所有联系人存到对象mobileContacts4中
		try {
			mobileContacts4 = AndroidMethod.fetchContactInformationV2(ctx
					.getContentResolver());
			contactInfoDao = DataBaseHelper.getDatabaseHelper(ctx)
					.getStudentDao1();
			QueryBuilder<ContactListInfo, Integer> builder = contactInfoDao
					.queryBuilder();
			firstInMobileContacts=contactInfoDao.queryForAll();
			if(firstInMobileContacts.size()!=0){
				// Descending order with limit 1 gives the stored row with the newest updateTime,
				// which is the cut-off for a change. With a stored maximum of 1000 and phone
				// contacts at 900, 1000 and 1200, only the 1200 one is collected, because equal
				// times do not count.
				List<ContactListInfo> last=builder.orderBy("updateTime", false).limit(1).query();
				Long lastTime=last.get(0).getUpdateTime();
				for(int j=0;j<mobileContacts4.size();j++){
					if(lastTime<mobileContacts4.get(j).getUpdateTime()){
						changedMobileContacts.add(mobileContacts4.get(j));
					}
				}
				if(changedMobileContacts.size()>0){
					updateTable(changedMobileContacts);
				}
			}else{
				// An empty table means nothing has been stored yet, so every phone contact is
				// written.
				updateTable(mobileContacts4);
			}
		} catch (Exception e) {
			// Read or write errors are only printed, and the grouping below still runs on whatever
			// mobileContacts4 holds.
			System.out.println(e);
		}

		// 2.如果联系人不为空则转换为Friend并按拼音首字母排序
		if ((mobileContacts4 != null) && (mobileContacts4.size() != 0)) {
			setMoboileContactsToFriends();
			friends_contact = sortList(friends_contact);
			contact_finishFlag = "1";
		}
	}

	private List<MyFriend> sortList(List<MyFriend> data) {
		list_data = new ArrayList<String>();
		map_friend = new HashMap<String, MyFriend>();
		for (int i = 0; i < data.size(); i++) {
			// Appending the index makes each key unique, so two contacts named Li at positions 0
			// and 3 become Li0 and Li3 and neither overwrites the other in map_friend.
			list_data.add(data.get(i).getName() + i);
			map_friend.put(data.get(i).getName() + i, data.get(i));
		}

		/**
		 * 排列完之后得到的最新的List数据源
		 */
		friends = new ArrayList<MyFriend>();
		alphaIndex = new HashMap<String, Integer>();
		String[] names = new String[list_data.size()];
		for (int i = 0; i < list_data.size(); i++) {
			names[i] = list_data.get(i);
		}
		list_data = null;
		list_data = init(names);
		for (int i = 0; i < list_data.size(); i++) {
			friends.add(map_friend.get(list_data.get(i)));
		}

		/**
		 * 获取ListView的集合的对应首字母的position值
		 */
		strings = new String[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			String namewp = friends.get(i).getName();
			if (namewp == null || namewp.length() <= 0) {
				continue;
			}
			char frd = util.getPinYinHeadChar(friends.get(i).getName())
					.toUpperCase().substring(0, 1).charAt(0);
			String frd1 = frd + "";
			frd1 = frd1.toUpperCase();
			// 上一个汉字拼音的首字母，第一个则为空
			String lstfrd = "";
			String lstnamewp = "";
			if ((i - 1) >= 0) {
				lstnamewp = friends.get(i - 1).getName();
			}
			if (lstnamewp != null && lstnamewp.length() > 0) {
				if ((i - 1) >= 0) {
					char lastfrd = util
							.getPinYinHeadChar(friends.get(i - 1).getName())
							.toUpperCase().substring(0, 1).charAt(0);
					lstfrd = lastfrd + "";
					lstfrd = lstfrd.toUpperCase();
				} else {
					lstfrd = "";
				}
			}
			// 根据拼音首字母也就是frd的值与当前position-1的值不同便视为新组，记录组名存入用于定位组联系人的map，数组strings是用于显示当前组名
			if (!lstfrd.equals(frd1)) {
				alphaIndex.put(frd1, i);
				strings[i] = frd1;
			}
		}
		return friends;
	}

	/**
	 * Sorts the array in place with an exchange sort over all pairs, comparing only
	 * util.getPinYinHeadChar of each string's first character. Order inside one letter is not
	 * kept: for B1, B2, A, the swap of A with B1 yields A, B2, B1.
	 */
	public List<String> init(String strings[]) {
		// 按拼音首字母对字符串数组进行排序
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			for (int j = i + 1; j < strings.length; j++) {
				if ((util.getPinYinHeadChar(strings[j].substring(0, 1)))
						.compareTo(util.getPinYinHeadChar(strings[i]
								.substring(0, 1))) < 0) {
					String temp = strings[j];
					strings[j] = strings[i];
					strings[i] = temp;
				}
			}
		}
		for (int i = 0; i < strings.length; i++) {
			// here is the sort result strings
			list.add(strings[i]);
		}
		return list;
	}

	private void setMoboileContactsToFriends() {
		friends_contact = new ArrayList<MyFriend>();
		// Replaces friends_contact with a fresh MyFriend per phone contact, copying name, number,
		// contact id and email and setting visit to "visit".
		for (int i = 0; i < mobileContacts4.size(); i++) {
			MyFriend friend = new MyFriend();
			ContactListInfo mobile_contact = mobileContacts4.get(i);
			String name = mobile_contact.getName();
			String number = mobile_contact.getNumber();
			String contact_id = mobile_contact.getContact_id();
			String email = mobile_contact.getEmail();
			friend.setContact_id(contact_id);
			friend.setName(name);
			friend.setMobile_number(number);
			friend.setEmail(email);
			friend.setVisit("visit");
			friends_contact.add(friend);
		}
	}
	/**
	 * Each contact goes through createIfNotExists and then createOrUpdate; an SQLException on one
	 * row is printed and the loop moves on.
	 */
	private void updateTable(List<ContactListInfo> list){
		if((list!=null)&&(list.size()>0)){
			for(ContactListInfo contact:list){
				try {
					contactInfoDao.createIfNotExists(contact);
					contactInfoDao.createOrUpdate(contact);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
