/*
 * Holds process-wide mutable state as public static fields: login details, server address, cached
 * task results, references to screens and listeners, and activity lists, all read and written from
 * anywhere in the app. Nothing here is synchronised or reset, so values last until the process
 * ends or code overwrites them. The JVM system property hmsh.domain can replace the server
 * address: domainOr does this for the domain itself and siteOr for page URLs.
 */
package com.jalridor.hmsh.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.ChatNewFrangment;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.contact.MyFriend;
import com.jalridor.hmsh.inter_face.ChatListener;
import com.jalridor.hmsh.inter_face.ChatMsgGroupListener;
import com.jalridor.hmsh.inter_face.GroupPhotoListener;
import com.jalridor.hmsh.inter_face.JsonBean;
import com.jalridor.hmsh.issuenews.RemindGroupActivity;
import com.jalridor.hmsh.model.GetTaskResult;
import com.jalridor.hmsh.model.ListTaskResult;
import com.jalridor.hmsh.model.SaveTaskResult;
import com.jalridor.hmsh.news.NewsListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonField {
	public final static int DATABASE_VERSION = 35;//数据库版本	
	public enum ListType {//类型
		calendar,recentDocs,friends_request;
	}

	/**
	 * These reference fields start null until assigned, so readers must handle an unset value.
	 */
	public static JsonBean jsonBean;
	public static String idUser;
	public static String user;
	public static String pwd;
	public static String sessionId;
	public static String host;
	public static String port;
	public static String domain;
	public static String datbase_name;
	public static List<ContactListInfo> mobileContactDetails;//手机联系人信息
	
	public enum DateTimeType {
		shortTime,normalTime;
	}
	
	public static int mode = 1;//应用模式
	// Setting: the system property hmsh.domain points the default domain at a server on this machine.
	public static String domainOr(String host) {
		return System.getProperty("hmsh.domain", host);
	}
	// Setting: with hmsh.domain set, a web page of a fixed host (".../bjmovie01/<page>") comes from that server.
	public static String siteOr(String url) {
		String domain = System.getProperty("hmsh.domain");
		// Both the property and url must contain "/bjmovie01/", or indexOf gives -1 and substring
		// throws. Example: property "H/bjmovie01/x" and url "U/bjmovie01/p" give "H/bjmovie01/p",
		// with the prefix taken from the property and the rest from url.
		return domain == null ? url : domain.substring(0, domain.indexOf("/bjmovie01/")) + url.substring(url.indexOf("/bjmovie01/"));
	}
	public static String scopeid = "4";// 域id
	public static String scopename = ".hmsh";// 域名称
	public static String ordertype = "";// 下单方式
	public static GetTaskResult getTaskResult;
	public static ListTaskResult listTaskResult;
	public static SaveTaskResult saveTaskResult;
	
	public static Boolean chatNewInBack = false;
	/**
	 * Each Intent is one shared mutable object, so every user sees actions and extras left by
	 * earlier users.
	 */
	public static Intent intent = new Intent();
	public static Intent theIntent = new Intent();
	
	//记录是否得到位置
	public static Boolean isGotFlag = false;
	
	/**
	 * Static references keep the stored screens and listeners reachable until they are overwritten
	 * with another value or null.
	 */
	public static ChatActivity chatActivity;
	public static ChatListener chatListener;
	
	public static ChatMsgGroupListener chatMsgGroupListener;
	public static ChatNewFrangment chatNewFrangment;
	public static ChatNewActivity chatNewActivity;
	public static ContactListActivity contactListActivity;
	
	public static NewsListFragment newsListFragment;//消息列表
	public static RemindGroupActivity remindGroupActivity;//推送消息提醒设置
    public static GroupPhotoListener groupPhotoListener;//群组photo Listener

    
    public static int deviceWidth;
    public static int deviceHeight;//手机屏幕尺寸
    
    //微信支付
	public static String tradeNo;
	public static String price;
	public static String wxPayFrom;
	public static String actiontoken;
        
    /**
     * Starts as an empty object instead of null, so readers can use it before anything is stored.
     */
    public static ListTaskResult listTaskResult_temp = new ListTaskResult();//暂存对象

    /**
     * Starts empty, not null, and as a static its contents outlive any one screen.
     */
    public static List<ChatForumInfo> list_chatInfo = new ArrayList<ChatForumInfo>();//缓存 list_chatInfo
    
    public static Drawable drawable;
    public static String geoloc_uuid;// 调整位置的特定的一个uuid
    public static String geoloc_id;//调整位置的特定node的id

    public static String userCity;
    
    /**
     * A plain HashMap: entries and their Bitmaps stay until removed, and access from several
     * threads is unsynchronised.
     */
    public static HashMap<String,Bitmap> hm_merchantsPush = new HashMap<String, Bitmap>();//先存一下 Merchants Info
	
	/**
	 * These lists hold strong references, so each added activity stays in memory until it is
	 * removed from its list.
	 */
	public static List<Activity> listActivity = new ArrayList<Activity>();//把要清除掉的activity存在list中，并分为四组
	public static List<Activity> listActivity1 = new ArrayList<Activity>();
	public static List<Activity> listActivity2 = new ArrayList<Activity>();
	public static List<Activity> listActivity3 = new ArrayList<Activity>();
	
	
	//list 群组排序
	public static List<MyFriend> friends = null;
	public static HashMap<String, SpannableString> HashMap_font = new HashMap<String, SpannableString>();
}
