/*
 * Runs a started Android service that keeps an XMPP chat session alive and turns incoming chat
 * broadcasts into local database rows, server comment fetches and status-bar notifications.
 * onStartCommand resolves connection settings from the start intent, XmppRelate or the session,
 * saves them to the "SP" preferences, obtains an XmppConnection, logs in on an AsyncTask and
 * schedules a repeating alarm. One registered receiver handles three actions: an incoming chat
 * (parse JSON, update the chat list and forum tables, fetch newer comments over REST, notify), a
 * navigation request (set exitFlag, open an activity) and a stop request (log out, disconnect,
 * stop). Static fields such as chatMsgService, context, the server settings and intent are shared
 * with static helpers like sendCast and reStartService, so onCreate must have run before those
 * helpers are called.
 */
package com.jalridor.hmsh.xmpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.FriendsRequestActivity;
import com.jalridor.hmsh.HomeWatcherReceiver;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.entity.NoticeEntity;
import com.jalridor.hmsh.rest.ChatMinRequest;
import com.jalridor.hmsh.rest.CommentMinResponse;
import com.jalridor.hmsh.systemnews.SystemNewsActivity;

import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Started, not bound, service; all real work begins in onStartCommand, and most of its state lives
 * in static fields so static helpers can reach it.
 */
public class ChatMsgService extends Service {

    private static final int ID_NOTIFICATION = 1;

    /**
     * Larger of the two forum note ids in the last parsed notice; doneChatFormInfo compares it
     * with the newest local forum row.
     */
    private int lastid;

    /**
     * Session id read from SessionManager on each incoming chat broadcast and sent with every
     * loadMoreComment request.
     */
    private String sessionId;

    /**
     * Base URL ("Domain" in the session) used to rebuild the Retrofit adapter on each incoming
     * chat broadcast.
     */
    private String endpoint;

    /**
     * Rebuilt inside the incoming-chat branch before donejsonStr runs;
     * doneGetForumCommendInterface depends on it being set by then.
     */
    private WPService restService;

    private SessionManager session;

    /**
     * Created lazily on first acquireWakeLock and then reused.
     */
    private PowerManager.WakeLock wakelock;

    /**
     * Set in onCreate and cleared by the stop-service branch; sendCast calls through it with no
     * null check, so it must not be used before onCreate, while LoginXmppTask and
     * Thread_reStartService test it first.
     */
    public static ChatMsgService chatMsgService;
    static Context ReceiverContext;
    /**
     * Application context captured in onCreate; reStartService and the home-key receiver helpers
     * depend on it.
     */
    static Context context;
    private NotificationManager mManager = null;
    private Notification notification = null;

    /**
     * Connection settings resolved in onStartCommand and reloaded from the "SP" preferences by
     * reStartService.
     */
    public static String SERVER_HOST, SERVER_NAME;
    public static int SERVER_PORT;
    static String username, password;
    /**
     * Value of the "islogin" extra; when non-zero onStartCommand validates the settings and falls
     * back to other sources, and it is also passed to XmppConnection.getInstance.
     */
    static int isLogin = 0;
    public static HashMap<String, Intent> hmParamIntent = new HashMap<>();

    @Override
    public IBinder onBind(Intent b) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            chatMsgService = this;
            context = getApplicationContext();
            System.out.println("启动服务 existFlag: " + exitFlag);
            super.onCreate();
        } catch (Exception e) {
        }
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * When no instance is published, retargets the intent to this service and schedules it to be
     * restarted every 10 seconds; when an instance exists it returns the intent unchanged and
     * schedules nothing. A null intent in the first case yields null.
     */
    private Intent initAlarmManager(Intent intent) {
        if (chatMsgService == null) {
            if (intent == null)
                return null;

            Intent i = intent;
            // setClass changes the caller's intent in place, so the value returned is that same
            // object.
            i.setClass(this, this.getClass());

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the existing pending intent and
            // refreshes its extras instead of creating a second one, and setRepeating with the
            // same pending intent replaces the earlier alarm.
            PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            long firstime = SystemClock.elapsedRealtime();
            // First run fires immediately (now in elapsed time), then every 1000 * 10 = 10000 ms,
            // waking the device if it is asleep.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 1000 * 10, pi);
            return i;
        } else {
            return intent;
        }
    }

    @Override
    public void onDestroy() {
        try {

            System.out.println("onDestroy service");
            unRegistBroadcast();
            unregisterHomeKeyReceiver(ChatMsgService.context);
            startActivity(this.intent);

        } catch (Exception e) {
        }
    }

    /**
     * Obtained in onStartCommand and shared by LoginXmppTask, doConnect and the stop-service
     * branch of myReceiver.
     */
    public XmppConnection xmppConnection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start; registBroadcast and registerHomeKeyReceiver each unregister first,
        // so repeated starts do not stack duplicate receivers.
        registBroadcast();

        registerHomeKeyReceiver(ChatMsgService.context);

        // The keys written below are the same ones read by the null-intent branch and by
        // reStartService.
        SharedPreferences sp = getApplication().getSharedPreferences("SP", MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        if (intent != null) {
            try {
                // 设置获取的参数值

                System.out.println("intent SERVER_PORT ::::::: " + intent.getStringExtra("SERVER_PORT"));

                // A missing or non-numeric port makes Integer.parseInt throw
                // NumberFormatException, which the catch below turns into START_NOT_STICKY without
                // connecting.
                SERVER_PORT = Integer.parseInt(intent.getStringExtra("SERVER_PORT"));
                SERVER_HOST = intent.getStringExtra("SERVER_HOST");
                SERVER_NAME = intent.getStringExtra("SERVER_NAME");
                username = intent.getStringExtra("username");
                password = intent.getStringExtra("password");

                // Defaults to 0; with 0 the validation chain is skipped and whatever the intent
                // carried, even null strings, is saved as is.
                isLogin = intent.getIntExtra("islogin", 0);

                // Three-level fallback: intent extras, then XmppRelate.xmppParam, then the
                // session's user details. A level is accepted only if the port is above 0 and all
                // four strings are non-blank; for example a host of "  " trims to length 0 and
                // fails.
                if (isLogin != 0) {
                    Boolean paramPass = true;

                    // 判断获取的值是否正确，如无则重新获取值，如有则保存值。
                    if (SERVER_PORT <= 0) {
                        paramPass = false;
                    }

                    if (SERVER_HOST == null || SERVER_HOST.trim().length() == 0) {
                        paramPass = false;
                    }

                    if (SERVER_NAME == null || SERVER_NAME.trim().length() == 0) {
                        paramPass = false;
                    }

                    if (username == null || username.trim().length() == 0) {
                        paramPass = false;
                    }

                    if (password == null || password.trim().length() == 0) {
                        paramPass = false;
                    }

                    if (!paramPass) {
                        // Refreshes xmppParam before reading it; Integer.valueOf on a null or
                        // non-numeric port throws and ends in START_NOT_STICKY through the outer
                        // catch.
                        XmppRelate.getXmppInfo();
                        SERVER_PORT = Integer.valueOf(XmppRelate.xmppParam.xmpp_port);
                        SERVER_HOST = XmppRelate.xmppParam.xmpp_host;
                        SERVER_NAME = XmppRelate.xmppParam.xmpp_domain;
                        username = XmppRelate.xmppParam.xmpp_username;
                        password = XmppRelate.xmppParam.xmpp_password;

                        paramPass = true;
                        // 判断获取的值是否正确，如无则重新获取值，如有则保存值。
                        if (SERVER_PORT <= 0) {
                            paramPass = false;
                        }

                        if (SERVER_HOST == null || SERVER_HOST.trim().length() == 0) {
                            paramPass = false;
                        }

                        if (SERVER_NAME == null || SERVER_NAME.trim().length() == 0) {
                            paramPass = false;
                        }

                        if (username == null || username.trim().length() == 0) {
                            paramPass = false;
                        }

                        if (password == null || password.trim().length() == 0) {
                            paramPass = false;
                        }

                        if (!paramPass) {
                            // Last source is the static session held by XmppConnection, read field
                            // by field from its user details map.
                            SERVER_NAME = XmppConnection.session.getUserDetails().get(SessionManager.XMPP_DOMAIN);
                            SERVER_PORT = Integer.valueOf(XmppConnection.session.getUserDetails().get(SessionManager.XMPP_PORT));
                            SERVER_HOST = XmppConnection.session.getUserDetails().get(SessionManager.XMPP_HOST);
                            username = XmppConnection.session.getUserDetails().get(SessionManager.XMPP_USERNAME);
                            password = XmppConnection.session.getUserDetails().get(SessionManager.XMPP_PASSWORD);
                            paramPass = true;
                            // 判断获取的值是否正确，如无则重新获取值，如有则保存值。
                            if (SERVER_PORT <= 0) {
                                paramPass = false;
                            }

                            if (SERVER_HOST == null || SERVER_HOST.trim().length() == 0) {
                                paramPass = false;
                            }

                            if (SERVER_NAME == null || SERVER_NAME.trim().length() == 0) {
                                paramPass = false;
                            }

                            if (username == null || username.trim().length() == 0) {
                                paramPass = false;
                            }

                            if (password == null || password.trim().length() == 0) {
                                paramPass = false;
                            }

                            // All three sources failed: nothing is saved and no connection is
                            // made, and START_NOT_STICKY keeps the system from recreating the
                            // service for this start.
                            if (!paramPass) {
                                return START_NOT_STICKY;
                            }
                        }
                    }
                }
                // 保存值
                editor.putString("SERVER_HOST", SERVER_HOST);
                // commit writes synchronously, so a later restart with a null intent reads exactly
                // these values.
                editor.putInt("SERVER_PORT", SERVER_PORT);
                editor.putString("SERVER_NAME", SERVER_NAME);
                editor.putString("username", username);
                editor.putString("password", password);
                System.out.println(SERVER_PORT + ":" + username);
                editor.commit();

            } catch (Exception e) {
                System.out.println("err: " + e.getMessage());
                // Any exception while reading or validating extras aborts this start before
                // connecting or scheduling the alarm.
                return START_NOT_STICKY;
            }
        } else {
            // 如果通过系统自动启动的话，就会进入到这个分支获取Share值。
            SERVER_PORT = sp.getInt("SERVER_PORT", 0);
            SERVER_HOST = sp.getString("SERVER_HOST", "none");
            SERVER_NAME = sp.getString("SERVER_NAME", "none");
            username = sp.getString("username", "none");
            password = sp.getString("password", "none");

            System.out.println(SERVER_PORT + ":" + username);
        }
        System.out.println(SERVER_NAME + "|" + SERVER_HOST + "|" + SERVER_PORT + "| IS_LOGIN:" + isLogin);

        try {
            // Gets the connection for the resolved settings; the login itself runs on
            // LoginXmppTask because Android forbids network I/O on the main thread.
            xmppConnection = XmppConnection.getInstance(ChatMsgService.SERVER_NAME, ChatMsgService.SERVER_HOST,
                    String.valueOf(ChatMsgService.SERVER_PORT), isLogin);

            System.out.println("onStartCommand: " + xmppConnection);

            System.out.println(xmppConnection + "    " + SERVER_NAME + "|" + SERVER_HOST + "|" + SERVER_PORT + "|" + username);

            new LoginXmppTask().execute();

        } catch (Exception ex) {
        }

        // 注册定时启动服务
        intent = initAlarmManager(intent);
        // The base implementation returns a sticky start mode, which is why the null-intent branch
        // above is needed.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Wraps doConnect, which never returns, so it has to run on its own thread.
     */
    Runnable Thread_doConnect = new Runnable() {
        @Override
        public void run() {

            doConnect();
        }
    };

    /**
     * 1. 线程恒定检测链接状态
     */
    private void doConnect() {
        // Loops forever with no delay: reconnects whenever the connection reports it is not
        // connected; any exception, including a null xmppConnection, is printed and the loop
        // continues.
        while (true) {
            try {
                if ( xmppConnection.connection != null) {

                    if (!xmppConnection.connection.isConnected()) {
                        xmppConnection.connection.connect();
                        System.out.println("连接状态：再次连接");
                    } else {
                        System.out.println("连接状态：正常");
                    }
                }

            } catch (Exception ex) {
                System.out.println("连接状态：" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registered in registBroadcast for three actions; each branch checks the action itself, and
     * any exception in the handler is logged under the "xmpp" tag.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
            String action = intent.getAction();
            System.out.println("服务中收到新消息");
            Log.e("xmpp", "ChatMsgService : 服务中收到新消息");
            String scopeid = intent.getStringExtra("scopeid"); 
            System.out.println("onService BroadcastReceiver: "+ xmppConnection);
             
            System.out.println("BroadcastReceiver action:::  " + action);
            System.out.println("BroadcastReceiver:::  ");
            if (action.equals("com.getcomingchat")) {
                AndroidMethod.sysOutBranch(scopeid);
                String token = intent.getStringExtra("token");
                String docId = intent.getStringExtra("docId");
                String appid = intent.getStringExtra("appid");
                String userid = intent.getStringExtra("userid");
                String fromName = intent.getStringExtra("fromName");
                String message = intent.getStringExtra("message");
                String sender_userid = intent.getStringExtra("sender_userid");
                String type = intent.getStringExtra("type");

                // Session, endpoint and Retrofit service are rebuilt per message so a changed
                // login or domain is picked up; this must happen before donejsonStr, whose comment
                // fetch uses restService and sessionId.
                session = new SessionManager(context);
                sessionId = session.getUserDetails().get("SessionId");
                endpoint = session.getUserDetails().get("Domain");
                RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
                        .build();
                restService = restAdapter.create(WPService.class);
                try {
                    String jsonStr = intent.getStringExtra("json");
                    // The "json" extra arrives URL-encoded; a missing extra or a parse failure is
                    // caught just below, so the notification step still runs.
                    String utfStr = URLDecoder.decode(jsonStr, "UTF-8");
                    if (utfStr !=null && utfStr.length() >0) {
                        donejsonStr(utfStr, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("xmpp", "121:::121");
                isApplicationBroughtToBackground(context);
                System.out.println("onReceive exitFlag: " + exitFlag);
                try {
                    // Refreshes the chat list screen if it is open; failures are ignored so they
                    // cannot block the notification.
                    if (CommonField.chatNewActivity != null) {
                        System.out.println("更新更新！！！");
                        CommonField.chatNewFrangment.reloadBuddyList1();
                        CommonField.chatNewActivity.reload();
                    }
                } catch (Exception e) {
                }

                String codeString = message;

                String id_user = new SessionManager(getApplicationContext()).getUserDetails().get("IdUser");
                Log.e("xmpp", "id_user==" + id_user + "           userid==" + userid);
                System.out.println("id_user==" + id_user + "           userid==" + userid);
                // Notifies only when the broadcast's userid equals the logged-in user's "IdUser".
                if (id_user != null && id_user.equals(userid)) {
                    // Mute status comes from the matching chat list row and defaults to "false"
                    // when there is no row or the column is null.
                    ChatNewListInfo chatNewListInfo = doneChatNewListInfoDb(docId);
                    String muteStatus = "false";
                    if (chatNewListInfo != null) {
                        muteStatus = chatNewListInfo.getMuteStatus();
                        if (muteStatus == null) {
                            muteStatus = "false";
                        }
                    }
                    popNotification(docId, appid, type, fromName, codeString,exitFlag,muteStatus);
                }
                System.out.println("｛｛chatMsgService.exitFlag｝｝"+exitFlag);
                System.out.println("(((ChatMsgService onReceive)))" + fromName + ":" + message);
            }

            // Sets exitFlag from "operFlag" (0 if absent) before jumpTo, which navigates only when
            // the flag is 0.
            if (action.equals("com.operchatservice")) {
                System.out.println("【 -- 收到操作变量广播 --】");
                exitFlag = intent.getIntExtra("operFlag", 0);

                System.out.println("【【【【【【【onReceive exitFlag】】】】】】" + exitFlag);
                System.out.println("【【【【【【【to】】】】】】" + intent.getStringExtra("to"));

                jumpTo(intent);

            }

            // Saves XMPP info through XmppRelate, logs the user out and closes the chat list;
            // disconnecting, stopSelf and clearing the static instance happen only when a
            // connection object exists.
            if (action.equals("com.stopservice")) {
                System.out.println("【 -- 收到停止服务广播 --】");
                System.out.println("【ChatMsgService.chatMsgService === 】" + chatMsgService);
                SessionManager session=new SessionManager(context.getApplicationContext());
                XmppRelate.saveXmppInfo(session,1);
                session.logoutUser();
                if (CommonField.chatNewActivity != null) {
                    CommonField.chatNewActivity.finish();
                    CommonField.chatNewActivity = null;
                }
                
                if(xmppConnection!=null &&  xmppConnection.connection!=null){
                    xmppConnection.connection.disconnect();
                    ChatMsgService.this.stopSelf();
                    chatMsgService = null;
                }
            }
            } catch (Exception e) {
                Log.e("xmpp", "ChatMsgService onReceive", e);
            }
        }

        // Reads the target from CommonField.theIntent, not from the broadcast, and reuses the
        // broadcast intent to start the activity. appid "3" opens FriendsRequestActivity, to "-4"
        // opens SystemNewsActivity, any other to opens ChatActivity, and a null to with type "4"
        // opens SystemNewsActivity.
        public void jumpTo(Intent intent) {
            String to = CommonField.theIntent.getStringExtra("to");
            String appid = CommonField.theIntent.getStringExtra("appid");
            String type = CommonField.theIntent.getStringExtra("type");

            if (exitFlag == 0) {
                if (to !=null) {
                  if (appid!=null) {
                    if (appid.equals("3")) {
                        System.out.println("【 -- 转到新的朋友 --】");
                        // Notification ids are the docId as an integer, matching popNotification;
                        // for example to "57" clears notification 57.
                        AndroidMethod.clearNotificationById(ChatMsgService.this, Integer.valueOf(to));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), FriendsRequestActivity.class);
                    } 
                    else {
                        // "-4" is the docId popNotification substitutes for type-4 system messages
                        // that have no docId.
                        if (!to.equals("-4")) {

                            System.out.println("【 -- 转到CHAT --】" + CommonField.theIntent.getStringExtra("to"));

                            AndroidMethod.clearNotificationById(ChatMsgService.this, Integer.valueOf(to));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(getApplicationContext(), ChatActivity.class);
                        } else {
                            System.out.println("【 -- 转到系统推送列表 --】" + CommonField.theIntent.getStringExtra("to"));

                            // 清除系统消息提示
                            AndroidMethod.clearNotificationById(ChatMsgService.this, Integer.valueOf(to));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(getApplicationContext(), SystemNewsActivity.class);
                        }
                    }
                }
                else {
                    if (type!= null && type.equals("4")) {
                        System.out.println("【 -- 转到系统推送列表 --】" + CommonField.theIntent.getStringExtra("to"));
                        // 清除系统消息提示
                        AndroidMethod.clearNotificationById(ChatMsgService.this, Integer.valueOf(to));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), SystemNewsActivity.class);
                    }
                  }
                startActivity(intent);
                // Resets the stored target so a later operchatservice broadcast does not repeat
                // this jump.
                CommonField.theIntent = new Intent();
              }
            }
        }
    };

    /**
     * Walks every network reported by ConnectivityManager and stops at the first CONNECTED one; it
     * only logs and changes no state.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo[] netWorkInfo = connectivityManager.getAllNetworkInfo();
                    for (int i = 0; i < netWorkInfo.length; i++) {
                        NetworkInfo.State state = netWorkInfo[i].getState();

                        if (NetworkInfo.State.CONNECTED == state) {
                            System.out.println("------------> Network is ok");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Logs in off the main thread; doInBackground returns 0 on success and 5 on failure, on
     * exception or when no instance is published, and onPostExecute does nothing with the code.
     */
    class LoginXmppTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                System.out.println("LoginXmppTask: " + xmppConnection);
                if (chatMsgService != null) {
                    boolean passLogin = xmppConnection.login(username, password);

                    // Starts Thread_reStartService after every login attempt, whether or not it
                    // succeeded.
                    new Thread(Thread_reStartService).start();

                    if (passLogin) {

                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 5;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registBroadcast() {
        // Unregisters first so repeated onStartCommand calls keep a single registration.
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.operchatservice");
            mFilter.addAction("com.getcomingchat");
            mFilter.addAction("com.stopservice");
            System.out.println("registBroadcast:::com.getcomingchat");
            unRegistBroadcast();
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from this app, such as those sent by sendCast, reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(myReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(myReceiver, mFilter);
            System.out.println("第2步 注册广播");
        } catch (Exception ex) {
        }
    }

    /**
     * 注销广播接收者
     */
    private void unRegistBroadcast() {
        // unregisterReceiver throws when the receiver is not registered; catching that lets this
        // be called whether or not registration happened.
        try {
            System.out.println("Service unregistBroadcast");
            unregisterReceiver(myReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Written by the operchatservice broadcast; 0 lets jumpTo navigate, and the value is also
     * passed to popNotification.
     */
    static int exitFlag=0;
    /**
     * Last intent stored by sendCast (type 1) or popNotification; onDestroy, doHMC and
     * startHMCSevice read it.
     */
    private static Intent intent = null;
    private static HomeWatcherReceiver mHomeKeyReceiver = null;

    /**
     * With type 1 the intent is stored as the static intent and its action set to
     * com.getcomingchat, so myReceiver treats it as an incoming chat; other types broadcast it
     * unchanged.
     */
    public static void sendCast(Intent i, int type) {
        if (type == 1) {
            intent = i;
            intent.setAction("com.getcomingchat");
        }
        chatMsgService.sendBroadcast(i);
    }

    /**
     * Chat list DAO; assigned in donejsonStr and doneChatNewListInfoDb before any query uses it.
     */
    private Dao<ChatNewListInfo, Integer> stuDao;
    /**
     * Forum message DAO from a second database helper; assigned in donejsonStr and used by the
     * forum fetch and dedup methods.
     */
    Dao<ChatForumInfo, Integer> stuDao1;

    /**
     * @param utfStr
     */
    protected void donejsonStr(String utfStr, Context context) {
        Gson gson = new Gson();
        NoticeEntity t = gson.fromJson(utfStr, NoticeEntity.class);
        try {
            stuDao = DataBaseHelper.getDatabaseHelper(context).getStudentDao();
            stuDao1 = com.jalridor.hmsh.chatforum.db.DataBaseHelper.getDatabaseHelper(context).getStudentDao();
            doneNoticeEntityToChatNewInfoDb(t);

            int lastrec_forumnoteid = Integer.parseInt(t.getLastrec_forumnoteid());
            int lastsend_forumnoteid = Integer.parseInt(t.getLastsend_forumnoteid());
            if (lastrec_forumnoteid > lastsend_forumnoteid) {
                lastid = lastrec_forumnoteid;
            } else {
                lastid = lastsend_forumnoteid;
            }
            doneChatFormInfo(String.valueOf(lastid),t.getDocId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the newest local forum row for docId (id descending, limit 1). If its id is at most
     * lastid, comments are fetched from that id; with no local row they are fetched from "0". For
     * example local 115 with lastid 120 fetches, and local 125 does nothing.
     */
    private void doneChatFormInfo(String lastid, final String docId) {
      
        QueryBuilder<ChatForumInfo, Integer> queryBuilder = stuDao1.queryBuilder();
        try {
            queryBuilder.orderBy("id", false).limit(1).where().eq("docId", docId);
           final List<ChatForumInfo> students = queryBuilder.query();
           if (students!=null&&students.size()>0) {
            String maxid=students.get(0).getId();
            Log.e("db", "maxid="+maxid);
            Log.e("db", "lastid="+lastid);
            Log.e("db", "docId="+docId);
            if (Integer.parseInt(maxid)<=Integer.parseInt(lastid)) {
                doneGetForumCommendInterface(docId,maxid);
            }else {
                Log.e("db", "啥也没执行");
            }
               
            
           }else {
               Log.e("db", "lastidwwwwwwwwww="+lastid);
               Log.e("db", "docIdwwwwwwww="+docId);
               doneGetForumCommendInterface(docId,"0");
        }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param docId
     * @param maxid
     */
    private void doneGetForumCommendInterface(final String docId,final String maxid) {
        ChatMinRequest request = new ChatMinRequest();
        request.setMaxId(maxid);
        request.setDocId(docId);
        this.restService.loadMoreComment(this.sessionId, request, new Callback<CommentMinResponse>() {
            @Override
            public void failure(RetrofitError e) {
                Log.e("db", "调接口失败！");
            }

            @Override
            public void success(CommentMinResponse commentResponse, Response response) {
                Log.e("db", "是否成功" + commentResponse.isSuccess());
                Log.e("db", "message=" + commentResponse.getMessage());
                Log.e("db", "调接口成功！sdsdsdsddfsdfsfd");
                Log.e("db", "size=" + (commentResponse.getChatList() == null ? 0 : commentResponse.getChatList().size()));
                
                List<ChatForumInfo> list = commentResponse.getChatList();
                if (list != null && list.size() > 0) {
                    for (ChatForumInfo chatForumInfo : list) {
                        try {
                            Log.e("db", "成功");
                            // Skips rows whose id already exists, so repeated fetches from the
                            // same maxid do not duplicate messages.
                            infos = searchDataByChatForumInfo(chatForumInfo);
                            if (infos != null && infos.size() > 0) {
                                continue;
                            }
                            chatForumInfo.setDocId(docId);
                            setItemMapParamter(chatForumInfo);
                            stuDao1.create(chatForumInfo);
                        } catch (SQLException e1) {
                            Log.e("db", "失败");
                            e1.printStackTrace();
                        }
                    }
                    try {
                        Log.e("db", "成功1111111111111111111");
                        if (CommonField.chatActivity != null) {
                            Log.e("db", "成功22222222222222222");
                            CommonField.chatActivity.getPlaceholderFragment().selectDbDonefromxmpp();
                        }
                    } catch (Exception e) {
                        Log.e("db", "成功3333333333333");
                    }
                }
            }
        });
    }

    /**
     * Holds the last dedup query result; searchDataByChatForumInfo and the fetch callback both
     * write it.
     */
    List<ChatForumInfo> infos;

    private List<ChatForumInfo> searchDataByChatForumInfo(ChatForumInfo item) {
        QueryBuilder<ChatForumInfo, Integer> queryBuilder;
        try {
            queryBuilder = stuDao1.queryBuilder();
            queryBuilder.where().eq("id", item.getId());
            infos = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return infos;
    }

    /**
     * @param item
     */
    private void setItemMapParamter(ChatForumInfo item) {
        HashMap<String, Object> geo=item.getGeo();
        if (geo!=null) {
            if (geo.get("intzoom")!=null) {
                String intzoom=geo.get("intzoom").toString();
                item.setIntzoom(intzoom);
            }
            if (geo.get("locgeo_google")!=null) {
                LinkedTreeMap<String, Object> locgeo_google=(LinkedTreeMap<String, Object>) geo.get("locgeo_google");
                if (locgeo_google.get("longitude")!=null) {
                    String longitude=locgeo_google.get("longitude").toString();
                    item.setLongitude(longitude);
                }
                if (locgeo_google.get("latitude")!=null) {
                    String latitude=locgeo_google.get("latitude").toString();
                    item.setLatitude(latitude);
                }
            
            }
        }
    }

    /**
     * @param t
     */
    private void doneNoticeEntityToChatFormInfoDb(NoticeEntity t) {
        ChatForumInfo ChatForumInfo=new ChatForumInfo();
        String mime = t.getMime();
        ChatForumInfo.setId(t.getId());
        ChatForumInfo.setMime(mime);
        ChatForumInfo.setDocId(t.getDocId());
        ChatForumInfo.setUserid(t.getOtheruserid());
        ChatForumInfo.setUserIcon(t.getUserIcon());
        ChatForumInfo.setMessage(t.getMessage());
        ChatForumInfo.setUsername(t.getChat_username());
        ChatForumInfo.setDateTime(t.getDateTime());
        ChatForumInfo.setViewUserName(t.getChat_username());
        // Mime comparisons ignore case, so "IMAGE/PNG" takes this branch too.
        if (mime.equalsIgnoreCase("image/png") || mime.equalsIgnoreCase("image/jpeg")
                || mime.equalsIgnoreCase("application/octet-stream")) {
            HashMap<String, Object> imageMsg = t.getImageMsg();
            if (imageMsg != null) {
                if (imageMsg.get("img") != null) {
                    ChatForumInfo.setImg(imageMsg.get("img").toString());

                }

                if (imageMsg.get("file") != null) {
                    ChatForumInfo.setFile(imageMsg.get("file").toString());

                }

                if (imageMsg.get("width") != null) {
                    ChatForumInfo.setImageW(imageMsg.get("width").toString());

                }

                if (imageMsg.get("imageH") != null) {
                    ChatForumInfo.setImageH(imageMsg.get("height").toString());

                }
            }
        } else if (mime.equalsIgnoreCase("application/mysqlgeo")) {
            HashMap<String, Object> mapMsg = t.getMapMsg();
            if (mapMsg != null) {
                if (mapMsg.get("img") != null) {
                    ChatForumInfo.setImg(mapMsg.get("img").toString());

                }

                if (mapMsg.get("file") != null) {
                    ChatForumInfo.setFile(mapMsg.get("file").toString());

                }

                if (mapMsg.get("width") != null) {
                    ChatForumInfo.setImageW(mapMsg.get("width").toString());

                }

                if (mapMsg.get("imageH") != null) {
                    ChatForumInfo.setImageH(mapMsg.get("height").toString());

                }

                if (mapMsg.get("longitude") != null) {
                    ChatForumInfo.setLongitude(mapMsg.get("longitude").toString());

                }

                if (mapMsg.get("latitude") != null) {
                    ChatForumInfo.setLatitude(mapMsg.get("latitude").toString());

                }

                if (mapMsg.get("intzoom") != null) {
                    ChatForumInfo.setIntzoom(mapMsg.get("intzoom").toString());

                }

                if (mapMsg.get("uuid") != null) {
                    ChatForumInfo.setUuid(mapMsg.get("uuid").toString());

                }

                if (mapMsg.get("geoloc_id") != null) {
                    ChatForumInfo.setGeoloc_id(mapMsg.get("geoloc_id").toString());

                }

                if (mapMsg.get("geoloc_name") != null) {
                    // For location messages the place name replaces the message text set earlier.
                    ChatForumInfo.setMessage(mapMsg.get("geoloc_name").toString());

                }
            }
        } else if (mime.equalsIgnoreCase("audio/mpeg")) {
            HashMap<String, Object> voiceMsg = t.getMapMsg();
            if (voiceMsg != null) {
                if (voiceMsg.get("file") != null) {
                    ChatForumInfo.setFile(voiceMsg.get("file").toString());

                }

                if (voiceMsg.get("duration") != null) {
                    ChatForumInfo.setDuration(voiceMsg.get("duration").toString());

                }
            }
        }
        try {
            stuDao1.create(ChatForumInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * 收到推送消息转为表应对象
     * 
     * @param t
     */
    private void doneNoticeEntityToChatNewInfoDb(NoticeEntity t) {
        try {
            QueryBuilder<ChatNewListInfo, Integer> queryBuilder = stuDao.queryBuilder();
            queryBuilder.where().eq("docId", t.getDocId()).and().eq("isSended", "1");
            List<ChatNewListInfo> list = queryBuilder.query();
            if (list == null || list.isEmpty()) {
                insertChatnewInfo(t);
            } else {
                if (list != null && list.size() > 0) {
                    updateChatnewInfo(t, list);

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param t
     * @param list
     */
    private void updateChatnewInfo(NoticeEntity t, List<ChatNewListInfo> list) {
        ChatNewListInfo item_change = list.get(0);
        item_change.setLastChatTime(t.getDateTime());
        item_change.setId_user(t.getOtheruserid());
        item_change.setLastChatMessage(t.getMessage());
        if (t.getAppid().equals("2")) {
            item_change.setSubject(t.getChat_username());
        } else {
            item_change.setSubject(t.getSubject());
        }
        item_change.setUsername(t.getAppname());
        item_change.setBubbleText(t.getBubbleText());
        item_change.setChat_username(t.getChat_username());
        item_change.setDocId(t.getDocId());
        if (t.getAppid().equals("1")) {
            item_change.setIcon(t.getAppicon());
        } else {
            item_change.setIcon(t.getUserIcon());
        }
        item_change.setAppid(t.getAppid());
        item_change.setApp_icon(t.getAppicon());
        try {
            stuDao.update(item_change);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param t
     */
    private void insertChatnewInfo(NoticeEntity t) {
        ChatNewListInfo insertItems = new ChatNewListInfo();

        insertItems.setAppid(t.getAppid());
        insertItems.setDocId(t.getDocId());
        insertItems.setOther_userid(t.getOtheruserid());
        insertItems.setIcon(t.getUserIcon());
        insertItems.setLastChatTime(t.getDateTime());
        insertItems.setLastChatMessage(t.getMessage());
        insertItems.setApp_icon(t.getAppicon());
        insertItems.setBubbleText(t.getBubbleText());
        if (t.getAppid().equals("2")) {
            insertItems.setSubject(t.getChat_username());
        } else {
            insertItems.setSubject(t.getSubject());
        }
        insertItems.setUsername(t.getAppname());
        insertItems.setChat_username(t.getChat_username());
        insertItems.setIsSended("1");
        try {
            stuDao.create(insertItems);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts through the running instance; any exception, including no instance yet, is
     * ignored.
     */
    public static void sendXmppStatusCast(Intent intent, Boolean status) {
        try {
            chatMsgService.sendBroadcast(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Compares the package of the top running task with this app's; true only when another app is
     * on top, false when the task list is empty or any exception occurs.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * @param docId
     * @param fromName
     * @param message
     */
    private void popNotification(String docId, String appid, String type, String fromName, String message,int exitFlag,String muteStatus) {
        try {
                String title = getString(R.string.app_name) + "新消息";
                String msg = fromName + " : " + message;

                ChatMsgService.intent = new Intent("com.toactivity");

                if (appid.equals("3")) {
                    msg = message;
                }
                if ((docId == null || docId.trim().length() == 0) && type != null && type.equals("4")) {
                    docId = "-4";
                }

                intent.putExtra("to", docId);
                intent.putExtra("appid", appid);
                intent.putExtra("actionbar_name", fromName);

                // Icon and name are copied from the shared CommonField.intent, not from the
                // message.
                intent.putExtra("icon", CommonField.intent.getStringExtra("icon"));
                intent.putExtra("name", CommonField.intent.getStringExtra("name"));

                intent.putExtra("flag", "1");
                intent.putExtra("htmlContent", "");
                intent.putExtra("msg", "");
                intent.putExtra("appName", "");
                intent.putExtra("type", type);
                System.out.println("【【【【【【【【【【popNotification】】】】】】】】】】"+docId + "|"
                        + intent.getStringExtra("icon") + "|" + intent.getStringExtra("name"));
                System.out.println("(((ChatMsgService)))" + msg);
                AndroidMethod.createNotification(this, msg, title, msg, intent, Integer.parseInt(docId), 1, muteStatus);

        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds a start intent from the saved preferences with islogin 1, primes the XmppConnection
     * singleton and starts the service through the live instance. The port is sent as a string
     * because onStartCommand parses a string extra; empty preferences give "0", which fails
     * validation and triggers the fallback chain.
     */
    public static void reStartService() {
        try {
            Intent intent = new Intent();
            intent.setClass(context, ChatMsgService.class);

            SharedPreferences sp = context.getSharedPreferences("SP", MODE_PRIVATE);
            SERVER_PORT = sp.getInt("SERVER_PORT", 0);
            SERVER_HOST = sp.getString("SERVER_HOST", "none");
            SERVER_NAME = sp.getString("SERVER_NAME", "none");
            username = sp.getString("username", "none");
            password = sp.getString("password", "none");

            // 设置获取的参数值

            String SPORT = String.valueOf(SERVER_PORT);
            intent.putExtra("SERVER_PORT", SPORT);
            intent.putExtra("SERVER_HOST", SERVER_HOST);
            intent.putExtra("SERVER_NAME", SERVER_NAME);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            System.out.println("|||XmppConnection_reStartService()|||" + SERVER_HOST + "|" + SERVER_PORT + "|" + SERVER_NAME);

            intent.putExtra("islogin", 1);
            XmppConnection.getInstance(ChatMsgService.SERVER_NAME, ChatMsgService.SERVER_HOST, String.valueOf(ChatMsgService.SERVER_PORT), 1);

            System.out.println("ChatMsgService.reStartService() 启动服务");
            chatMsgService.startService(intent);
        } catch (Exception ex) {
            System.out.println("出问题了：" + ex.getMessage());
        }

    }

    /**
     * 监测TheHmcService服务是否开启
     * @return boolean
     */
    private boolean isServiceRunning() {
        boolean hmcServiceIsStarted = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            System.out.println();
            if ("com.jalridor.wyg.xmpp.TheHmcService".equals(service.service.getClassName())) {
                hmcServiceIsStarted = true;
                return hmcServiceIsStarted;
            }
        }
        return hmcServiceIsStarted;
    }

    /**
     * Sleeps 30 seconds on its own thread when an instance exists and does nothing else.
     */
    Runnable Thread_reStartService = new Runnable() {

        @Override
        public void run() {

            try {
                if (chatMsgService != null) {
                    Thread.currentThread().sleep(30000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Runnable Thread_doHMC = new Runnable() {

        @Override
        public void run() {

            doHMC();
        }
    };

    /**
     * 等待 intent 就绪后启动 HMC 服务
     */
    private void doHMC() {
        try {

            Boolean pass = false;

            while (!pass) {

                if (intent != null) {
                    startHMCSevice();

                    pass = true;
                }
            }

        } catch (Exception ex) {
            System.out.println("连接状态：" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * start HMC Service
     */
    private void startHMCSevice() {
        try {
            // Retargets the shared static intent in place, so later readers such as onDestroy see
            // the new class.
            intent.setClass(getApplicationContext(), TheHmcService.class);

            System.out.println("XMPP启动HMC服务");
            startService(intent);
        } catch (Exception exe) {
            System.out.println("startHMCSevice ：" + exe.getMessage());
        }
    }

    /**
     * Acquires the wake lock twice, 5 seconds apart; wake locks are reference counted by default,
     * so each acquire adds a hold that needs its own release.
     */
    Runnable thread_wakeLock = new Runnable() {

        @Override
        public void run() {
            acquireWakeLock();
            try {
                Thread.currentThread().sleep(5000);
                acquireWakeLock();
            } catch (InterruptedException e) {
                System.out.println("111111");
                e.printStackTrace();
            }

        }
    };

    /**
     * 保持清醒状态
     */
    private void acquireWakeLock() {
        // A partial wake lock keeps the CPU running while the screen can turn off; it is tagged
        // with this class's canonical name.
        if (wakelock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakelock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
        }
        System.out.println("================保持清醒================");
        wakelock.acquire();
    }

    private static void registerHomeKeyReceiver(Context context) {
        // Drops any previous registration first so only one home-key receiver is active;
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home or recents key closes system
        // dialogs.
        unregisterHomeKeyReceiver(context);
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private static void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            try {
                context.unregisterReceiver(mHomeKeyReceiver);
            } catch (Exception ex) {
            }
            // Cleared even if unregistering failed, so the next register starts fresh.
            mHomeKeyReceiver = null;
        }
    }

    /**
     * @param docId
     * 
     */
    protected ChatNewListInfo doneChatNewListInfoDb(String docId) {
        ChatNewListInfo chatNewListInfo=null;
        try {
            stuDao = DataBaseHelper.getDatabaseHelper(this).getStudentDao();
      
           
            QueryBuilder<ChatNewListInfo, Integer> queryBuilder = stuDao.queryBuilder();
            queryBuilder.where().eq("docId", docId)
            .and().eq("isSended", "1");
            chatNewListInfo = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chatNewListInfo;
        
    }
}
