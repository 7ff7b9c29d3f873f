package com.jalridor.hmsh;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.chatdelete.Wfforumnoteuseraction;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatmsg.ChatMsgGroupActivity;
import com.jalridor.hmsh.chatmsg.GridViewAdapter;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.Preference;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.discussion.group.NoticeRequest;
import com.jalridor.hmsh.entity.AddCommentOneBase64Request;
import com.jalridor.hmsh.entity.AddCommentOneRequest;
import com.jalridor.hmsh.entity.ForumnoteActionRequest;
import com.jalridor.hmsh.entity.ForumnoteActionResult;
import com.jalridor.hmsh.inter_face.ChatListener;
import com.jalridor.hmsh.md5.LogoutResponse;
import com.jalridor.hmsh.md5.MD5Entity;
import com.jalridor.hmsh.myaddress.SendEntity;
import com.jalridor.hmsh.ormlite.ChatMsg;
import com.jalridor.hmsh.ormlite.DatabaseHelper;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.rest.ChatMinRequest;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;
import com.jalridor.hmsh.rest.LoginResponse;
import com.jalridor.hmsh.ui.AudioRecDialogFragment;
import com.jalridor.hmsh.ui.adapter.ChatForumArrayAdapter;
import com.jalridor.hmsh.ui.listener.OnRefreshChatOverListener;
import com.jalridor.hmsh.ui.listener.OnSendMessageListener;
import com.jalridor.hmsh.voice.AudioRecorder2Mp3Util;
import com.jalridor.hmsh.xmpp.ChatMsgService;
import com.xiawenquan.demo.image.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ChatActivity 对应  activity_chat.xml 其他详细逻辑
 **/
public class ChatActivity extends OrmLiteBaseActivity<DatabaseHelper> implements AudioRecDialogFragment.AudioRecDialogListener, OnSendMessageListener {
    /**
     * Log tag for this class; the nested fragment's Log.d calls use it too, because a static
     * nested class can read it directly.
     */
    static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Built in onCreate from the application context; its getUserDetails map supplies the domain,
     * session id, login name, icon and user id. The fragment's loginInterface reads it back
     * through getSession.
     */
    private SessionManager session;
    /**
     * Static, so the fragment's getNoticeList can read it as ChatActivity.sessionId, and one value
     * is shared by every ChatActivity instance; onCreate overwrites it from the session's
     * "SessionId" entry each time.
     */
    private static String sessionId;
    private View rootView;
    /**
     * Retrofit proxy built in onCreate against the session's Domain. Every fetch and send in the
     * fragment reaches it through getRestService, so it is null for an activity that finished
     * early in onCreate.
     */
    private WPService restService;
    /**
     * The single fragment added to the container in onCreate; refreshChatView and onNewIntent call
     * into it, and refreshChatView creates a new one when this is null.
     */
    private PlaceholderFragment placeholderFragment;
    private MainService mainService;
    private ShareActionProvider mShareActionProvider;
    /**
     * Conversation id from the "to" extra. Static, so the fragment, the broadcast receiver and
     * every refresh request read the same value. It must be a numeric string, because onCreate and
     * onDestroy pass it to Integer.valueOf to clear its notification.
     */
    public static String to = null;
    /**
     * Token taken from the last matching "com.getcomingchat" broadcast and sent with each refresh
     * request; it stays null until such a broadcast arrives.
     */
    public static String token = null;
    /**
     * "0" makes refreshChatsArray show the wait dialog and its callbacks hide it; "1" skips both.
     * selectDbDone sets "1" when stored rows exist and "0" when the table is empty, and the
     * receiver sets "1" before its refresh.
     */
    static String autodialog_flag = "0";
    /**
     * Server base URL from the session's "Domain" entry; it is the Retrofit endpoint, and onResume
     * writes it back into the shared AndroidMethod.requestDomain.
     */
    private String endpoint;
    private String loginName;
    private String headIcon;
    private String id_user;
    /**
     * The logged-in user's IdUser, kept apart from id_user; the header-tap handler compares it
     * with userid so that tapping the header does not open the user's own profile.
     */
    private String id_userWp;
    /**
     * The other party's user id from the "userid" extra; only the header-tap handler reads it, and
     * it may be null or empty.
     */
    private String userid;
    private String picPath;
    /**
     * Static and assigned in the fragment's onCreateView, keyed by to wherever it is used; the
     * activity's back handlers call it, so they rely on the fragment's view having been created.
     */
    static Preference pf;
    /**
     * Message input box, static and assigned in the fragment's onCreateView. The activity's back
     * handlers and the fragment's keyboard-hiding handlers read it, so it must be bound before any
     * of them runs.
     */
    static EditText mEditTextContent;
    ActionBar actionBar;
    static ProgressBar progressBar1;
    /**
     * Static title view of the custom action bar; set from the "actionbar_name" extra in onCreate,
     * overwritten by setactionbarTitle, and, for appid "7", replaced by the store name in
     * doneActionBar.
     */
    static TextView title;
    private String appId;
    /**
     * System audio service taken in onCreate; onKeyDown uses it to raise or lower STREAM_MUSIC in
     * response to the volume keys.
     */
    private AudioManager audio;
    private Dao<ChatMsg, Integer> stuDao;
    private List<ChatMsg> students;
    Uri uri;

    public String getSessionId() {
        return sessionId;
    }

    public SessionManager getSession() {
        return session;
    }

    public void setSession(SessionManager session) {
        this.session = session;
    }

    /**
     * Writes the static field, so the new value is seen by every ChatActivity instance and by the
     * fragment's getNoticeList, which reads ChatActivity.sessionId directly.
     */
    public void setSessionId(String sessionId) {
        ChatActivity.sessionId = sessionId;
    }

    /**
     * Fragment callbacks call this for every request; it returns null when onCreate finished
     * early, and any request issued then fails on the null proxy.
     */
    public WPService getRestService() {
        return restService;
    }

    public void setRestService(WPService restService) {
        this.restService = restService;
    }

    /**
     * 得到配置文件中的用户名
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * 设置用户名
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * 得到头像信息
     */
    public String getHeadIcon() {
        return headIcon;
    }

    /**
     * 设置头像
     */
    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    /**
     * 得到id
     */
    public String getId_user() {
        return id_user;
    }

    /**
     * 设置id
     */
    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public PlaceholderFragment getPlaceholderFragment() {
        return placeholderFragment;
    }

    public void setPlaceholderFragment(PlaceholderFragment placeholderFragment) {
        this.placeholderFragment = placeholderFragment;
    }

    /**
     * 得到信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters here: the action bar, session values and Retrofit proxy must all be
        // ready before newPlaceholderFragment, because the fragment's constructor copies
        // restService, sessionId, headIcon and id_user at creation time.
        super.onCreate(savedInstanceState);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With ChatMsgService.chatMsgService null, the activity finishes without a layout,
        // fragment or receiver, so every field that the else branch sets stays null.
        if (ChatMsgService.chatMsgService == null) {
            finish();
        } else {
            // Publishes this instance through CommonField.chatActivity and resets
            // CommonField.theIntent to an empty Intent; onDestroy resets theIntent again.
            CommonField.chatActivity = this;
            CommonField.theIntent=new Intent();
            setContentView(R.layout.activity_chat);
            // RootView
            rootView = AndroidMethod.getRootView(this);
            // A software layer makes this whole view tree render without hardware acceleration
            // while the screen is shown.
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            System.out.println("【【已进入会话页面】】" + ChatMsgService.chatMsgService);
            // Get the message from the intent
            Intent intent = getIntent();
            to = intent.getStringExtra("to");
            userid = intent.getStringExtra("userid");
            // Only to and userid are read from the intent at this point. to is then parsed with
            // Integer.valueOf to clear its notification, so a missing or non-numeric "to" extra
            // throws NumberFormatException and stops onCreate here.
            System.out.println("【【【ChatActiviy docID】】】" + to + "    "
                    + "【ChatActiviy exitFlag】");
            /**
             * 清除该会话的消息通知
             */
            AndroidMethod.clearNotificationById(ChatActivity.this, Integer.valueOf(to));
            session = new SessionManager(getApplicationContext());
            HashMap<String, String> user = session.getUserDetails();
            // id_userWp keeps the logged-in user's IdUser for the header-tap comparison with
            // userid; id_user is set from the same entry further down.
            id_userWp = user.get("IdUser");

            actionBar = getActionBar();
            // DISPLAY_SHOW_CUSTOM passed alone turns off the title, home and logo options, so the
            // bar shows only the custom layout set next; the title, progress bar and tap areas
            // below are looked up inside that layout.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_common);
            /**
             * 找 标题
             */
            title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
            progressBar1 = (ProgressBar) actionBar.getCustomView().findViewById(R.id.progressBar1);
            progressBar1.setVisibility(View.VISIBLE);
            /**
             * 标题来源
             */
            title.setText(intent.getStringExtra("actionbar_name"));
            ImageView imageView_grouphead = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_grouphead);
            appId = intent.getStringExtra("appid");
            // Header icon by appid: null or "2" keep the layout's own image, "7" hides it, and any
            // other value shows the group drawable; for example appid "5" gives the group icon.
            if (appId != null && !appId.equalsIgnoreCase("2")) {
                if (appId.equalsIgnoreCase("7")) {
                    imageView_grouphead.setVisibility(View.GONE);
                } else {
                    imageView_grouphead.setImageResource(R.drawable.group);
                }
            }
            LinearLayout imageView_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.imageView_linner);
            // Both tap areas share actionBarListener, which chooses its action by the clicked
            // view's id.
            imageView_linner.setOnClickListener(actionBarListener);
            LinearLayout back_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_linner);
            back_linner.setOnClickListener(actionBarListener);
            // users and user are two reads of the same getUserDetails map; Domain and SessionId
            // are taken from this second read, and the name, icon and id from the first.
            HashMap<String, String> users = session.getUserDetails();
            endpoint = users.get("Domain");
            sessionId = users.get("SessionId");
            loginName = user.get("USERNAME");
            headIcon = user.get("ICON");
            id_user = user.get("IdUser");
            // AndroidMethod.requestDomain and requestContext are shared statics; onResume sets
            // them again, so they point at whichever chat activity resumed last.
            AndroidMethod.requestDomain = endpoint;
            AndroidMethod.requestContext = this;
            // LogLevel.FULL makes Retrofit log the headers and bodies of every request, including
            // the base64 image and voice uploads.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
                    .build();
            restService = restAdapter.create(WPService.class);
            // waitDialog is static, so each new ChatActivity replaces it; fragment callbacks show
            // and hide whichever instance was created last.
            waitDialog = new WaitDialog(this);
            // The fragment is built only after restService, sessionId, headIcon and id_user are
            // set, because its constructor copies them.
            newPlaceholderFragment();
            registBroadcast();
            // 添加到页面集合
            CommonField.listActivity.add(ChatActivity.this);
        }

    }

    /**
     * Static wait dialog created in onCreate; refreshChatsArray shows it only while
     * autodialog_flag is "0", and the fetch callbacks hide it under the same test.
     */
    static WaitDialog waitDialog;

    /**
     * Writes the static title view, so it needs onCreate to have reached the action-bar setup; the
     * title shown belongs to the most recently created ChatActivity.
     */
    public void setactionbarTitle(String title){
        ChatActivity.title.setText(title);
    }
    /**
     * Re-points AndroidMethod's shared context and domain at this activity. stopForeground(true)
     * on the chat service removes its foreground state and its notification while this chat is
     * visible.
     */
    @Override
    protected void onResume() {
        AndroidMethod.requestContext = this;
        AndroidMethod.requestDomain = this.endpoint;
        if (ChatMsgService.chatMsgService != null) {
            ChatMsgService.chatMsgService.stopForeground(true);
        }
        super.onResume();
    }

    /**
     * The new intent's extras are not read; selectDbDone reloads the conversation already held in
     * the fragment's to field and then refreshes it from the server.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("!!! ChatActivty newIntent");
        placeholderFragment.selectDbDone();
        super.onNewIntent(intent);
    }

    /**
     * Adds a fresh fragment each time it is called; refreshChatView calls it when
     * placeholderFragment is null. The transaction is committed asynchronously, so the new
     * fragment has no view, adapter or activity reference when this method returns.
     */
    private void newPlaceholderFragment(){
        placeholderFragment = new PlaceholderFragment(
                this.restService, sessionId, headIcon,id_user
        );
        getFragmentManager().beginTransaction().add(R.id.container,placeholderFragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Exceptions are dropped, because the receiver may be unregistered and to null or not
        // numeric, for example when onCreate closed early.
        try {
            unRegistBroadcast();
            AndroidMethod
                    .clearNotificationById(ChatActivity.this, Integer.valueOf(to));
        } catch (Exception e) {

        }
        // GridViewAdapter.ids is a static list shared by that adapter; it is emptied whenever a
        // chat activity is destroyed, even when onCreate finished early.
        if (GridViewAdapter.ids != null) {
            GridViewAdapter.ids.clear();
        }
        CommonField.theIntent=new Intent();
        super.onDestroy();
    }


    /**
     * 创建启动本页面的 Intent
     */
    public static Intent createIntent(Context context) {
        // The intent carries no extras. A caller must add at least a numeric "to" and a "flag",
        // since onCreate parses to and the fragment's onCreateView calls equalsIgnoreCase on flag.
        Intent intent = new Intent(context, ChatActivity.class);
        return intent;
    }

    /**
     * Handles the two tap areas of the custom action bar: the back area and the header image area.
     */
    View.OnClickListener actionBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {//返回
                // Back area: sets ChatNewFrangment.autodialog_flag (that class's own field, not
                // this one) to "1", passes the trimmed draft text to the keyed store under to, and
                // then finishes every screen in CommonField.listActivity.
                case R.id.back_linner:
                    ChatNewFrangment.autodialog_flag = "1";
                    pf.putString(to, mEditTextContent.getText().toString().trim());
                    if (CommonField.listActivity.size() > 0) {
                        AndroidMethod.finish(CommonField.listActivity);
                    }
                    break;//群
                // Header tap: appid "2" opens BodyInfoActivity for userid unless userid is empty,
                // null or the logged-in user; a null appid or "7" does nothing; any other appid
                // opens ChatMsgGroupActivity with docId set to to.
                case R.id.imageView_linner:
                    if (appId != null && appId.equals("2")) {
                        if (userid != null && !userid.equals("")) {
                            // id_userWp must be non-null here, because equals is called on it; it
                            // is null when the session map has no "IdUser" entry.
                            if (!id_userWp.equals(userid)) {//跳转
                                Intent intent = new Intent(ChatActivity.this, BodyInfoActivity.class);
                                intent.putExtra("id_user", userid);
                                startActivity(intent);
                            }
                        }
                    } else if (appId != null && !appId.equals("7")) {
                        Intent intent = new Intent(ChatActivity.this, ChatMsgGroupActivity.class);
                        intent.putExtra("docId", to);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty body; voice recording on this screen runs from the fragment's btn_yuyin touch
     * listener, not through AudioRecDialogFragment.
     */
    @Override
    public void onDialogSendClick(DialogFragment dialog) {

    }

    /**
     * Creates one ChatMsg row through DatabaseHelper's student DAO with the given docId, content,
     * flag, voice name and time; SQL errors are printed and swallowed, so a failed write leaves no
     * trace beyond the log.
     */
    private void saveDb(String docId, String content, String str, String voiceName, String timeInstatance) {
        try {
            stuDao = DatabaseHelper.getDatabaseHelper(this).getStudentDao();
            ChatMsg mStudent = new ChatMsg();
            mStudent.setDocId(docId);
            mStudent.setContent(content);
            mStudent.setFlag(str);
            mStudent.setTimeInstatance(timeInstatance);
            mStudent.setVoiceName(voiceName);
            if (mStudent != null) {
                stuDao.create(mStudent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every ChatMsg row, across all conversations, into students through the OrmLite helper;
     * a SQL error keeps the previous list.
     */
    private void queryListViewItem() {
        try {
            stuDao = getHelper().getStudentDao();
            students = stuDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every key, so all key events end here: back runs the save-and-finish path
     * below in place of the default finish, and the volume keys act on STREAM_MUSIC.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 返回时保存输入框中未发送的内容
                if (mEditTextContent.getText().toString().trim() != null) {
                    // The draft is stored before the screens close, as the action bar's back area
                    // also does, so an unsent message can be restored by onCreateView the next
                    // time this conversation opens.
                    pf.putString(to, mEditTextContent.getText().toString().trim());
                }
                // AndroidMethod.finish gets every screen in CommonField.listActivity, which
                // onCreate added this activity to.
                if (CommonField.listActivity.size() > 0) {
                    AndroidMethod.finish(CommonField.listActivity);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // FLAG_PLAY_SOUND and FLAG_SHOW_UI together play the feedback sound and show the
                // system volume panel on each press.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The fragment casts its activity to OnSendMessageListener in onAttach; this implementation
     * has an empty body.
     */
    @Override
    public void onSendMessage(String msg, String to) {

    }


    /**
     * The whole chat screen: view binding, the emoji pager, hold-to-talk voice recording, the
     * message list and every send path. Displayed rows come from the ChatForumInfo table filtered
     * by docId equal to to, capped at the newest 20 and sorted with comparator. The entity field
     * holds the message being sent; the send callbacks either merge the server's rows into the
     * table or save entity as an unsent row, and a resend (info non-null) deletes the old row in
     * both outcomes.
     */
    @SuppressLint("NewApi")
    public static class PlaceholderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
            ChatListener, View.OnClickListener {
        private static final int LOADER_ID = 1;
        /**
         * Message code that loadData sends to myHandler after queuing its database read.
         */
        static final int LOAD_DATA_FINISH = 10;
        static final int REFRESH_DATA_FINISH = 11;
        public static ChatNewListInfo doc;
        /**
         * Static, so one listener serves every fragment instance; it is set through
         * setOnRefreshChatOverListener. doneSuccessResponse calls markReaded(to) on it, and the
         * activity's refreshChatView calls reloadBuddyList.
         */
        static OnRefreshChatOverListener mOnRefreshChatOverListener;//刷新回调任务
        /**
         * Backing list handed to ChatForumArrayAdapter's constructor; all later changes go through
         * adapter.clear and adapter.addAll.
         */
        private List<ChatForumInfo> mDocs = new ArrayList<ChatForumInfo>();
        /**
         * Set in onCreateView, not in onAttach; every fetch and send dereferences it, so a request
         * issued before the view is created throws inside its caller.
         */
        ChatActivity activity;
        ChatForumArrayAdapter adapter;
        CustomListView listView;
        /**
         * The fragment's own copy of the conversation id, read from the intent in onCreateView and
         * mirrored into ChatActivity.to. Rows written by saveToChatForumInfoDb and the list rows
         * built by doneChatForumInfoToChatNewListInfo take this value as docId.
         */
        String to;
        private String appid;
        private String actionbar_name;
        private String icon;
        private String sessionId_fram;
        private WPService restService_fram;
        private String headIcon_frame;
        private String id_frame;
        private String id_user;
        /**
         * A proxy separate from the activity's; it is built only by initRestService, for appid
         * "11", to load the notice list.
         */
        private WPService restService;
        private TextView good_price;
        private EditText chatText;
        private ImageView goods_url;
        private LinearLayout tv_timeout;
        /**
         * Base64 payload of the most recent camera, gallery or voice send.
         */
        private String uploadBuffer;
        /**
         * File path of the gallery image picked in onActivityResult; getImageString does nothing
         * when it is null.
         */
        private String picPath;
        private String tp = null;
        private ListView mListView;
        private Dao<ChatMsg, Integer> stuDao;
        /**
         * Polled by mPollTask every 300 ms; its amplitude selects the volume image shown while
         * recording.
         */
        private AudioRecorder2Mp3Util mSensor;
        private ImageView volume;
        ImageView img1, sc_img1;

        /**
         * The volume ImageView's drawable, cast in onCreateView; stop() and the touch listener's
         * default branch rewind it to frame 0.
         */
        AnimationDrawable animationDrawable;
        private RelativeLayout header, linner_goodprice;
        LinearLayout ll_fasong, ll_yuyin,del_re, ll_looknote, ll_lookposition;
        LinearLayout viewPager1,page_select;
        LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
                voice_rcd_hint_tooshort;
        ScrollView slv;
        View rcChat_popup;
        private TextView textLastMsg;
        private TextView textViewFont;

        ViewPager viewPager;
        ImageButton voiceBtn, keyboardBtn, biaoqingBtn, biaoqingfocuseBtn, biaoqingBtn1, biaoqingfocuseBtn1;

        /**
         * Each names array runs in step with its images array: the grid click handlers take
         * position modulo the images length and look up the name at that same index.
         */
        int[] expressionImages; // 表情图片资源数组
        String[] expressionImageNames; // 表情图片名称（文字代替）数组

        int[] expressionImages1; // 表情图片资源数组
        String[] expressionImageNames1; // 表情图片名称（文字代替）数组

        int[] expressionImages2; // 表情图片资源数组
        String[] expressionImageNames2; // 表情图片名称（文字代替）数组

        int[] expressionImages3; // 表情图片资源数组
        String[] expressionImageNames3; // 表情图片名称（文字代替）数组

        private View progress;
        Button mBtnSend,btn_yuyin;
        private Button buttonSend;
        private String pic_check = "";
        /**
         * The intent's "flag" extra; "1" hides the header block in onCreateView. The
         * PopChatActivity button overwrites it with "0" before passing it on.
         */
        private String flag_check;

        private GridView gView1;
        private GridView gView2;
        private GridView gView3;
        private GridView gView4;
        ArrayList<GridView> grids;
        Context mCon;
        private ImageButton page0_select1111;
        private ImageButton page0_select2222;
        private ImageButton page0_select3333;
        private ImageView page0;
        private ImageView page1;
        private ImageView page2;
        private ImageView page3;
        /**
         * Recording gesture state: 1 while the finger stays on the button or below its top edge, 2
         * after it moves above it (y < 0); on release, 2 stops the recording without sending.
         */
        int flag = 1;
        /**
         * Created with the no-argument constructor when the fragment is built on the main thread,
         * so it posts to the main looper; it carries mPollTask and the too-short hint timeout.
         */
        Handler mHandler = new Handler();
        /**
         * Guards the too-short hint so that a second short release does not post another hide
         * timer; ACTION_DOWN resets it.
         */
        boolean isShosrt = false;
        /**
         * Millisecond timestamps; only startVoiceT and endVoiceT take part in the duration check.
         */
        long startVoiceT, endVoiceT, startVoiceS, endVoiceS;
        /**
         * Recorder for the current press. start() creates it when null, and stop() closes it and
         * sets it back to null, so each press gets a new instance with that press's file names.
         */
        AudioRecorder2Mp3Util util = null;
        ImageView imageViewIcon;
        TextView contentHtml_textView;
        TextView schedule_textView;
        TextView datetime_textView;
        private TextView task_textView;
        Uri uri;// 相册选择的图片 Uri
        /**
         * False until the first start(); from the second recording on, start() calls
         * util.cleanFile(3) before recording.
         */
        private boolean canClean = false;
        private RelativeLayout item_linerLayout;
        /**
         * Assigned in selectDbDone and selectDbDonefromxmpp; every query helper below uses it, so
         * none of them may run before selectDbDone.
         */
        Dao<ChatForumInfo, Integer> chatForumInfoDao;
        /**
         * Holds local delete records (Wfforumnoteuseraction) until doneDelInterface gets error
         * code "0" from the server for them.
         */
        Dao<Wfforumnoteuseraction, Integer> chatDeleteDao;
        /**
         * Conversation-list DAO from the imported chatnew.db DataBaseHelper, assigned in
         * onCreateView and used by updateChatnewinfo.
         */
        private Dao<ChatNewListInfo, Integer> chatnewDao;// ormlite
        /**
         * Scratch result of searchDataByChatForumInfo, overwritten for each server row checked.
         */
        List<ChatForumInfo> infos;
        List<ChatForumInfo> chatForumsAll;
        List<ChatForumInfo> chatForumsNum;
        /**
         * Last result of queryDataFromTable, the newest 20 rows of this conversation; the send
         * callbacks pass it to compareToDoneDb, where its emptiness decides between a checked
         * merge and a plain insert.
         */
        List<ChatForumInfo> chatForums;
        /**
         * The message being sent or resent. Every send path replaces it, and apart from
         * doneSendMsgNew, which copies it at call time, the callbacks read this field when the
         * request completes, not when it was sent.
         */
        ChatForumInfo entity;
        private int lastid;
        int num = 2;
        /**
         * Server id of the newest stored row that has one, from getMaxChatId; refreshChatsArray
         * sends it as MaxId when it is non-empty, and addComment and uploadComment receive it as
         * an argument.
         */
        String maxId;
        String minId;
        /**
         * Press time in ms as a string; it names the .raw and .mp3 files in the external storage
         * root, e.g. 123456 gives 123456.raw and 123456.mp3.
         */
        String voiceName;
        /**
         * Text being sent: taken from the input box on the send click, from
         * ContactListActivity.text_font in flushChat, or from the stored row's message in
         * resetSend. doneSendMsgNew, doneSendMsgNew1 and doneSendMsg read it when they build their
         * request.
         */
        String content;
        String startName;
        TextView textViewContent_chat;
        /**
         * Orders by the server's id as a number; a message the server has not taken (no id) goes
         * by its time. Every list shown in the chat goes through this comparator after it is read
         * from the database.
         */
        Comparator<ChatForumInfo> comparator = new Comparator<ChatForumInfo>() {
            @Override
            public int compare(ChatForumInfo o1, ChatForumInfo o2) {
                if (o1.getId() == null || o2.getId() == null) {
                    // If either id is null, both sides compare by the string form of dateTime,
                    // which follows time order only when both values share one fixed-width format;
                    // a null dateTime compares as the text "null".
                    return String.valueOf(o1.getDateTime()).compareTo(String.valueOf(o2.getDateTime()));
                }
                // Ids compare as numbers: ids "9" and "10" give 9 < 10, where plain string order
                // would put "10" first; a non-numeric id throws NumberFormatException out of the
                // sort.
                return Long.valueOf(o1.getId()).compareTo(Long.valueOf(o2.getId()));
            }
        };

        /**
         * The framework recreates fragments through this public no-argument constructor; the
         * copied session fields then stay null.
         */
        public PlaceholderFragment() {

        }

        /**
         * Copies the activity's proxy, session id, head icon and user id at construction time;
         * later changes on the activity are not seen through these copies.
         */
        public PlaceholderFragment(
                WPService restService, String sessionId, String headIcon,
                String id_user) {
            this.sessionId_fram = sessionId;
            this.restService_fram = restService;
            this.headIcon_frame = headIcon;
            this.id_frame = id_user;
        }

        public void getProgress(View progress) {
            this.progress = progress;
        }

        /**
         * Clears CommonField.HashMap_font, stops the adapter's MediaPlayer and rewinds its
         * animation to frame 0, so playback does not go on after the screen leaves the foreground.
         */
        @Override
        public void onPause() {
            /**
             * PlaceholderFragment pasue 清除语音集合
             */
            if (CommonField.HashMap_font.size() > 0) {
                CommonField.HashMap_font.clear();
            }
            /**
             * 停止播放
             */
            if (adapter != null) {
                adapter.getmMediaPlayer().stop();
                if (adapter.getAnimationDrawable() != null) {
                    adapter.getAnimationDrawable().stop();
                    adapter.getAnimationDrawable().selectDrawable(0);
                }
            }
            super.onPause();
        }

        /**
         * Empties the shared CommonField.list_chatInfo, which may be the same list object last
         * assigned by selectDbDone, selectDbDonefromxmpp or selectOrderByDb.
         */
        @Override
        public void onDestroy() {
            if (CommonField.list_chatInfo != null) {
                if (CommonField.list_chatInfo.size() > 0) {
                    CommonField.list_chatInfo.clear();
                }
            }
            super.onDestroy();
        }

        /**
         * 处理拍照、相册选图和地图选点的返回结果
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request codes: 1 is the camera (started with EXTRA_OUTPUT pointing at image.jpg in
            // the storage root), 2 the gallery pick and 3 SendMapActivity. Any other result code,
            // a cancel included, skips straight to super with nothing sent.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // 如果是直接从相册获取
                    case 2:
                        // Resolves the picked content Uri to a file path through MediaStore's DATA
                        // column; only paths ending in jpg, png or jpeg, all lower or all upper
                        // case, go on to getImageString, so "photo.Jpg" is dropped without a
                        // message.
                        uri = data.getData();
                        try {
                            String[] pojo = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().managedQuery(uri, pojo,
                                    null, null, null);
                            if (cursor != null) {
                                ContentResolver cr = getActivity()
                                        .getContentResolver();
                                int colunm_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                // With an empty cursor getString throws, and the empty catch below
                                // drops the pick without a message.
                                cursor.moveToFirst();
                                String path = cursor.getString(colunm_index);
                                if (path.endsWith("jpg") || path.endsWith("png")
                                        || path.endsWith("jpeg") || path.endsWith("JPG") || path.endsWith("PNG")
                                        || path.endsWith("JPEG")) {
                                    picPath = path;
                                    getImageString();
                                }
                            }
                        } catch (Exception e) {

                        }
                        break;
                    // 拍照
                    case 1:
                        // Reads the captured image.jpg through AndroidMethod.getimage, hands the
                        // bitmap to writeSD, frees it, deletes the camera file, then
                        // base64-encodes the file at the path writeSD returned and sends it
                        // through useCommmentBase64.
                        Log.e("photo", "执行onActivityResult");
                        Bitmap bit = AndroidMethod.getimage(Environment.getExternalStorageDirectory()
                                + "/image.jpg");
                        String sdPicPathCamera = AndroidMethod.writeSD(bit);
                        AndroidMethod.clearBmpMemory(bit);
                        File f = new File(Environment.getExternalStorageDirectory()
                                + "/image.jpg");
                        // The camera's own file is deleted before the copy is read, so only the
                        // file at writeSD's path remains for the list item to show.
                        f.delete();

                        FileInputStream fis1;
                        try {
                            fis1 = new FileInputStream(sdPicPathCamera);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            try {
                                // read returns -1 at end of file, which ends the loop; each pass
                                // appends exactly the count bytes just read.
                                while ((count = fis1.read(buffer)) >= 0) {
                                    baos.write(buffer, 0, count);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fis1.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            uploadBuffer = new String(
                                    Base64Coder
                                            .encodeLines(baos.toByteArray()));
                            useCommmentBase64(uploadBuffer, sdPicPathCamera);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    // SendMapActivity returns a Serializable SendEntity under "sendEntity"; its
                    // img_location path is converted by AndroidMethod.changBase64 and the map
                    // message goes through useCommmentBase64Map.
                    case 3:
                        SendEntity entity = (SendEntity)data
                                .getSerializableExtra("sendEntity");
                        String str = AndroidMethod
                                .changBase64(entity.getImg_location());
                        useCommmentBase64Map(str, entity);
                        break;
                }
            }
            // super runs for every result, including the codes handled above.
            super.onActivityResult(requestCode, resultCode, data);
        }
        OnSendMessageListener mListener;

        /**
         * Throws a ClassCastException naming the activity when the host does not implement
         * OnSendMessageListener; ChatActivity implements it.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mListener = (OnSendMessageListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnSendMessageListener");
            }
        }

        /**
         * Map send: builds a provisional entity with mime "application/mysqlgeo", the address as
         * message, the snapshot path as file and the zoom and coordinates, then shows it at the
         * end of the list. The upload runs only when the network is up; offline the entity just
         * gets isSended "0", and nothing is written to either table here.
         */
        private void useCommmentBase64Map(String str, SendEntity sendEntity) {
            boolean is_net = AndroidMethod.isNetworkConnected(getActivity());
            num = 2;
            final String sessionId = activity.getSessionId();
            final String fileName = "images.jpeg";
            entity = new ChatForumInfo();

            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("application/mysqlgeo");
            entity.setFileName(fileName);
            entity.setUserid(activity.getId_user());
            entity.setMessage(sendEntity.getAddress());
            entity.setFile(sendEntity.getImg_location());
            entity.setIntzoom(sendEntity.getZoom() + "");
            // xy holds "longitude latitude" separated by one space, e.g. "121.47 31.23" gives
            // longitude "121.47" and latitude "31.23"; a value without a space throws
            // ArrayIndexOutOfBoundsException on index 1.
            entity.setLongitude(sendEntity.getXy().split(" ")[0]);
            entity.setLatitude(sendEntity.getXy().split(" ")[1]);

            if (is_net) {
                entity.setProgress_type("1");
            } else {
                entity.setIsSended("0");
            }

            // The entity joins the shared list, and the adapter is refilled from that list and
            // reattached, which places the provisional item last.
            CommonField.list_chatInfo.add(entity);
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
            }
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);

            // Scrolls to the last row, the message just added.
            listView.setSelection(listView.getCount() - 1);

            // A null info marks a first send, so the callback saves or discards based on the
            // entity field rather than on a stored row.
            if (is_net) {
                final CommentRequest commentresuest = new CommentRequest();
                commentresuest.setImageData(str);// 图片base64
                doneSendPicMap(to, fileName, commentresuest, null, sendEntity);
            }
            // 表情按钮显示
            biaoqingBtn1.setVisibility(View.VISIBLE);
            // Both emoji panels close after a map send, and the plain emoji toggle comes back.
            biaoqingfocuseBtn1.setVisibility(View.GONE);
            // 表情
            viewPager1.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            page_select.setVisibility(View.GONE);

        }

        /**
         * Uploads a map message with address, target, file name, xy and zoom. With info null
         * (first send), success records a conversation-list row with flag "4", merges the returned
         * chat list into the table and redraws; an error code, null body or network failure saves
         * entity as an unsent row with a toast. With info set (a resend), success deletes the old
         * row through delChatForumInfo and failure through delChatForumInfofromadapter.
         */
        private void doneSendPicMap(String to, final String fileName,
                                    final CommentRequest commentresuest, final ChatForumInfo info,
                                    SendEntity sendEntity) {
            activity.getRestService().uploadCommentAddress(activity.getSessionId(), sendEntity.getAddress(), to,
                    fileName, sendEntity.getXy(), sendEntity.getZoom() + "",
                    commentresuest,
                    new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                // A null errorCode falls through with no save, redraw or toast,
                                // leaving the provisional item on screen.
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            // Reads the entity field at completion time, which is
                                            // the map entity only if no other send replaced it
                                            // meanwhile.
                                            saveToChatNewListInfoDb(entity, "4",
                                                    "", "");

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);
                                            displayData();

                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "4");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }
                                }
                            } else {
                                if (info == null) {
                                    saveToChatForumInfoDb(entity, "4");
                                    displayData();
                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    delChatForumInfofromadapter(info);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (info == null) {
                                saveToChatForumInfoDb(entity, "4");
                                displayData();
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                delChatForumInfofromadapter(info);
                            }

                        }

                    });

        }

        /**
         * Called by flushChatMap when the forwarded map targets a conversation other than this
         * one; nothing is shown or stored locally, only a refresh follows a successful upload.
         */
        private void doneSendPicMap1(String to, String fileName,
                                     CommentRequest commentresuest, final SendEntity sendEntity) {
            activity.getRestService().uploadCommentAddress(activity.getSessionId(), sendEntity.getAddress(), to,
                    fileName, sendEntity.getXy(), sendEntity.getZoom() + "",
                    commentresuest,
                    new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    // After a success, refreshChatsArray runs 1000 ms later on
                                    // myHandler and fetches this fragment's conversation
                                    // (ChatActivity.to), not the target one.
                                    if (errorCode.equals("0")) {
                                        // 延时刷新聊天内容
                                        myHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                refreshChatsArray();
                                            }
                                        }, 1000);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                R.string.send_failure,
                                                Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            Toast.makeText(getActivity(), R.string.socket_timeout,
                                    Toast.LENGTH_SHORT).show();

                        }

                    });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The steps below run in a fixed order: views are bound, to and appid are read,
            // activity is taken from getActivity, the adapter is built, and only then does
            // selectDbDone fill that adapter; pf and mEditTextContent, which the activity's back
            // handlers use, are assigned near the end.
            View rootView = inflater.inflate(R.layout.fragment_chat,
                    container, false);

            // Registers this fragment as the app-wide ChatListener; flushChat, flushChatImg and
            // flushChatMap are its callbacks.
            CommonField.chatListener = this;

            // 刷新CommonField.chatNewFrangment contact
            try {
                // Asks the conversation list to redraw; the try block ignores a null
                // CommonField.chatNewFrangment or adapter.
                CommonField.chatNewFrangment.adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                // chatnewDao comes from the imported chatnew.db helper, while the chat rows use
                // the chatforum.db helper in selectDbDone.
                chatnewDao = DataBaseHelper
                        .getDatabaseHelper(getActivity()).getStudentDao();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            Intent intent = getActivity().getIntent();
            flag_check = intent.getStringExtra("flag");
            header = (RelativeLayout) rootView.findViewById(R.id.header);
            linner_goodprice = (RelativeLayout) rootView
                    .findViewById(R.id.linner_goodprice);
            good_price = (TextView) rootView.findViewById(R.id.good_price);
            goods_url = (ImageView) rootView.findViewById(R.id.goods_url);
            slv = (ScrollView) rootView.findViewById(R.id.slv);

            imageViewIcon = (ImageView) rootView
                    .findViewById(R.id.imageViewIcon);
            contentHtml_textView = (TextView) rootView
                    .findViewById(R.id.contentHtml_textView);
            schedule_textView = (TextView) rootView
                    .findViewById(R.id.schedule_textView);
            datetime_textView = (TextView) rootView
                    .findViewById(R.id.datetime_textView);

            ll_lookposition = (LinearLayout) rootView
                    .findViewById(R.id.ll_lookposition);
            ll_looknote = (LinearLayout) rootView
                    .findViewById(R.id.ll_looknote);
            item_linerLayout = (RelativeLayout) rootView
                    .findViewById(R.id.item_linerLayout);

            // The "flag" extra must be present, since equalsIgnoreCase is called on it; "1" hides
            // the header block.
            if (flag_check.equalsIgnoreCase("1")) {
                header.setVisibility(View.GONE);// 隐藏头部
            }

            to = intent.getStringExtra("to");

            // Mirrors to into the static ChatActivity.to, which refresh requests and the broadcast
            // receiver read.
            ChatActivity.to = to;

            icon = intent.getStringExtra("icon");
            String htmlContent = intent.getStringExtra("htmlContent");
            String appName = intent.getStringExtra("appName");
            String msg = intent.getStringExtra("msg");

            appid = intent.getStringExtra("appid");
            actionbar_name = intent.getStringExtra("actionbar_name");
            textViewContent_chat = (TextView) rootView
                    .findViewById(R.id.textViewContent_chat);
            // Header text rules: an empty htmlContent hides the header; otherwise appid "11" loads
            // the notice from the server, "7" or null leaves the header text unset, and any other
            // appid shows htmlContent. A missing "htmlContent" extra skips all of this.
            if (htmlContent != null) {
                if (!htmlContent.equals("")) {
                    if (appid != null && !appid.equals("7")) {
                        if (appid.equals("11")) {
                            initRestService();
                        } else {
                            textViewContent_chat.setText(htmlContent);
                        }
                    }
                } else {
                    RelativeLayout relative = (RelativeLayout) rootView
                            .findViewById(R.id.header);
                    relative.setVisibility(View.GONE);

                }
            }

            Log.d(TAG, "message to :" + to);// msg+name
            // getActivity is cast to ChatActivity, so this fragment only works hosted by that
            // activity; id_user and the head icon are read from it.
            activity = (ChatActivity) getActivity();
            id_user = activity.getId_user();// 获取登录人id
            String headIcon = activity.getHeadIcon();

            // icon comes from the intent and headIcon from the session; the adapter also receives
            // id_user, to and appid for drawing each row.
            adapter = new ChatForumArrayAdapter(getActivity(), mDocs, icon,
                    headIcon, id_user, to, appid);

            listView = (CustomListView) rootView.findViewById(R.id.UserList);
            // TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list move to the bottom whenever the
            // adapter's data changes.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setAdapter(adapter);
            // Must follow setAdapter: selectDbDone clears and fills this adapter and then starts
            // the server refresh.
            selectDbDone();// 初始化聊天内容
            // 下拉加载更多
            listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // num starts at 2, so the first pull shows 40 rows, the next 60, and so on;
                    // once the stored rows are all shown, loadOlderFromServer() asks the server for older ones.
                    // Every send and every refreshChatsArray sets num back to 2.
                    new ChatActivity$PlaceholderFragment$27(PlaceholderFragment.this, 0).start();
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString("selectionClause", "jid = ?");
            bundle.putStringArray("selectionArgs", new String[] { to });
            getLoaderManager().initLoader(LOADER_ID, bundle, this);

            voiceBtn = (ImageButton) rootView
                    .findViewById(R.id.chatting_voice_btn);
            keyboardBtn = (ImageButton) rootView
                    .findViewById(R.id.chatting_keyboard_btn);
            ll_fasong = (LinearLayout) rootView.findViewById(R.id.ll_fasong);
            ll_yuyin = (LinearLayout) rootView.findViewById(R.id.ll_yuyin);
            btn_yuyin = (Button) rootView.findViewById(R.id.btn_yuyin);

            // Switches the input row from the text box to the hold-to-talk button, hiding the soft
            // keyboard first.
            voiceBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mEditTextContent.getWindowToken(), 0);
                    ll_fasong.setVisibility(View.GONE);
                    ll_yuyin.setVisibility(View.VISIBLE);
                }
            });
            // Switches back from the hold-to-talk button to the text box and send row.
            keyboardBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ll_fasong.setVisibility(View.VISIBLE);
                    ll_yuyin.setVisibility(View.GONE);
                }
            });
            del_re = (LinearLayout) rootView.findViewById(R.id.del_re);

            // 语音相关
            rcChat_popup = rootView.findViewById(R.id.rcChat_popup);
            voice_rcd_hint_loading = (LinearLayout) rootView
                    .findViewById(R.id.voice_rcd_hint_loading);
            voice_rcd_hint_rcding = (LinearLayout) rootView
                    .findViewById(R.id.voice_rcd_hint_rcding);
            voice_rcd_hint_tooshort = (LinearLayout) rootView
                    .findViewById(R.id.voice_rcd_hint_tooshort);
            img1 = (ImageView) rootView.findViewById(R.id.img1);
            sc_img1 = (ImageView) rootView.findViewById(R.id.sc_img1);
            // An amplitude source polled by mPollTask; the recording itself goes through util,
            // which start() creates.
            mSensor = new AudioRecorder2Mp3Util(getActivity());
            volume = (ImageView) rootView.findViewById(R.id.volume);
            animationDrawable = (AnimationDrawable) volume
                    .getDrawable();

            // Hold-to-talk: ACTION_DOWN starts a recording named by the press time, ACTION_MOVE
            // above the button arms cancel, and ACTION_UP sends when the hold lasted from 500 ms
            // up to under 60 s, otherwise shows the too-short hint for 500 ms and discards.
            // Returning true keeps the whole gesture on this button.
            btn_yuyin.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            rcChat_popup.setVisibility(View.VISIBLE);

                            // Each new press resets isShosrt and shows only the recording hint.
                            isShosrt = false;

                            voice_rcd_hint_rcding
                                    .setVisibility(View.VISIBLE);
                            voice_rcd_hint_loading
                                    .setVisibility(View.GONE);
                            voice_rcd_hint_tooshort
                                    .setVisibility(View.GONE);

                            del_re.setVisibility(View.GONE);
                            Date d1 = new Date();
                            startVoiceT = d1.getTime();

                            // voiceName is the press time in ms, e.g. 123456, which names
                            // 123456.raw and 123456.mp3 in the external storage root.
                            voiceName = startVoiceT + "";
                            start(voiceName);// 开始录音

                            // Every press starts in the send state; only ACTION_MOVE can change
                            // it.
                            flag = 1;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // getY is relative to the button, so a negative value means the finger
                            // is above the button's top edge.
                            if (event.getY() < 0) {

                                voice_rcd_hint_rcding
                                        .setVisibility(View.GONE);
                                del_re.setVisibility(View.VISIBLE);
                                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                                flag = 2;
                            } else {
                                del_re.setBackgroundResource(0);
                                voice_rcd_hint_rcding
                                        .setVisibility(View.VISIBLE);
                                del_re.setVisibility(View.GONE);
                                flag = 1;
                            }
                            break;
                        case MotionEvent.ACTION_UP:

                            if (flag == 1) {
                                rcChat_popup.setVisibility(View.GONE);

                                Date d2 = new Date();
                                startVoiceS = d2.getTime();
                                Date d3 = new Date();
                                endVoiceT = d3.getTime();
                                // Duration rule: 400 ms is too short; 5000 ms is sent with a
                                // duration of "5000"; 60000 ms or more is discarded in the same
                                // way as a short hold.
                                if ((endVoiceT - startVoiceT >= 500)
                                        && (endVoiceT - startVoiceT < 60 * 1000)) {
                                    // 保存录音
                                    stop();

                                    // stop() has already released util; the loading hint shows
                                    // while chuliVoice reads <voiceName>.mp3 from external storage
                                    // and sends it.
                                    voice_rcd_hint_loading
                                            .setVisibility(View.VISIBLE);
                                    voice_rcd_hint_rcding
                                            .setVisibility(View.GONE);
                                    voice_rcd_hint_tooshort
                                            .setVisibility(View.GONE);
                                    chuliVoice(Environment.getExternalStorageDirectory()
                                                    + "/" + voiceName + ".mp3",
                                            voiceName + ".mp3", (endVoiceT - startVoiceT) + "");
                                } else {

                                    // The hint and its 500 ms hide timer are posted only once per
                                    // press.
                                    if (!isShosrt) {
                                        isShosrt = true;
                                        voice_rcd_hint_rcding
                                                .setVisibility(View.GONE);
                                        del_re.setVisibility(View.GONE);
                                        voice_rcd_hint_tooshort
                                                .setVisibility(View.VISIBLE);
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                voice_rcd_hint_tooshort
                                                        .setVisibility(View.GONE);
                                                rcChat_popup
                                                        .setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    }
                                    // 销毁录音
                                    stop();
                                }

                            } else {
                                // Released above the button (flag 2): the popup closes and the
                                // recording is stopped without sending.
                                rcChat_popup.setVisibility(View.GONE);
                                stop();

                            }
                            break;

                        // ACTION_CANCEL and other actions hide the popup; only a cancel while util
                        // exists stops the recorder, because stop() calls util directly.
                        default:
                            rcChat_popup.setVisibility(View.GONE);
                            if (event.getAction() == MotionEvent.ACTION_CANCEL && util != null) {
                                stop();
                            }
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                            }
                            break;
                    }
                    return true;

                }
            });

            // 表情

            biaoqingBtn = (ImageButton) rootView
                    .findViewById(R.id.chatting_biaoqing_btn);
            // Two emoji toggles: biaoqingBtn opens the paged grid (viewPager with page_select) and
            // biaoqingBtn1 opens the viewPager1 panel; each hides the keyboard first, and the
            // matching focused button closes both panels.
            biaoqingfocuseBtn = (ImageButton) rootView
                    .findViewById(R.id.chatting_biaoqing_focuse_btn);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            page_select = (LinearLayout) rootView.findViewById(R.id.page_select);

            biaoqingBtn1 = (ImageButton) rootView
                    .findViewById(R.id.chatting_biaoqing_btn1);
            biaoqingfocuseBtn1 = (ImageButton) rootView
                    .findViewById(R.id.chatting_biaoqing_focuse_btn1);
            viewPager1 = (LinearLayout) rootView
                    .findViewById(R.id.viewpager1);

            biaoqingBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mEditTextContent.getWindowToken(), 0);
                    biaoqingBtn1.setVisibility(View.GONE);
                    biaoqingfocuseBtn1.setVisibility(View.VISIBLE);
                    page_select.setVisibility(View.VISIBLE);
                    viewPager1.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                }
            });
            biaoqingfocuseBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    biaoqingBtn1.setVisibility(View.VISIBLE);
                    biaoqingfocuseBtn1.setVisibility(View.GONE);
                    page_select.setVisibility(View.GONE);
                    viewPager1.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);

                }
            });
            biaoqingBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mEditTextContent.getWindowToken(), 0);

                    biaoqingBtn1.setVisibility(View.GONE);
                    biaoqingfocuseBtn1.setVisibility(View.VISIBLE);
                    page_select.setVisibility(View.GONE);
                    viewPager1.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);

                }
            });
            biaoqingfocuseBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    biaoqingBtn1.setVisibility(View.VISIBLE);
                    biaoqingfocuseBtn1.setVisibility(View.GONE);
                    page_select.setVisibility(View.GONE);
                    viewPager1.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }
            });

            page0 = (ImageView) rootView.findViewById(R.id.page0_select);
            page1 = (ImageView) rootView.findViewById(R.id.page1_select);
            page2 = (ImageView) rootView.findViewById(R.id.page2_select);
            page3 = (ImageView) rootView.findViewById(R.id.page3_select);
            // page0表情页
            expressionImages = Expressions.expressionImgs;
            // Pages 0 to 2 show the first 24 images of their arrays and page 3 the first 13, so
            // each array needs at least that many entries.
            expressionImageNames = Expressions.expressionImgNames;
            expressionImages1 = Expressions.expressionImgs1;
            expressionImageNames1 = Expressions.expressionImgNames1;
            expressionImages2 = Expressions.expressionImgs2;
            expressionImageNames2 = Expressions.expressionImgNames2;
            expressionImages3 = Expressions.expressionImgs3;
            expressionImageNames3 = Expressions.expressionImgNames3;

            mEditTextContent = (EditText) rootView
                    .findViewById(R.id.et_sendmessage);
            // Touching the input puts the row back in text mode and closes both emoji panels;
            // returning false lets the EditText handle the touch itself and show the keyboard.
            mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ll_fasong.setVisibility(View.VISIBLE);
                    ll_yuyin.setVisibility(View.GONE);
                    biaoqingBtn1.setVisibility(View.VISIBLE);
                    biaoqingfocuseBtn1.setVisibility(View.GONE);
                    page_select.setVisibility(View.GONE);
                    viewPager1.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);

                    return false;
                }
            });
            // 监听输入内容
            mEditTextContent.addTextChangedListener(textWatcher);

            page0_select1111 = (ImageButton) rootView
                    .findViewById(R.id.page0_select1111);
            // Opens PopChatActivity with docId, flag "0" and the action-bar name, using the
            // slide-in and slide-out animations.
            page0_select1111.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag_check = "0";
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PopChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("docId", to);
                    bundle.putString("flag", flag_check);
                    bundle.putString("actionbar_name", actionbar_name);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                }
            });
            page0_select2222 = (ImageButton) rootView
                    .findViewById(R.id.page0_select2222);
            page0_select2222.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断存储卡是否可以用，可用进行拍照
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Only with external storage mounted: the camera writes image.jpg in the
                        // storage root, which case 1 of onActivityResult reads back and then
                        // deletes.
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri fileURI = Uri
                                .fromFile(new File(Environment
                                        .getExternalStorageDirectory(), "image.jpg"));
                        // 指定照片的存储路径，名字
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(getActivity(), R.string.tips_sdcard, Toast.LENGTH_LONG)
                                .show();
                    }

                }
            });
            page0_select3333 = (ImageButton) rootView
                    .findViewById(R.id.page0_select3333);
            page0_select3333.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request code 3; onActivityResult expects a SendEntity extra in the returned
                    // intent.
                    Intent intent2 = new Intent(getActivity(),
                            SendMapActivity.class);
                    startActivityForResult(intent2, 3);

                }
            });

            // 发送按钮
            mBtnSend = (Button) rootView.findViewById(R.id.btn_send);
            // Keyed store named "sharedp". When it holds a non-empty value for to, the value is
            // restored into the input with the cursor at its end, and the send button replaces the
            // emoji toggle.
            pf = new Preference(getActivity(), "sharedp");
            if (pf.getString(to) != null && pf.getString(to).length() > 0) {
                mEditTextContent.setText(pf.getString(to));
                mEditTextContent.setSelection(pf.getString(to).length());
                biaoqingBtn1.setVisibility(View.GONE);
                biaoqingfocuseBtn1.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);

            } else {
                mBtnSend.setVisibility(View.GONE);
                biaoqingBtn1.setVisibility(View.VISIBLE);
                biaoqingfocuseBtn1.setVisibility(View.GONE);
            }
            // Empty or whitespace-only input does nothing. Otherwise resetSendMsg shows the text
            // and sets entity, and then doneSendMsgNew copies that entity and posts content with
            // info null, so this order must stay.
            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content = mEditTextContent.getText().toString().trim();
                    if (content.length() > 0) {
                        // 先在列表中显示，再发送文字
                        ChatForumInfo info = new ChatForumInfo();
                        info.setMessage(content);
                        resetSendMsg(info);
                        doneSendMsgNew(to, null);
                    }
                }
            });
            // The emoji pager is built last, after mEditTextContent exists, because its click
            // handlers append to it.
            initViewPager();
            return rootView;

        }

        /**
         * 得到Rest服务类
         */
        private void initRestService() {
            // Builds a separate WPService on AndroidMethod.requestDomain, which onCreate already
            // set to this activity's endpoint, and requests the notice list for to.
            String endPoint = AndroidMethod.requestDomain;
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endPoint)
                    .build();
            restService = restAdapter.create(WPService.class);
            getNoticeList();
        }

        /**
         * 获取客户列表通告
         */
        private void getNoticeList() {
            // The notice request carries only docId; the session id is the activity's static
            // ChatActivity.sessionId.
            NoticeRequest request = new NoticeRequest();
            request.docId = to;
            restService.getNoticeResponseResult(ChatActivity.sessionId,
                    request, new ChatActivity$PlaceholderFragment$21(this));

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        /**
         * Decodes the file, re-encodes it as JPEG at quality 100 and returns Base64.DEFAULT text,
         * which wraps lines. A null, empty or undecodable path leaves bitmap null; compress then
         * throws and the catch returns null.
         */
        public static String imgToBase64(String imgPath) {
            Bitmap bitmap = null;
            if (imgPath != null && imgPath.length() > 0) {
                bitmap = readBitmap(imgPath);
            }
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                byte[] imgBytes = out.toByteArray();
                return Base64.encodeToString(imgBytes, Base64.DEFAULT);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 找图片
         */
        private static Bitmap readBitmap(String imgPath) {
            // Returns null rather than throwing; decodeFile also returns null by itself for a file
            // it cannot decode.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(imgPath);
            } catch (Exception e) {
            }
            return bitmap;

        }

        private void refreshChatsArray() {
            // Resets the paging count, so the next pull-down starts again from the first page
            // size.
            num = 2;
            try {
                // The dialog shows only while autodialog_flag is "0", i.e. when no stored rows
                // were found, or after a broadcast did not set "1".
                if (ChatActivity.autodialog_flag.equals("0")) {
                    waitDialog.startProgressDialog(getString(R.string.loading_now));
                }
                // The request carries ChatActivity.to, the token from the last matching broadcast
                // and, when known, maxId; appid "7" uses the store endpoint, all others the plain
                // one.
                ChatForumRequest chatForumRequest = new ChatForumRequest();
                chatForumRequest.setDocId(ChatActivity.to);
                chatForumRequest.setToken(ChatActivity.token);
                // A null or empty maxId leaves MaxId unset, as on a first open with no stored
                // rows, so the server decides which rows to return.
                if (maxId != null) {
                    if (maxId.length() > 0) {
                        chatForumRequest.setMaxId(maxId);
                    }
                }

                if (appid != null && appid.equals("7")) {
                    getStoresChatForumInterface(chatForumRequest);
                } else {
                    getChatForumInterface(chatForumRequest);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Fetches through getStoresCustomChatForum; both callbacks hide the wait dialog under the
         * same flag test used to show it, and success goes to doneSuccessResponse.
         */
        private void getStoresChatForumInterface(
                ChatForumRequest chatForumRequest2) {
            activity.getRestService().getStoresCustomChatForum(
                    activity.getSessionId(), chatForumRequest2,
                    new Callback<ChatForumResponse>() {

                        @Override
                        public void success(
                                ChatForumResponse getChatResponse,
                                Response arg1) {
                            if (ChatActivity.autodialog_flag.equals("0")) {
                                waitDialog.stopProgressDialog();
                            }
                            doneSuccessResponse(getChatResponse, arg1);
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (ChatActivity.autodialog_flag.equals("0")) {
                                waitDialog.stopProgressDialog();
                            }
                            Log.d(TAG, "getDocs Failure:" + arg0.getMessage());

                        }
                    });

        }


        /**
         * Same shape as the store fetch, but through getChatForum.
         */
        private void getChatForumInterface(ChatForumRequest chatForumRequest2) {
            activity.getRestService().getChatForum(activity.getSessionId(),
                    chatForumRequest2, new Callback<ChatForumResponse>() {
                        @Override
                        public void success(
                                ChatForumResponse getChatResponse,
                                Response arg1) {
                            if (ChatActivity.autodialog_flag.equals("0")) {
                                waitDialog.stopProgressDialog();
                            }
                            doneSuccessResponse(getChatResponse, arg1);
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (ChatActivity.autodialog_flag.equals("0")) {
                                waitDialog.stopProgressDialog();
                            }
                            Log.d(TAG, "getDocs Failure:" + arg0.getMessage());
                        }
                    });
        }

        /**
         * With stored rows, each server row is inserted only when its id is not already in the
         * table; with none, every server row is inserted unchecked. The chatForums argument
         * decides only which of the two runs.
         */
        protected void compareToDoneDb(List<ChatForumInfo> list, List<ChatForumInfo> chatForums) {
            if (chatForums != null && chatForums.size() > 0) {
                compareToUpdateOrInsertDb(chatForums, list);
            } else if (chatForums == null || chatForums != null && chatForums.size() == 0) {
                insertIntoDb(list);
            }
        }

        /**
         * 只插入本地数据库中还没有的聊天记录
         */
        private void compareToUpdateOrInsertDb(List<ChatForumInfo> chatForums2, List<ChatForumInfo> list) {
            // Each item is stamped with this fragment's to before the lookup and insert; an
            // exception ends the loop silently, so later items in the list are not stored.
            try {
                for (ChatForumInfo item : list) {
                    item.setDocId(to);
                    // The lookup matches on id alone, across all conversations, so a row with that
                    // id in another conversation also counts as present.
                    infos = searchDataByChatForumInfo(item);
                    if (infos != null && infos.size() > 0) {
                        continue;
                    }
                    // geo values are copied into flat columns before the insert.
                    setItemMapParamter(item);
                    chatForumInfoDao.create(item);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Stores the result in the infos field as well as returning it; on SQLException the
         * earlier infos value is returned.
         */
        final List<ChatForumInfo> searchDataByChatForumInfo(ChatForumInfo item) {
            try {
                QueryBuilder<ChatForumInfo, Integer> builder = chatForumInfoDao
                        .queryBuilder();
                builder.where().eq("id", item.getId());
                infos = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return infos;
        }

        /**
         * No duplicate check; compareToDoneDb uses it only when the conversation had no stored
         * rows at its caller's last read. An exception stops the loop, leaving the remaining rows
         * unstored.
         */
        private void insertIntoDb(List<ChatForumInfo> list) {
            try {
                for (ChatForumInfo item : list) {
                    item.setDocId(to);
                    setItemMapParamter(item);
                    chatForumInfoDao.create(item);
                }
            } catch (Exception e) {
                e.getCause();
            }
        }

        /**
         * 从 geo 中取出地图的缩放级别和经纬度
         */
        @SuppressWarnings("unchecked")
        final void setItemMapParamter(ChatForumInfo item) {
            // geo comes from Gson, so the nested locgeo_google object is a LinkedTreeMap, and
            // numbers are turned into text by toString: {intzoom: 15.0, locgeo_google: {longitude:
            // 121.5, latitude: 31.2}} gives intzoom "15.0", longitude "121.5" and latitude "31.2".
            HashMap<String, Object> geo = item.getGeo();
            if (geo != null) {
                if (geo.get("intzoom") != null) {
                    String intzoom = geo.get("intzoom").toString();
                    item.setIntzoom(intzoom);
                }
                if (geo.get("locgeo_google") != null) {
                    LinkedTreeMap<String, Object> locgeo_google = (LinkedTreeMap<String, Object>) geo.get("locgeo_google");
                    if (locgeo_google.get("longitude") != null) {
                        String longitude = locgeo_google.get("longitude").toString();
                        item.setLongitude(longitude);
                    }
                    if (locgeo_google.get("latitude") != null) {
                        String latitude = locgeo_google.get("latitude").toString();
                        item.setLatitude(latitude);
                    }
                }
            }
        }

        final void doneSuccessResponse(ChatForumResponse getChatResponse,
                                       Response arg1) {
            try {
                // Skipped entirely while AndroidMethod.requestTimeOut is true. Otherwise appid "7"
                // also fills the store title and goods header, a non-empty chat list is merged
                // into the table, the adapter is rebuilt from the table in both branches, to is
                // marked read and the conversation lists reload; any exception is swallowed.
                if (!AndroidMethod.requestTimeOut) {
                    if (getChatResponse != null) {

                        if (appid != null && appid.equals("7")) {
                            doneActionBar(getChatResponse);
                            doneTitle(getChatResponse);
                        }

                        // getOther() and getChatList() must be non-null; otherwise the catch ends
                        // the method before the list or read state is updated.
                        if (getChatResponse.getOther().getChatList().size() > 0) {
                            adapter.clear();
                            final List<ChatForumInfo> list = getChatResponse
                                    .getOther().getChatList();
                            // Reads the 20 newest stored rows only to decide between a checked
                            // merge and a plain insert.
                            chatForums = queryDataFromTable();

                            if (list != null) {
                                if (list.size() > 0) {
                                    compareToDoneDb(list, chatForums);

                                }
                            }

                            List<ChatForumInfo> infos = selectOrderByDb();
                            // Scrolls to the last of the up to 20 rows now shown.
                            listView.setSelection(infos.size() - 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                            List<ChatForumInfo> infos = selectOrderByDb();
                            listView.setSelection(infos.size() - 1);

                            adapter.notifyDataSetChanged();

                        }
                        if (mOnRefreshChatOverListener != null) {
                            // 修改未读消息
                            mOnRefreshChatOverListener.markReaded(ChatActivity.to);
                        }
                        if (CommonField.chatNewActivity != null) {
                            CommonField.chatNewActivity.reload();
                        }
                        // A null CommonField.chatNewFrangment throws into the catch; by then the
                        // list is already redrawn and the read mark is sent.
                        CommonField.chatNewFrangment.reloadBuddyList1();
                    } else {
                        Log.d(TAG,
                                "getDocs Error:" + arg1.toString());
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Uses only the first goods entry: goods_name sets the header text, a non-empty shop_price
         * shows the price row, wfemlUrl loads into goods_url, and a goods_url value makes that
         * image open DetailActivity. All of these checks sit inside the goods_name null check, so
         * an entry without goods_name shows nothing.
         */
        private void doneTitle(ChatForumResponse getChatResponse) {
            List<HashMap<String, Object>> goodsList = getChatResponse
                    .getOther().getGoods();
            if (goodsList != null) {
                if (goodsList.size() > 0) {
                    HashMap<String, Object> goodsItem = goodsList.get(0);
                    if (goodsItem.get("goods_name") != null) {
                        String goods_name = goodsItem.get("goods_name")
                                .toString();
                        if (goods_name != null) {
                            if (goods_name.length() > 0) {
                                textViewContent_chat.setText(goods_name);
                            }
                        }
                        if (goodsItem.get("shop_price") != null) {
                            String shop_price = goodsItem.get("shop_price")
                                    .toString();
                            if (shop_price != null) {
                                if (shop_price.length() > 0) {
                                    linner_goodprice
                                            .setVisibility(View.VISIBLE);
                                    good_price.setText(shop_price);
                                }
                            }
                        }
                        if (goodsItem.get("wfemlUrl") != null) {
                            String wfemlUrl = goodsItem.get("wfemlUrl")
                                    .toString();
                            if (wfemlUrl != null) {
                                if (wfemlUrl.length() > 0) {
                                    ImageLoader imageLoader = new ImageLoader(
                                            getActivity());
                                    goods_url.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(wfemlUrl,
                                            goods_url);
                                }
                            }
                        }
                        if (goodsItem.get("goods_url") != null) {
                            final String url = goodsItem.get("goods_url")
                                    .toString();
                            if (url != null) {
                                if (url.length() > 0) {
                                    // 跳转商品界面
                                    goods_url
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            DetailActivity.class);

                                                    intent.putExtra("url",
                                                            url);
                                                    startActivity(intent);
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets the static action-bar title from the first store entry and makes it open
         * DetailActivity with stores_url; other entries are ignored.
         */
        private void doneActionBar(ChatForumResponse getChatResponse) {
            List<HashMap<String, Object>> storesList = getChatResponse
                    .getOther().getStores();
            if (storesList != null) {
                if (storesList.size() > 0) {
                    HashMap<String, Object> storesItem = storesList.get(0);
                    if (storesItem.get("stores_name") != null) {
                        String stores_name = storesItem.get("stores_name")
                                .toString();
                        if (stores_name != null) {
                            if (stores_name.length() > 0) {
                                // A name longer than 11 characters is cut to its first 10 plus
                                // "...": a 12-character name shows 10 characters and "...", while
                                // exactly 11 characters shows whole.
                                if (stores_name.length() > 11) {
                                    stores_name = stores_name.substring(
                                            0, 10)
                                            + "...";
                                }
                                title.setText(stores_name);
                            }
                        }

                    }
                    if (storesItem.get("stores_url") != null) {
                        final String stores_url = storesItem.get(
                                "stores_url").toString();
                        if (stores_url != null) {
                            if (stores_url.length() > 0) {
                                // 跳转店铺界面
                                title.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                getActivity(),
                                                DetailActivity.class);

                                        intent.putExtra("url",
                                                stores_url);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }

        /**
         * Requests the store chat with only DocId set, no token or maxId, and hands the response
         * to doneSuccessResponse; success does not hide the wait dialog, failure does when
         * autodialog_flag is "0".
         */
        private void doneCustomInterface() {
            ChatForumRequest chatForumRequest3 = new ChatForumRequest();
            chatForumRequest3.setDocId(ChatActivity.to);
            activity.getRestService().getStoresCustomChatForum(
                    activity.getSessionId(), chatForumRequest3,
                    new Callback<ChatForumResponse>() {

                        @Override
                        public void success(
                                ChatForumResponse getChatResponse,
                                Response arg1) {
                            doneSuccessResponse(getChatResponse, arg1);
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (ChatActivity.autodialog_flag.equals("0")) {
                                waitDialog.stopProgressDialog();
                            }
                            Log.d(TAG,
                                    "getDocs Failure:"
                                            + arg0.getMessage());
                        }
                    });
        }

        private void initViewPager() {
            // 定义一个LayoutInflater（存放一些装满控件的xml文件作用）

            mCon = getActivity();
            // Builds four grid pages from the grid1 to grid4 layouts. Only page 0 gets its adapter
            // and click handler here; pages 1 to 3 are filled by onPageSelected each time they are
            // selected.
            LayoutInflater inflater = LayoutInflater.from(mCon);

            grids = new ArrayList<GridView>();
            // 先把表情映射到GridView1
            gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            // Page 0 shows the first 24 images, so expressionImages needs at least 24 entries.
            for (int i = 0; i < 24; i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("image", expressionImages[i]);
                listItems.add(listItem);
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
                    R.layout.singleexpression, new String[] { "image" },
                    new int[] { R.id.image });
            gView1.setAdapter(simpleAdapter);
            gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The modulo keeps k inside the array; with 24 cells and at least 24 images, k
                    // simply equals position.
                    int k = position % expressionImages.length;
                    @SuppressWarnings("rawtypes")
                    Class r = R.drawable.class;
                    try {
                        // 给R一个字符串，让它识别得到该图像的ID
                        Field f = r.getDeclaredField(expressionImageNames[k]);
                        // The emoji name is looked up by reflection as a drawable field of the
                        // same name; a name with no such field throws NoSuchFieldException, which
                        // the catch prints, and nothing is inserted.
                        if (null != f) {
                            Bitmap bitmap = null;
                            Field field = R.drawable.class.getField(f.getName());
                            int resourceId = Integer.parseInt(field.get(null)
                                    .toString());
                            bitmap = BitmapFactory.decodeResource(getResources(),
                                    resourceId);
                            ImageSpan imageSpan = new ImageSpan(
                                    getActivity(), bitmap);
                            String str = expressionImageNames[k];
                            // The span covers the whole name, so the input holds the name as text
                            // while the image is drawn in its place; getText().toString() on send
                            // keeps only the name.
                            SpannableString spannableString = new SpannableString(
                                    str);
                            spannableString.setSpan(imageSpan, 0, str.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEditTextContent.append(spannableString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // GridView 按从左往右的顺序添加
            grids.add(gView1);

            gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
            grids.add(gView2);
            gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
            grids.add(gView3);
            gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
            grids.add(gView4);

            // PagerAdapter设置
            PagerAdapter mPagerAdapter = new PagerAdapter() {

                // instantiateItem adds the prebuilt grid at index 0 and returns that grid as the
                // page key, identity comparison matches it here, and destroyItem removes the same
                // view, so the four grids are reused rather than rebuilt.
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return grids.size();
                }

                @Override
                public void destroyItem(View v, int position, Object obj) {
                    ((ViewPager) v).removeView(grids.get(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    return super.getItemPosition(object);

                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return null;
                }

                @Override
                public Object instantiateItem(View arg0, int arg1) {
                    ((ViewPager) arg0).addView(grids.get(arg1), 0);
                    return grids.get(arg1);
                }

                @Override
                public void restoreState(Parcelable arg0, ClassLoader arg1) {

                }

                @Override
                public Parcelable saveState() {
                    return null;
                }

                @Override
                public void startUpdate(View arg0) {
                }

                @Override
                public void finishUpdate(View arg0) {

                }
            };
            // onPageSelected below fills pages 1 to 3 on demand and moves the focused dot among
            // the four page indicators.
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        }

        /**
         * Updates the page dots and, for pages 1 to 3, builds a fresh adapter and click handler
         * each time the page is selected.
         */
        class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 页面正在被滑动，这里arg0是滑动到的页面的页码，arg1是当前页面偏移的百分比，arg2是当前页偏移的像素位置
            }

            @Override
            public void onPageSelected(int arg0) {
                // 当前选中page改变的时候调到，同时，这里改变page上表情的的内容
                List<Map<String, Object>> listItems;
                SimpleAdapter simpleAdapter;
                switch (arg0) {
                    // Page 0 changes only the indicators of pages 0 and 1; the grid was filled in
                    // initViewPager.
                    case 0:
                        page0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_focused));
                        page1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        break;
                    case 1:
                        page1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_focused));
                        page0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page2.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page3.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        // The adapter and click handler are rebuilt on every selection of page 1;
                        // pages 2 and 3 do the same with their own arrays.
                        listItems = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < 24; i++) {
                            Map<String, Object> listItem = new HashMap<String, Object>();
                            listItem.put("image", expressionImages1[i]);
                            listItems.add(listItem);
                        }
                        simpleAdapter = new SimpleAdapter(mCon, listItems,
                                R.layout.singleexpression,
                                new String[] { "image" },
                                new int[] { R.id.image });
                        gView2.setAdapter(simpleAdapter);
                        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                int k = position % expressionImages1.length;
                                @SuppressWarnings("rawtypes")
                                Class r = R.drawable.class;
                                try {
                                    // 给R一个字符串，让它识别得到该图像的ID
                                    Field f = r
                                            .getDeclaredField(expressionImageNames1[k]);
                                    if (null != f) {
                                        Bitmap bitmap = null;
                                        Field field = R.drawable.class
                                                .getField(f.getName());
                                        int resourceId = Integer.parseInt(field
                                                .get(null).toString());
                                        bitmap = BitmapFactory.decodeResource(
                                                getResources(), resourceId);
                                        ImageSpan imageSpan = new ImageSpan(
                                                getActivity(), bitmap);
                                        String str = expressionImageNames1[k];
                                        SpannableString spannableString = new SpannableString(
                                                str);
                                        spannableString
                                                .setSpan(imageSpan, 0,
                                                        str.length(),
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mEditTextContent.append(spannableString);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        break;
                    case 2:
                        page2.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_focused));
                        page1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page3.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        listItems = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < 24; i++) {
                            Map<String, Object> listItem = new HashMap<String, Object>();
                            listItem.put("image", expressionImages2[i]);
                            listItems.add(listItem);
                        }
                        simpleAdapter = new SimpleAdapter(mCon, listItems,
                                R.layout.singleexpression,
                                new String[] { "image" },
                                new int[] { R.id.image });
                        gView3.setAdapter(simpleAdapter);
                        gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                int k = position % expressionImages2.length;
                                @SuppressWarnings("rawtypes")
                                Class r = R.drawable.class;
                                try {
                                    // 给R一个字符串，让它识别得到该图像的ID
                                    Field f = r
                                            .getDeclaredField(expressionImageNames2[k]);
                                    if (null != f) {
                                        Bitmap bitmap = null;
                                        Field field = R.drawable.class
                                                .getField(f.getName());
                                        int resourceId = Integer.parseInt(field
                                                .get(null).toString());
                                        bitmap = BitmapFactory.decodeResource(
                                                getResources(), resourceId);
                                        ImageSpan imageSpan = new ImageSpan(
                                                getActivity(), bitmap);
                                        String str = expressionImageNames2[k];
                                        SpannableString spannableString = new SpannableString(
                                                str);
                                        spannableString
                                                .setSpan(imageSpan, 0,
                                                        str.length(),
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mEditTextContent.append(spannableString);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        break;
                    case 3:
                        page3.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_focused));
                        page2.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        listItems = new ArrayList<Map<String, Object>>();
                        // Page 3 holds 13 emoji instead of 24, so expressionImages3 needs at least
                        // 13 entries.
                        for (int i = 0; i < 13; i++) {
                            Map<String, Object> listItem = new HashMap<String, Object>();
                            listItem.put("image", expressionImages3[i]);
                            listItems.add(listItem);
                        }
                        simpleAdapter = new SimpleAdapter(mCon, listItems,
                                R.layout.singleexpression,
                                new String[] { "image" },
                                new int[] { R.id.image });
                        gView4.setAdapter(simpleAdapter);
                        gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                int k = position % expressionImages3.length;
                                @SuppressWarnings("rawtypes")
                                Class r = R.drawable.class;
                                try {
                                    // 给R一个字符串，让它识别得到该图像的ID
                                    Field f = r
                                            .getDeclaredField(expressionImageNames3[k]);
                                    if (null != f) {
                                        Bitmap bitmap = null;
                                        Field field = R.drawable.class
                                                .getField(f.getName());
                                        int resourceId = Integer.parseInt(field
                                                .get(null).toString());
                                        bitmap = BitmapFactory.decodeResource(
                                                getResources(), resourceId);
                                        ImageSpan imageSpan = new ImageSpan(
                                                getActivity(), bitmap);
                                        String str = expressionImageNames3[k];
                                        SpannableString spannableString = new SpannableString(
                                                str);
                                        spannableString
                                                .setSpan(imageSpan, 0,
                                                        str.length(),
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mEditTextContent.append(spannableString);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        break;
                }
            }
        }

        public void selectDbDone() {
            try {
                // Both DAOs are fetched again on each call; an exception leaves the previous ones
                // in place and is ignored.
                chatForumInfoDao = com.jalridor.hmsh.chatforum.db.DataBaseHelper
                        .getDatabaseHelper(getActivity())
                        .getStudentDao();
                // chatDeleteDao comes from the imported chatnew.db helper, while chatForumInfoDao
                // comes from the chatforum.db one.
                chatDeleteDao = DataBaseHelper
                        .getDatabaseHelper(getActivity())
                        .getStudentDao4();
            } catch (Exception e1) {
            }
            // 初始化t_forumno表中客户信息（包涵文字列表显示）
            chatForums = queryDataFromTable();
            // Rows present: autodialog_flag "1" (no wait dialog), the sorted rows fill the adapter
            // and become CommonField.list_chatInfo, and maxId is set so the refresh can ask only
            // for newer rows. No rows or a null result: flag "0", and the dialog shows during the
            // refresh.
            if (chatForums != null) {
                if (chatForums.size() > 0) {
                    ChatActivity.autodialog_flag = "1";
                    adapter.clear();
                    Collections.sort(chatForums, comparator);
                    adapter.addAll(chatForums);
                    listView.setSelection(chatForums.size() - 1);
                    // The shared list now refers to this query's list; a later queryDataFromTable
                    // assigns a new list to chatForums, but the shared field keeps this one until
                    // someone replaces it.
                    CommonField.list_chatInfo = chatForums;

                    maxId = getMaxChatId();
                    // A server refresh follows in every branch, so each call to selectDbDone also
                    // costs one request.
                    refreshChatsArray();

                } else {
                    ChatActivity.autodialog_flag = "0";
                    refreshChatsArray();// 执行这个接口
                }
            } else {
                ChatActivity.autodialog_flag = "0";
                refreshChatsArray();// 执行这个接口
            }
        }

        /**
         * Same redraw as selectDbDone but with no server refresh and no change to autodialog_flag;
         * an empty or null result leaves the adapter as the caller left it.
         */
        public void selectDbDonefromxmpp() {
            try {
                chatForumInfoDao = com.jalridor.hmsh.chatforum.db.DataBaseHelper
                        .getDatabaseHelper(getActivity())
                        .getStudentDao();
            } catch (Exception e1) {
            }
            // 初始化t_forumno表中客户信息（包涵文字列表显示）
            chatForums = queryDataFromTable();
            if (chatForums != null) {
                if (chatForums.size() > 0) {
                    adapter.clear();
                    Collections.sort(chatForums, comparator);
                    adapter.addAll(chatForums);

                    listView.setSelection(chatForums.size() - 1);
                    CommonField.list_chatInfo = chatForums;

                    maxId = getMaxChatId();

                }
            }
        }

        /**
         * Picks the newest row by dateTime among rows that have a server id, not the highest id:
         * rows (id 40, 10:00) and (id 41, 09:59) give "40". Returns null when the conversation has
         * no such row or the query fails.
         */
        private String getMaxChatId() {
            List<ChatForumInfo> chats = null;
            String id = null;
            try {
                QueryBuilder<ChatForumInfo, Integer> builder1 = chatForumInfoDao
                        .queryBuilder();
                // 这里可以随要查的字段 进行动态的添加where 条件
                builder1.orderBy("dateTime", false).limit(1).where()
                        .eq("docId", to).and().isNotNull("id");
                // limit(1) with descending dateTime returns at most one row, the newest.
                chats = builder1.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chats != null && chats.size() > 0) {
                id = chats.get(0).getId();
            }
            return id;
        }

        /**
         * Loads every row with a server id, newest first by dateTime, and takes the last one, i.e.
         * the oldest by dateTime; returns null when there is none.
         */
        private String getMinChatId() {
            List<ChatForumInfo> chats = null;
            String id = null;
            try {
                QueryBuilder<ChatForumInfo, Integer> builder1 = chatForumInfoDao
                        .queryBuilder();
                // 这里可以随要查的字段 进行动态的添加where 条件
                builder1.orderBy("dateTime", false).where().eq("docId", to)
                        .and().isNotNull("id");
                chats = builder1.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chats != null && chats.size() > 0) {
                id = chats.get(chats.size() - 1).getId();
            }
            return id;
        }

        /**
         * Newest 20 rows by dateTime for to, unsent rows without an id included; callers sort them
         * with comparator before display. The result is also stored in chatForums, and on
         * SQLException the earlier chatForums is returned.
         */
        private List<ChatForumInfo> queryDataFromTable() {
            try {
                QueryBuilder<ChatForumInfo, Integer> builder = chatForumInfoDao
                        .queryBuilder();
                builder.orderBy("dateTime", false).limit(20).where()
                        .eq("docId", to);
                chatForums = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return chatForums;

        }

        /**
         * With existing delete records for this conversation, adds one for each row that has no
         * record for its (id, docId) pair; with none, adds one for every row. SQL errors are
         * printed.
         */
        private void doneChatDeleteDb(List<ChatForumInfo> chatForumslist) {
            try {
                List<Wfforumnoteuseraction> chatDeletelist = chatDeleteDao
                        .queryForEq("wfforumdocid", to);
                if (chatDeletelist != null && chatDeletelist.size() > 0) {
                    // 有数据 操作
                    compareChatDleteChatForumInfo(chatForumslist,
                            chatDeletelist);
                } else {
                    // 无数据操作
                    insertChatDlete(chatForumslist);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        private void compareChatDleteChatForumInfo(
                List<ChatForumInfo> chatForumslist,
                List<Wfforumnoteuseraction> chatDeletelist) {
            try {

                // An exception inside the loop is swallowed and ends it, so rows after the failing
                // one get no record.
                for (ChatForumInfo item : chatForumslist) {
                    List<Wfforumnoteuseraction> chatdelList = searchDelByChatForumInfo(item);
                    if (chatdelList != null && chatdelList.size() > 0) {
                        continue;
                    }
                    insertChatDel(item);
                }

            } catch (Exception e) {

            }
        }

        private List<Wfforumnoteuseraction> searchDelByChatForumInfo(
                ChatForumInfo item) {
            List<Wfforumnoteuseraction> list = null;
            try {
                QueryBuilder<Wfforumnoteuseraction, Integer> builder = chatDeleteDao
                        .queryBuilder();
                // A record matches on both the row's server id and its docId.
                builder.where().eq("forumnoteid", item.getId()).and()
                        .eq("wfforumdocid", item.getDocId());
                list = builder.query();
            } catch (SQLException e) {
            }
            return list;
        }

        private void insertChatDlete(List<ChatForumInfo> chatForumslist) {
            for (ChatForumInfo item : chatForumslist) {
                insertChatDel(item);
            }
        }

        /**
         * Builds a delete record with action type "D" from the row's docId, server id and user id;
         * enterdate is the current time from AndroidMethod.getCurrentTime, taken when the record
         * is made.
         */
        private void insertChatDel(ChatForumInfo item) {
            String docid = item.getDocId();
            String chat_id = item.getId();
            String id_user = item.getUserid();
            String enterDate = item.getDateTime();
            Wfforumnoteuseraction chatDel = new Wfforumnoteuseraction();
            chatDel.setWfforumdocid(docid);
            chatDel.setForumnoteid(chat_id);
            chatDel.setUserid(id_user);
            chatDel.setEnterdate(AndroidMethod.getCurrentTime());
            chatDel.setActiontype("D");
            try {
                chatDeleteDao.create(chatDel);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every row of this conversation, newest first by dateTime, also kept in chatForumsAll; a
         * SQL error returns the earlier value.
         */
        final List<ChatForumInfo> selectAllbydocId() {
            try {
                QueryBuilder<ChatForumInfo, Integer> builder = chatForumInfoDao
                        .queryBuilder();
                // 这里可以随要查的字段 进行动态的添加where 条件
                builder.orderBy("dateTime", false).where().eq("docId", to);
                chatForumsAll = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return chatForumsAll;

        }

        /**
         * 把内容中的表情代码（f000-f107）替换为对应的中文名称
         */
        protected String changeContent(String content) {
            // Walks the text one character at a time; each 'f' starts a 4-character candidate, and
            // a candidate that AndroidMethod.isRegularRptCode accepts for f0[0-9]{2}|f10[0-7] has
            // every copy in the text built so far replaced with the Chinese name at the code's
            // index. E.g. "af012b": at '2' the candidate is "f012", so "af012" becomes "a" plus
            // that name, then "b" is appended.
            String finalStr = "";
            String tempStr = "";
            int step = 0;
            boolean stepNow = false;
            for (char c1 : content.toCharArray()) {
                finalStr = finalStr + c1;
                // A new 'f' always restarts the candidate, so in "ff012" the second 'f' begins the
                // code.
                if (c1 == 'f') {
                    step = 0;
                    step++;
                    stepNow = true;
                    tempStr = "";
                    tempStr = tempStr + c1;

                } else if (stepNow) {
                    step++;
                    tempStr = tempStr + c1;
                }
                // A candidate that fails at four characters, e.g. "f1x9", is left as typed, and
                // stepNow stays true, so step runs past 4 and nothing more is checked until the
                // next 'f'.
                if (step == 4) {
                    if (AndroidMethod.isRegularRptCode(tempStr,
                            "f0[0-9]{2}|f10[0-7]")) {
                        int index = AndroidMethod.getIndex(Expressions.expressionImgNames_fChinese,
                                tempStr);
                        // replaceAll takes the code as a regex, which for f000 to f107 is plain
                        // text; the replacement string is copied in place of the code.
                        finalStr = finalStr.replaceAll(tempStr,
                                Expressions.expressionImgNames_chinese[index]);
                        step = 0;
                        stepNow = false;
                    }
                }
            }
            return finalStr;

        }

        /**
         * ChatListener callback for text forwarded through ContactListActivity (text_font to
         * docId_wp). For this conversation the text is shown and sent like a normal send; for
         * another, doneSendMsgNew1 posts it and only this conversation is refreshed.
         */
        @Override
        public void flushChat() {
            content = ContactListActivity.text_font;
            if (to.equals(ContactListActivity.docId_wp)) {
                ChatForumInfo info = new ChatForumInfo();
                info.setMessage(content);
                resetSendMsg(info);
                doneSendMsgNew(ContactListActivity.docId_wp, null);
            } else {
                doneSendMsgNew1(ContactListActivity.docId_wp);
            }

        }

        /**
         * Text send through addCommentOne with content as crmk. It copies the entity field at call
         * time, so the callbacks save the entity from the preceding resetSendMsg even if another
         * send replaces the field. Outcomes follow doneSendPicMap with flag "1", and a first-send
         * success also clears the input.
         */
        protected void doneSendMsgNew(String to,
                                      final ChatForumInfo info) {
            final ChatForumInfo entity = this.entity;
            AddCommentOneRequest request = new AddCommentOneRequest();
            request.setCrmk(content);
            activity.getRestService().addCommentOne(
                    activity.getSessionId(), to, request,
                    new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            saveToChatNewListInfoDb(entity, "1",
                                                    "", "");

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);

                                            // The input is cleared only after the server accepts;
                                            // on failure the text stays in the box and a copy is
                                            // stored as an unsent row.
                                            mEditTextContent.setText("");// 清除编辑器
                                            displayData();
                                            // PlaceholderFragment.this.to is needed because the
                                            // parameter to may name the target conversation;
                                            // flushChat passes ContactListActivity.docId_wp, which
                                            // equals to on this path.
                                            pf.clear(PlaceholderFragment.this.to);
                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "1");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();

                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }

                                }
                            } else {
                                if (info == null) {

                                    saveToChatForumInfoDb(entity, "1");
                                    displayData();
                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    delChatForumInfofromadapter(info);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (info == null) {

                                saveToChatForumInfoDb(entity, "1");
                                displayData();
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                delChatForumInfofromadapter(info);
                            }

                        }

                    });

        }

        @Override
        public void flushChatImg() {
            // ContactListActivity.base64string must be set, otherwise a toast ends the call.
            if (ContactListActivity.base64string == null) {
                Toast.makeText(getActivity(), R.string.send_pic_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // 发送图片
            final String fileName = "images.jpeg";
            // For this conversation the JPEG is decoded, written out with writeSD and sent through
            // the normal image path, so it appears in the list; for another conversation
            // doneSendPic1 only uploads it.
            if (to.equals(ContactListActivity.docId_wp)) {
                byte[] jpeg = Base64.decode(ContactListActivity.base64string, Base64.DEFAULT);
                useCommmentBase64(ContactListActivity.base64string, AndroidMethod.writeSD(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
            } else {
                CommentRequest commentresuest1 = new CommentRequest();
                commentresuest1.setImageData(ContactListActivity.base64string);// 图片base64
                doneSendPic1(ContactListActivity.docId_wp, fileName, commentresuest1);
            }
        }

        @Override
        public void flushChatMap(SendEntity entity) {
            if (ContactListActivity.base64string == null) {
                Toast.makeText(getActivity(), R.string.send_pic_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // 发送地图
            final String fileName = "images.jpeg";
            final CommentRequest commentresuest = new CommentRequest();
            commentresuest.setImageData(ContactListActivity.base64string);
            // For this conversation img_location becomes the path writeSD returns and the normal
            // map path runs with the forwarded base64; for another, doneSendPicMap1 uploads it
            // with no local item.
            if (to.equals(ContactListActivity.docId_wp)) {
                byte[] jpeg = Base64.decode(ContactListActivity.base64string, Base64.DEFAULT);
                entity.setImg_location(AndroidMethod.writeSD(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
                useCommmentBase64Map(ContactListActivity.base64string, entity);
            } else {
                doneSendPicMap1(ContactListActivity.docId_wp, fileName,
                        commentresuest, entity);
            }
        }

        /**
         * 获取本地最大 id 之后的聊天记录
         */
        protected void doneGetForumCommendInterface(String dbmaxid) {
            // Asks loadMoreComment for the rows after dbmaxid in this conversation;
            // donechatforumcomment calls it when the server reports a higher id than the newest
            // stored one.
            ChatMinRequest request = new ChatMinRequest();
            request.setMaxId(dbmaxid);
            request.setDocId(to);
            activity.getRestService().loadMoreComment(activity.getSessionId(),
                    request, new ChatActivity$PlaceholderFragment$24(this));
        }


        /**
         * 发送聊天信息 doneSendMsg
         */
        protected void doneSendMsg(final String to, final ChatForumInfo info) {
            // Text send through addComment, with content and maxId passed as arguments; the
            // callbacks read the entity field at completion time. On a first-send success the
            // input is cleared and the keyed store is cleared with the parameter to.
            activity.getRestService().addComment(activity.getSessionId(),
                    content, to, maxId, new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0, Response arg1) {
                            if (arg0 != null) {

                                String errorCode = arg0.getErrorCode();

                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            saveToChatNewListInfoDb(entity, "1",
                                                    "", "");

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);

                                            mEditTextContent.setText("");// 清除编辑器
                                            displayData();
                                            pf.clear(to);
                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "1");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();

                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }

                                }
                            } else {
                                if (info == null) {

                                    saveToChatForumInfoDb(entity, "1");
                                    displayData();
                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    delChatForumInfofromadapter(info);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError arg0) {

                            if (info == null) {

                                saveToChatForumInfoDb(entity, "1");
                                displayData();
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                delChatForumInfofromadapter(info);
                            }
                        }

                    });

        }

        /**
         * Posts content to another conversation through addCommentOne and, on success, refreshes
         * this one 1000 ms later; nothing is shown or stored locally, and failures only show a
         * toast.
         */
        protected void doneSendMsgNew1(String to) {
            AddCommentOneRequest request = new AddCommentOneRequest();
            request.setCrmk(content);
            activity.getRestService().addCommentOne(
                    activity.getSessionId(), to, request,
                    new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {

                                        // 延时刷新聊天内容
                                        myHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                refreshChatsArray();
                                            }
                                        }, 1000);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                R.string.send_failure,
                                                Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {

                            Toast.makeText(getActivity(), R.string.socket_timeout,
                                    Toast.LENGTH_SHORT).show();

                        }

                    });

        }

        /**
         * fragment中重新加载数据
         */
        public void loadData(final int type) {
            // The rows are read and added on myHandler's thread, before LOAD_DATA_FINISH. myHandler
            // was created on the thread that built the fragment, so both run on that thread's looper.
            new Thread() {
                public void run() {
                    // 刷新数据库数据
                    myHandler.post(new Runnable() {
                        public void run() {
                            // selectDbByDocIdNum appends to the adapter without clearing it first.
                            selectDbByDocIdNum(type);
                        }
                    });
                    // 更新UI 消息
                    Message message = Message.obtain();
                    // Sent after the post above, so on the same looper the database read runs
                    // before this message is handled.
                    message.what = LOAD_DATA_FINISH;
                    myHandler.sendMessage(message);
                }
            }.start();

        }

        /**
         * 语音 chuliVoice
         */
        protected void chuliVoice(String voicePath, String voiceName,
                                  String timeInstatance) {
            // Reads the whole mp3 into memory, base64-encodes it with Base64Coder.encodeLines and
            // hands it to useCommmentBase64Voice with the file name and duration; a missing file
            // prints the exception and nothing is sent.
            FileInputStream fis1;
            try {
                fis1 = new FileInputStream(voicePath);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                try {
                    // read returns -1 at end of file; a read error is printed and the bytes
                    // gathered so far are still encoded and sent.
                    while ((count = fis1.read(buffer)) >= 0) {
                        baos.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    fis1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadBuffer = new String(
                        Base64Coder.encodeLines(baos.toByteArray()));
                useCommmentBase64Voice(uploadBuffer, voiceName, timeInstatance);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        /**
         * Asks the server for the messages before the oldest one stored; the pull-down handler
         * calls it once every stored row is shown.
         */
        final void loadOlderFromServer() {
            loadMoreCommentData();
        }

        /**
         * 加载更多
         */
        protected void loadMoreCommentData() {
            // minId is looked up once; each page that comes back moves it to that page's last id.
            String session_id;
            // The request carries only DocId and MinId; MinId is null when the conversation has no
            // rows with a server id, and the request is sent anyway.
            ChatMinRequest chatminrequest = new ChatMinRequest();
            chatminrequest.setDocId(to);
            if (minId == null) {
                minId = getMinChatId();
            }

            chatminrequest.setMinId(minId);
            session_id = activity.getSessionId();
            activity.getRestService().loadMoreComment(session_id,
                    chatminrequest, new ChatActivity$PlaceholderFragment$28(this));

        }

        /**
         * 根据 页数显示数据
         */
        protected void selectDbByDocIdNum(int num) {
            // Reads the num × 20 newest rows, e.g. num 3 gives 60, sorts them and appends them to
            // the adapter; any error leaves the adapter unchanged.
            try {
                QueryBuilder<ChatForumInfo, Integer> builder = chatForumInfoDao
                        .queryBuilder();
                builder.orderBy("dateTime", false).limit(num * 20).where()
                        .eq("docId", to);
                chatForumsNum = builder.query();
                Collections.sort(chatForumsNum, comparator);
                adapter.addAll(chatForumsNum);

            } catch (Exception e) {
            }

        }

        /**
         * Reads the newest 20, sorts them, publishes the list as CommonField.list_chatInfo and
         * appends it to the adapter; its caller doneSuccessResponse clears the adapter first. A
         * null query result makes Collections.sort throw.
         */
        final List<ChatForumInfo> selectOrderByDb() {
            List<ChatForumInfo> infos = queryDataFromTable();
            Collections.sort(infos, comparator);
            CommonField.list_chatInfo = infos;
            adapter.addAll(infos);
            return infos;

        }

        /**
         * 发送语音到接口
         */
        private void useCommmentBase64Voice(String str, String voiceName,
                                            String timeInstatance) {
            // Voice send. The entity has mime "audio/mpeg", duration "1", the mp3 path as file and
            // message, and the recorded ms as timeInstance. Offline, a conversation-list row with
            // flag "3" and an unsent chat row are written and the list is redrawn from the table;
            // online, the base64 and duration go to sendVoiceInterfaceNew.
            boolean is_net = AndroidMethod.isNetworkConnected(getActivity());
            final String sessionId = activity.getSessionId();
            final String fileName = voiceName;

            entity = new ChatForumInfo();
            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("audio/mpeg");
            entity.setUserid(activity.getId_user());
            entity.setDuration("1");
            entity.setFile(Environment.getExternalStorageDirectory()
                    + "/" + voiceName);// 语音地址
            entity.setTimeInstance(timeInstatance);

            if (is_net) {
                entity.setProgress_type("1");
            } else {
                entity.setIsSended("0");
            }

            // Added to the shared list before any request, so the item shows at once; the adapter
            // is refilled from that list and scrolled to the end.
            CommonField.list_chatInfo.add(entity);
            adapter.clear();
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);

            // The entity is already in the list, so message and fileName set now also apply to the
            // item on screen at its next draw.
            entity.setMessage(Environment.getExternalStorageDirectory()
                    + "/" + voiceName);
            entity.setFileName(fileName);
            // Offline, the toast is wrapped in try because getString and getActivity need the
            // fragment to be attached.
            if (!is_net) {// 没网情况
                saveToChatNewListInfoDb(entity, "3", "", "");
                try {
                    Toast.makeText(getActivity(),
                            getString(R.string.no_network_send_failure),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommonField.chatNewFrangment != null) {
                    CommonField.chatNewFrangment.reloadBuddyList1();
                }
                saveToChatForumInfoDb(entity, "3");
                displayData();

            } else {

                // The duration field carries the recorded length in ms, e.g. "5000".
                final AddCommentOneBase64Request commentresuest = new AddCommentOneBase64Request();
                commentresuest.setImageData(str);// base64
                commentresuest.setDuration(timeInstatance);// 语音时长
                sendVoiceInterfaceNew(sessionId, fileName, commentresuest, null);

            }

        }

        /**
         * Uploads a voice message through addCommenBase64One and resets the paging count. Outcomes
         * follow doneSendPicMap with flag "3"; on a first-send success the conversation-list row
         * gets fileName, and its duration is the completion time in ms from new Date().
         */
        private void sendVoiceInterfaceNew(final String sessionId,
                                           final String fileName,
                                           final AddCommentOneBase64Request commentresuest,
                                           final ChatForumInfo info) {
            num = 2;
            activity.getRestService().addCommenBase64One(
                    activity.getSessionId(), to, fileName,
                    commentresuest, new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            Date d = new Date();
                            String timeInstatance = d.getTime() + "";
                            if (arg0 != null) {

                                String errorCode = arg0.getErrorCode();

                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            saveToChatNewListInfoDb(entity, "3",
                                                    fileName, timeInstatance);

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);

                                            displayData();

                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "3");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();

                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }
                                }

                            } else {
                                if (info == null) {

                                    saveToChatForumInfoDb(entity, "3");
                                    displayData();
                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    delChatForumInfofromadapter(info);
                                }

                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (info == null) {

                                saveToChatForumInfoDb(entity, "3");
                                displayData();
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                delChatForumInfofromadapter(info);
                            }

                        }
                    });

        }

        /**
         * Uploads a voice message through uploadComment with a CommentRequest and maxId; the
         * outcome rules match sendVoiceInterfaceNew.
         */
        private void sendVoiceInterface(final String sessionId,
                                        final String fileName,
                                        final CommentRequest commentresuest, final ChatForumInfo info) {
            num = 2;
            activity.getRestService()
                    .uploadComment(
                            sessionId,
                            to,
                            fileName,
                            maxId,
                            commentresuest,
                            new Callback<CommentResponse>() {

                                @Override
                                public void success(CommentResponse arg0, Response arg1) {
                                    Date d = new Date();
                                    String timeInstatance = d.getTime()
                                            + "";
                                    if (arg0 != null) {

                                        String errorCode = arg0.getErrorCode();

                                        if (errorCode != null) {
                                            if (errorCode.equals("0")) {
                                                if (info == null) {
                                                    saveToChatNewListInfoDb(
                                                            entity, "3",
                                                            fileName,
                                                            timeInstatance);

                                                    compareToDoneDb(arg0.getOther().getChatList(), chatForums);

                                                    displayData();

                                                    // 刷新聊天头
                                                    if (CommonField.chatNewFrangment != null) {
                                                        CommonField.chatNewFrangment.reloadBuddyList1();
                                                    }
                                                } else {
                                                    delChatForumInfo(info);
                                                }
                                            } else {
                                                if (info == null) {
                                                    saveToChatForumInfoDb(entity,
                                                            "3");

                                                    displayData();

                                                    Toast.makeText(
                                                            getActivity(),
                                                            R.string.send_failure,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    delChatForumInfofromadapter(info);
                                                }
                                            }
                                        }

                                    } else {
                                        if (info == null) {

                                            saveToChatForumInfoDb(entity, "3");
                                            displayData();
                                            Toast.makeText(getActivity(), R.string.socket_timeout,
                                                    Toast.LENGTH_SHORT).show();

                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }

                                }

                                @Override
                                public void failure(RetrofitError arg0) {
                                    if (info == null) {
                                        saveToChatForumInfoDb(entity, "3");

                                        displayData();
                                        Toast.makeText(getActivity(), R.string.socket_timeout,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        delChatForumInfofromadapter(info);
                                    }

                                }

                            });
        }

        /**
         * Message 11 (from $27 after a pull-down) pages in older rows; message 10 ends a load-more.
         */
        Handler myHandler = new ChatActivity$PlaceholderFragment$3(this);

        /**
         * Rebuilds the list from the 20 newest stored rows and scrolls to the end; an empty or
         * null result leaves the current items, a provisional one included, untouched.
         */
        final void displayData() {
            List<ChatForumInfo> chatForums_font = queryDataFromTable();
            if (chatForums_font != null) {
                if (chatForums_font.size() > 0) {
                    adapter.clear();
                    Collections.sort(chatForums_font, comparator);
                    adapter.addAll(chatForums_font);
                    listView.setSelection(chatForums_font.size() - 1);
                }
            }

        }

        /**
         * 保存到 ChatForumInfodb
         */
        protected void saveToChatForumInfoDb(ChatForumInfo entity, String flag) {
            // Writes a new row, with no server id, for a message the server has not taken. docId is
            // always this fragment's to, whatever conversation the message went to.
            // The fully qualified chatforum DataBaseHelper is used here; the unqualified
            // DataBaseHelper in this file is the imported chatnew.db one.
            Dao<ChatForumInfo, Integer> dao;
            try {
                dao = com.jalridor.hmsh.chatforum.db.DataBaseHelper
                        .getDatabaseHelper(getActivity()).getStudentDao();
                ChatForumInfo chatForumInfo = new ChatForumInfo();
                chatForumInfo.setFlag(flag);// 1为文字，2为图片，3为语音，4为地图
                chatForumInfo.setMessage(entity.getMessage());
                chatForumInfo.setDateTime(entity.getDateTime());
                // The sender name goes into viewUserName, the field updateChatnewinfo later reads
                // for the conversation list.
                chatForumInfo.setViewUserName(entity.getUsername());// 发言人
                chatForumInfo.setUserid(entity.getUserid());
                chatForumInfo.setDocId(to);// 消息ID
                chatForumInfo.setMime(entity.getMime());// 消息MIME
                chatForumInfo.setDuration(entity.getDuration());

                chatForumInfo.setTimeInstance(entity.getTimeInstance());
                chatForumInfo.setFileName(entity.getFileName());// 文件名
                chatForumInfo.setFile(entity.getFile());
                chatForumInfo.setIntzoom(entity.getIntzoom());
                chatForumInfo.setLongitude(entity.getLongitude());
                chatForumInfo.setLatitude(entity.getLatitude());
                // The id is null for first sends, which makes comparator order these rows by
                // dateTime and keeps getMaxChatId and getMinChatId from picking them.
                chatForumInfo.setId(entity.getId());
                chatForumInfo.setIsSended("0");
                dao.create(chatForumInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        /**
         * 保存到聊天列表 ChatNewListInfo
         */
        protected void saveToChatNewListInfoDb(ChatForumInfo entity,
                                               String flag, String voiceName, String timeInstatance) {
            // Adds one conversation-list row built by doneChatForumInfoToChatNewListInfo; any
            // exception is dropped.
            Dao<ChatNewListInfo, Integer> dao;
            try {

                dao = DataBaseHelper
                        .getDatabaseHelper(getActivity()).getStudentDao();
                ChatNewListInfo chatNewListInfo = doneChatForumInfoToChatNewListInfo(
                        entity, flag, voiceName, timeInstatance);// 针对话题聊天用户保存对象

                dao.create(chatNewListInfo);

            } catch (Exception e) {

            }

        }

        /**
         * The flag picks the preview: "1" gives username, ":" and the text; "2", "3" and "4" give
         * username, ":" and a bracketed image, voice or map label; any other flag leaves the
         * preview unset. Sends set username to "", so a text "hi" is previewed as ":hi".
         */
        private ChatNewListInfo doneChatForumInfoToChatNewListInfo(
                ChatForumInfo entity, String flag, String voiceName,
                String timeInstatance) {
            ChatNewListInfo chatNewListInfo = new ChatNewListInfo();
            chatNewListInfo.setDocId(to);// 重点
            chatNewListInfo.setAppid(appid);
            chatNewListInfo.setIcon(icon);// 好友头像
            chatNewListInfo.setApp_icon(icon);
            chatNewListInfo.setSubject(actionbar_name);// 好友名称
            chatNewListInfo.setAppname(actionbar_name);// 好友名称
            chatNewListInfo.setLastChatTime(entity.getDateTime());// 最后聊天时间

            if (flag.equals("1")) {
                // 发送文字
                chatNewListInfo.setLastChatMessage(entity.getUsername() + ":"
                        + entity.getMessage());// 文字
            } else if (flag.equals("2")) {
                // 发送图片
                chatNewListInfo.setLastChatMessage(entity.getUsername() + ":[" +
                        getString(R.string.image) + "]");// 图片
            } else if (flag.equals("3")) {
                // 发送语音
                chatNewListInfo.setLastChatMessage(entity.getUsername() + ":[" +
                        getString(R.string.voice) + "]");// 语音
            } else if (flag.equals("4")) {
                // 发送地址
                chatNewListInfo.setLastChatMessage(entity.getUsername() + ":[" +
                        getString(R.string.map) + "]");// 地图
            }

            chatNewListInfo.setId_user(entity.getUserid());
            chatNewListInfo.setChat_username(entity.getUsername());
            chatNewListInfo.setLogin_userid(entity.getUserid());
            // isSended "0" marks a local, not-yet-accepted entry; delChatForumInfo and delTwoDb
            // match on it, while updateChatnewinfo updates only rows with "1".
            chatNewListInfo.setIsSended("0");// 重点

            chatNewListInfo.setFlag(flag);// 文字标示
            chatNewListInfo.setVoiceName(voiceName);// 语音文件
            chatNewListInfo.setDuration(timeInstatance);// voice时长

            return chatNewListInfo;
        }

        /**
         * Static setter, so the listener applies to every fragment instance, current and future.
         */
        public static void setOnRefreshChatOverListener(
                OnRefreshChatOverListener l) {
            mOnRefreshChatOverListener = l;
        }

        private void updateDisplay(double signalEMA) {

            // Truncates the amplitude to int and maps two values per level: 0 and 1 give amp1, 2
            // and 3 amp2, up to 10 and 11 for amp6; 12 or more, or a negative value, gives amp7.
            // E.g. 5.8 becomes 5 and shows amp3.
            switch ((int) signalEMA) {
                case 0:
                case 1:
                    volume.setImageResource(R.drawable.amp1);
                    break;
                case 2:
                case 3:
                    volume.setImageResource(R.drawable.amp2);

                    break;
                case 4:
                case 5:
                    volume.setImageResource(R.drawable.amp3);
                    break;
                case 6:
                case 7:
                    volume.setImageResource(R.drawable.amp4);
                    break;
                case 8:
                case 9:
                    volume.setImageResource(R.drawable.amp5);
                    break;
                case 10:
                case 11:
                    volume.setImageResource(R.drawable.amp6);
                    break;
                default:
                    volume.setImageResource(R.drawable.amp7);
                    break;
            }
        }

        private Runnable mSleepTask = new Runnable() {
            public void run() {

                stop();

            }
        };
        /**
         * Reposts itself every 300 ms until stop() removes it, updating the volume image from
         * mSensor's amplitude on each run.
         */
        Runnable mPollTask = new Runnable() {
            public void run() {

                double amp = mSensor.getAmplitude();
                updateDisplay(amp);
                mHandler.postDelayed(mPollTask, 300);

            }
        };

        /**
         * Creates util only when it is null, with .raw and .mp3 paths in the storage root named
         * after the press time; from the second recording on, cleanFile(3) runs first. Amplitude
         * polling begins 300 ms after recording starts.
         */
        final void start(String name) {
            if (util == null) {
                util = new AudioRecorder2Mp3Util(
                        null,
                        Environment.getExternalStorageDirectory() + "/"
                                + name + ".raw",
                        Environment.getExternalStorageDirectory() + "/"
                                + name + ".mp3");
            }
            if (canClean) {
                util.cleanFile(3);
            }
            // 开始录音
            util.startRecording();
            // Set after the first recording, so the clean step is skipped for the very first one.
            canClean = true;
            mHandler.postDelayed(mPollTask, 300);
        }

        /**
         * Needs util non-null. Both tasks are removed, util is finished, cleaned with cleanFile(1)
         * and closed, then set to null, so the next start() builds a new recorder for the new
         * name.
         */
        final void stop() {
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
            util.stopRecordingAndConvertFile();
            util.cleanFile(1);
            util.close();
            // Clearing util is what lets start() create a new recorder with the next press's file
            // names.
            util = null;
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }

        /**
         * Gallery path: decodes picPath through AndroidMethod.getimage, rotates it by
         * readPictureDegree, writes it out with writeSD, then reads that file back, base64-encodes
         * it and sends it with useCommmentBase64. The stream is closed in finally, and read errors
         * are printed.
         */
        protected void getImageString() {
            FileInputStream fis1 = null;
            try {
                if (picPath != null) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath();
                    Bitmap bit = AndroidMethod.getimage(picPath);
                    // The rotation uses the angle read from the original file, so the written copy
                    // is upright before upload.
                    int degree = AndroidMethod.readPictureDegree(picPath);
                    bit = AndroidMethod.rotaingImageView(degree, bit);
                    String sdPicPath = AndroidMethod
                            .writeSD(bit);
                    AndroidMethod.clearBmpMemory(bit);

                    fis1 = new FileInputStream(sdPicPath);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = fis1.read(buffer)) >= 0) {
                        baos.write(buffer, 0, count);
                    }
                    uploadBuffer = new String(
                            Base64Coder.encodeLines(baos.toByteArray()));
                    useCommmentBase64(uploadBuffer, sdPicPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis1 != null) {
                    try {
                        fis1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Image send: message holds the local file path, so the list can show the picture before
         * upload. Offline, a conversation-list row with flag "2" and an unsent chat row are
         * written and the list is redrawn; online, doneSendPicNew uploads the base64. The emoji
         * panels are closed in both cases.
         */
        private void useCommmentBase64(String str, String sdPicPathCamera) {
            boolean is_net = AndroidMethod.isNetworkConnected(getActivity());
            num = 2;
            final String sessionId = activity.getSessionId();
            final String fileName = "images.jpeg";
            entity = new ChatForumInfo();

            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("image/jpeg");// 照片
            entity.setFileName(fileName);
            entity.setUserid(activity.getId_user());
            entity.setMessage(sdPicPathCamera);// 图片地址

            if (is_net) {
                entity.setProgress_type("1");
            } else {
                entity.setIsSended("0");
            }

            CommonField.list_chatInfo.add(entity);
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
            }
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);

            // Offline, the toast is wrapped in try because getString needs the fragment to be
            // attached.
            if (!is_net) {// 没网情况
                saveToChatNewListInfoDb(entity, "2", "", "");
                try {
                    Toast.makeText(getActivity(),
                            getString(R.string.no_network_send_failure),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommonField.chatNewFrangment != null) {
                    CommonField.chatNewFrangment.reloadBuddyList1();
                }
                saveToChatForumInfoDb(entity, "2");
                displayData();
            } else {
                AddCommentOneBase64Request commentresuest = new AddCommentOneBase64Request();
                commentresuest.setImageData(str);// 图片
                doneSendPicNew(to, fileName, commentresuest, null);

            }
            // 表情按钮显示
            biaoqingBtn1.setVisibility(View.VISIBLE);
            biaoqingfocuseBtn1.setVisibility(View.GONE);
            // 表情
            viewPager1.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            page_select.setVisibility(View.GONE);

        }

        /**
         * Uploads an image through addCommenBase64One; the outcome rules follow doneSendPicMap
         * with flag "2", and the callbacks read the entity field at completion time.
         */
        private void doneSendPicNew(String to, final String fileName,
                                    final AddCommentOneBase64Request commentresuest,
                                    final ChatForumInfo info) {
            activity.getRestService().addCommenBase64One(
                    activity.getSessionId(), to, fileName,
                    commentresuest, new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            saveToChatNewListInfoDb(entity, "2",
                                                    "", "");

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);
                                            displayData();

                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "2");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }

                                }
                            } else {
                                if (info == null) {
                                    saveToChatForumInfoDb(entity, "2");
                                    displayData();

                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    delChatForumInfofromadapter(info);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (info == null) {

                                saveToChatForumInfoDb(entity, "2");

                                displayData();

                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                delChatForumInfofromadapter(info);
                            }

                        }

                    });

        }

        /**
         * Uploads an image through uploadComment with maxId and the same outcome rules as
         * doneSendPicNew.
         */
        private void doneSendPic(String to, final String fileName,
                                 final CommentRequest commentresuest, final ChatForumInfo info) {
            activity.getRestService().uploadComment(
                    activity.getSessionId(), to, fileName, maxId,
                    commentresuest, new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {

                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {
                                        if (info == null) {
                                            saveToChatNewListInfoDb(entity, "2",
                                                    "", "");

                                            compareToDoneDb(arg0.getOther().getChatList(), chatForums);

                                            displayData();

                                            // 刷新聊天头
                                            if (CommonField.chatNewFrangment != null) {
                                                CommonField.chatNewFrangment.reloadBuddyList1();
                                            }
                                        } else {
                                            delChatForumInfo(info);
                                        }
                                    } else {
                                        if (info == null) {
                                            saveToChatForumInfoDb(entity, "2");
                                            displayData();
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.send_failure,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            delChatForumInfofromadapter(info);
                                        }
                                    }

                                }
                            } else {
                                if (info == null) {
                                    saveToChatForumInfoDb(entity, "2");
                                    displayData();
                                    Toast.makeText(getActivity(), R.string.socket_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    delChatForumInfofromadapter(info);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            if (info == null) {

                                saveToChatForumInfoDb(entity, "2");
                                displayData();
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                delChatForumInfofromadapter(info);
                            }

                        }

                    });
        }

        /**
         * Uploads an image forwarded to another conversation; success refreshes this conversation
         * after 1000 ms, and nothing is shown or stored locally.
         */
        private void doneSendPic1(String to, final String fileName,
                                  final CommentRequest commentresuest) {
            activity.getRestService().uploadComment(
                    activity.getSessionId(), to, fileName, commentresuest,
                    new Callback<CommentResponse>() {

                        @Override
                        public void success(CommentResponse arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                String errorCode = arg0.getErrorCode();
                                if (errorCode != null) {
                                    if (errorCode.equals("0")) {

                                        // 延时刷新聊天内容
                                        myHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                refreshChatsArray();
                                            }
                                        }, 1000);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                R.string.send_failure,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.socket_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {

                            Toast.makeText(getActivity(), R.string.socket_timeout,
                                    Toast.LENGTH_SHORT).show();

                        }

                    });

        }

        /**
         * Swaps the send button and the emoji toggle: any text, even spaces, shows send (the click
         * handler then ignores whitespace-only input), and empty text shows the emoji toggle.
         */
        private TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // 有内容时显示发送按钮，否则显示表情按钮
                if (s.length() <= 0) {
                    mBtnSend.setVisibility(View.GONE);
                    biaoqingBtn1.setVisibility(View.VISIBLE);
                    biaoqingfocuseBtn1.setVisibility(View.GONE);
                } else {
                    biaoqingBtn1.setVisibility(View.GONE);
                    biaoqingfocuseBtn1.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        protected void loginInterface() {

            // Calls the logout endpoint with an MD5Entity filled by AndroidMethod.doneMd5 from the
            // session.
            MD5Entity request = new MD5Entity();
            AndroidMethod.doneMd5(activity.getSession(), request);
            activity.getRestService().logout(
                    activity.getSessionId(), request,
                    new Callback<LogoutResponse>() {

                        @Override
                        public void success(LogoutResponse arg0,
                                            Response response) {

                            // Code "0" with a session: clears the draft for to, logs out,
                            // broadcasts the stop action, shows the server's message and finishes
                            // every screen. "97" and "1" do the same with a not-logged-in toast;
                            // any other code is shown as text.
                            String errorCode = arg0.getErrorCode();
                            SessionManager session = activity.getSession();
                            if (errorCode != null) {

                                if (errorCode.equals("0")) {
                                    final String errorMsg = arg0.getErrorMsg();
                                    if (session != null) {
                                        pf.clear(to);

                                        session.logoutUser();// 删除session存储信息

                                        // 停止后台服务
                                        sendStopServiceBroadcast();
                                        Toast.makeText(getActivity(), errorMsg,
                                                Toast.LENGTH_SHORT).show();
                                        if (CommonField.listActivity.size() > 0) {
                                            AndroidMethod.finish(
                                                    CommonField.listActivity);
                                        }
                                    }
                                } else {
                                    if (errorCode.equals("97")) {
                                        session.logoutUser();
                                        // 停止后台服务
                                        sendStopServiceBroadcast();
                                        if (CommonField.listActivity.size() > 0) {
                                            AndroidMethod.finish(
                                                    CommonField.listActivity);
                                        }
                                        Toast.makeText(getActivity(),
                                                R.string.msg_not_logged_xmpp,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (errorCode.equals("1")) {
                                        session.logoutUser();
                                        // 停止后台服务
                                        sendStopServiceBroadcast();
                                        if (CommonField.listActivity.size() > 0) {
                                            AndroidMethod.finish(
                                                    CommonField.listActivity);
                                        }
                                        Toast.makeText(getActivity(),
                                                R.string.msg_not_logged,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), errorCode,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            Toast.makeText(getActivity(),
                                    R.string.msg_login_failing,
                                    Toast.LENGTH_SHORT).show();

                        }
                    });

        }

        /**
         * Sends a broadcast with action "com.stopservice" and no extras.
         */
        protected void sendStopServiceBroadcast() {
            Intent intent = new Intent();
            intent.setAction("com.stopservice");
            getActivity().sendBroadcast(intent);
        }

        /**
         * Used after a resend succeeds: deletes the old unsent row, reloads through selectDbDone
         * (which also starts a server refresh), deletes the matching unsent conversation-list
         * rows, and for non-text rows deletes the local file named by the row's message.
         */
        public void delChatForumInfo(ChatForumInfo info) {
            try {
                Dao<ChatNewListInfo, Integer> dao = DataBaseHelper
                        .getDatabaseHelper(getActivity()).getStudentDao();
                chatForumInfoDao.delete(info);
                adapter.clear();
                selectDbDone();
                QueryBuilder<ChatNewListInfo, Integer> builder = dao.queryBuilder();
                // Matching list rows need the same docId, isSended "0", flag, appid and a
                // lastChatTime equal to the row's dateTime, the time
                // doneChatForumInfoToChatNewListInfo stored for it.
                builder.where().eq("docId", info.getDocId()).and().eq("isSended", "0").and()
                        .eq("flag", info.getFlag()).and().eq("lastChatTime", info.getDateTime())
                        .and().eq("appid", appid);
                List<ChatNewListInfo> students = builder.query();
                dao.delete(students);
                CommonField.chatNewFrangment.reloadBuddyList1();
                String flag = info.getFlag();
                String sdUrl = info.getMessage();
                // 非文字消息同时删除本地文件
                if (flag != null && !flag.equals("1")) {
                    // For image and voice rows, message holds the local file path, which is
                    // deleted together with the row.
                    File f = new File(sdUrl);
                    f.delete();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Used when a resend fails: deletes the old row, redraws without a server call, records a
         * "D" delete for the row and, when online, sends the pending delete records to the server.
         */
        public void delChatForumInfofromadapter(ChatForumInfo info) {
            try {
                chatForumInfoDao.delete(info);
                adapter.clear();
                selectDbDonefromxmpp();
                CommonField.chatNewFrangment.reloadBuddyList1();
                insertChatDel(info);
                // Reads every stored delete record, of all conversations, not only this one.
                List<Wfforumnoteuseraction> list = chatDeleteDao.queryForAll();
                if (list != null && list.size() > 0
                        && AndroidMethod.isNetworkConnected(getActivity())) {
                    doneDelInterface(list);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * 把本地删除记录同步到服务器
         */
        private void doneDelInterface(final List<Wfforumnoteuseraction> list) {
            // Maps each record to a ChatDelete (docId, note id, enter date, action type) and posts
            // them all in one request; only error code "0" removes exactly those records locally,
            // so unsynced records go out again with the next delete.
            ForumnoteActionRequest request = new ForumnoteActionRequest();
            List<ForumnoteActionRequest.ChatDelete> items = new ArrayList<ForumnoteActionRequest.ChatDelete>();
            for (Wfforumnoteuseraction item : list) {
                String wfformdocid = item.getWfforumdocid();
                String forumnoteid = item.getForumnoteid();
                String enterdate = item.getEnterdate();
                String actiontype = item.getActiontype();
                ForumnoteActionRequest.ChatDelete chatdel = new ForumnoteActionRequest.ChatDelete();
                chatdel.setWfformdocid(wfformdocid);
                chatdel.setForumnoteid(forumnoteid);
                chatdel.setAppenterdate(enterdate);
                chatdel.setActiontype(actiontype);
                items.add(chatdel);
            }
            request.setItems(items);
            activity.getRestService().setForumnoteAction(activity.getSessionId(),
                    request, new Callback<ForumnoteActionResult>() {

                        @Override
                        public void success(ForumnoteActionResult arg0, Response arg1) {
                            if (arg0 != null && "0".equals(arg0.getErrorCode())) {
                                try {
                                    chatDeleteDao.delete(list);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                        }
                    });
        }

        /**
         * Public entry for sending a stored unsent row again; every exception from resetSend is
         * swallowed.
         */
        public void resetSendChatForumInfo(ChatForumInfo info) {
            try {
                resetSend(info);
            } catch (Exception e) {
            }
        }

        /**
         * Same deletion as delChatForumInfo without the reload, with SQLException passed to the
         * caller.
         */
        final void delTwoDb(ChatForumInfo info, Dao<ChatNewListInfo, Integer> dao) throws SQLException {
            chatForumInfoDao.delete(info);
            QueryBuilder<ChatNewListInfo, Integer> builder = dao.queryBuilder();
            builder.where().eq("docId", info.getDocId()).and().eq("isSended", "0").and()
                    .eq("flag", info.getFlag()).and().eq("lastChatTime", info.getDateTime())
                    .and().eq("appid", appid);
            List<ChatNewListInfo> students = builder.query();
            dao.delete(students);
            CommonField.chatNewFrangment.reloadBuddyList1();
            String flag = info.getFlag();
            String sdUrl = info.getMessage();
            if (flag != null && !flag.equals("1")) {
                File f = new File(sdUrl);
                f.delete();
            }
        }

        /**
         * 按消息类型重新发送
         */
        private void resetSend(ChatForumInfo info) {
            // Removes the row from CommonField.list_chatInfo by equals, then dispatches on its
            // flag. Each branch appends a fresh provisional entity and sends with info set, so
            // both outcomes delete the old row instead of saving a new one.
            String flag = info.getFlag();
            String docId = info.getDocId();
            content = info.getMessage();
            if (CommonField.list_chatInfo != null && CommonField.list_chatInfo.size() > 0) {
                CommonField.list_chatInfo.remove(info);
            }
            if (flag.equals("1")) {
                resetSendMsg(info);
                doneSendMsgNew(docId, info);
            } else if (flag.equals("2")) {
                // Image resend: the stored message is the local path, which changBase64 turns into
                // the upload payload.
                String fileName = "images.jpeg";
                String str = AndroidMethod.changBase64(content);
                AddCommentOneBase64Request commentresuest = new AddCommentOneBase64Request();
                commentresuest.setImageData(str);
                resetSendPic(fileName, content);
                doneSendPicNew(docId, fileName, commentresuest, info);
            } else if (flag.equals("3")) {
                // Voice resend: the stored message is the mp3 path and timeInstance the recorded
                // length, both sent again.
                String session_id = activity.getSessionId();
                String fileName = info.getFileName();
                String str = AndroidMethod.changBase64(info.getMessage());
                resetSendVoice(fileName);
                AddCommentOneBase64Request commentresuest = new AddCommentOneBase64Request();
                commentresuest.setImageData(str);
                commentresuest.setDuration(info.getTimeInstance());
                sendVoiceInterfaceNew(session_id, fileName, commentresuest, info);
            } else if (flag.equals("4")) {
                // Map resend: the snapshot comes from file; the address, zoom and coordinates are
                // rebuilt into a SendEntity.
                String fileName = "images.jpeg";
                String str = AndroidMethod.changBase64(info.getFile());
                CommentRequest commentresuest = new CommentRequest();
                commentresuest.setImageData(str);
                resetSendMap(fileName, content, info.getFile());
                SendEntity sendEntity = new SendEntity();
                sendEntity.setAddress(info.getMessage());
                // intzoom must be numeric text: Float.parseFloat throws on null or other text,
                // which resetSendChatForumInfo drops; "15.0" gives 15.0f.
                sendEntity.setZoom(Float.parseFloat(info.getIntzoom()));
                // Rebuilds xy as "longitude latitude", the same format useCommmentBase64Map splits
                // on a space.
                sendEntity.setXy(info.getLongitude() + " " + info.getLatitude());
                doneSendPicMap(docId, fileName, commentresuest, info, sendEntity);
            }
        }

        /**
         * Provisional map entity for a resend: the same fields as a first send apart from zoom and
         * coordinates, with progress_type "1".
         */
        private void resetSendMap(String fileName, String str, String imagesdUrl) {
            entity = new ChatForumInfo();
            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("application/mysqlgeo");
            entity.setFileName(fileName);
            entity.setUserid(activity.getId_user());
            entity.setMessage(str);
            entity.setFile(imagesdUrl);
            entity.setProgress_type("1");
            CommonField.list_chatInfo.add(entity);
            if (adapter != null && adapter.getCount() > 0) {
                adapter.clear();
            }
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);
        }

        /**
         * Provisional voice entity for a resend; the file path is built from fileName in the
         * storage root, while message and timeInstance are left unset.
         */
        private void resetSendVoice(String fileName) {
            entity = new ChatForumInfo();
            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("audio/mpeg");
            entity.setUserid(activity.getId_user());
            entity.setDuration("1");
            entity.setFile(Environment.getExternalStorageDirectory() + "/" + fileName);
            entity.setProgress_type("1");
            CommonField.list_chatInfo.add(entity);
            adapter.clear();
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);
        }

        /**
         * Provisional image entity for a resend; the message is the local image path.
         */
        private void resetSendPic(String fileName, String str) {
            entity = new ChatForumInfo();
            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setMime("image/jpeg");
            entity.setFileName(fileName);
            entity.setUserid(activity.getId_user());
            entity.setMessage(str);
            entity.setProgress_type("1");
            CommonField.list_chatInfo.add(entity);
            if (adapter != null && adapter.getCount() > 0) {
                adapter.clear();
            }
            adapter.addAll(CommonField.list_chatInfo);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);
        }

        /**
         * Sets entity for the text send that follows. When CommonField.list_chatInfo is null, a
         * new local list is used, and the shared field stays null.
         */
        private void resetSendMsg(ChatForumInfo info) {
            entity = new ChatForumInfo();
            entity.setMessage(info.getMessage());
            entity.setDateTime(AndroidMethod.getCurrentTime());
            entity.setUsername("");
            entity.setUserid(activity.getId_user());
            entity.setProgress_type("1");
            List<ChatForumInfo> li;
            if (CommonField.list_chatInfo != null) {
                li = CommonField.list_chatInfo;
            } else {
                li = new ArrayList<ChatForumInfo>();
            }
            li.add(entity);
            adapter.clear();
            adapter.addAll(li);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount() - 1);
        }

        /**
         * 服务器上的记录比本地新时，拉取新的聊天记录
         */
        final void donechatforumcomment(String to, CommentResponse commentResponse) throws SQLException {
            // Takes the larger of the server's last received and last sent note ids, e.g. 120 and
            // 118 give 120, and compares it with the stored row first by the id column; a lower
            // stored id, e.g. 115, fetches the rows after it. No stored rows means nothing is
            // fetched; non-numeric ids throw NumberFormatException to the caller.
            int lastrec_forumnoteid = Integer.parseInt(commentResponse.getLastrec_forumnoteid());
            int lastsend_forumnoteid = Integer.parseInt(commentResponse.getLastsend_forumnoteid());
            if (lastrec_forumnoteid > lastsend_forumnoteid) {
                lastid = lastrec_forumnoteid;
            } else {
                lastid = lastsend_forumnoteid;
            }
            QueryBuilder<ChatForumInfo, Integer> builder = chatForumInfoDao.queryBuilder();
            builder.orderBy("id", false).limit(1).where().eq("docId", to);
            List<ChatForumInfo> students = builder.query();
            if (students != null && students.size() > 0) {
                String dbmaxid = students.get(0).getId();
                if (Integer.parseInt(dbmaxid) < lastid) {
                    doneGetForumCommendInterface(dbmaxid);
                }
            }
        }

        /**
         * Updates the first conversation-list row for to with isSended "1" from the list's first
         * item: its time, its viewUserName and a preview chosen by str ("text" gives the message,
         * "image" and "voice" fixed labels, any other value keeps the old preview). The list must
         * not be empty.
         */
        final void updateChatnewinfo(String to, List<ChatForumInfo> list, String str) throws SQLException {
            QueryBuilder<ChatNewListInfo, Integer> builder = chatnewDao.queryBuilder();
            builder.where().eq("docId", to).and().eq("isSended", "1");
            List<ChatNewListInfo> students = builder.query();
            if (students != null && students.size() > 0) {
                ChatNewListInfo info = students.get(0);
                info.setLastChatTime(list.get(0).getDateTime());
                if (str.equals("text")) {
                    info.setLastChatMessage(list.get(0).getMessage());
                } else if (str.equals("image")) {
                    info.setLastChatMessage("[图像]");
                } else if (str.equals("voice")) {
                    info.setLastChatMessage("[音频]");
                }
                info.setChat_username(list.get(0).getViewUserName());
                chatnewDao.update(info);
            }
        }

        /**
         * Only the tv_timeout view is handled, and it refreshes only when
         * AndroidMethod.wpserviceMethodFlag is 301; other values and views do nothing.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_timeout:
                    switch (AndroidMethod.wpserviceMethodFlag) {
                        case 301:
                            refreshChatsArray();
                            return;
                        default:
                            return;
                    }

                default:
                    break;
            }
        }

    }

    /**
     * 新消息广播接收器
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // Handles "com.getcomingchat": only a broadcast whose docId equals to, ignoring case,
        // stores its token, sets autodialog_flag to "1" so no dialog appears, and refreshes.
        // Broadcasts for other conversations are ignored, and any exception is printed and
        // dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                System.out.println("ChatActivity收到新消息");
                if (action.equals("com.getcomingchat")) {
                    String token = intent.getStringExtra("token");
                    String docId = intent.getStringExtra("docId");
                    String userid = intent.getStringExtra("userid");
                    String fromName = intent.getStringExtra("fromName");
                    String message = intent.getStringExtra("message");
                    System.out.println("token:" + token + "|docId:" + docId);
                    if (to.equalsIgnoreCase(docId)) {
                        ChatActivity.token = token;
                        to = docId;
                        ChatActivity.autodialog_flag = "1";
                        refreshChatView();
                    }
                }
            } catch (Exception err) {
                System.out.println("ChatActivity err: " + err.getMessage());
            }
        }
    };

    /**
     * Listens only for "com.getcomingchat"; onDestroy unregisters the receiver.
     */
    private void registBroadcast() {
        // Add some filters
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.getcomingchat");

        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from
        // being delivered; earlier versions register with the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(myReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private void unRegistBroadcast() {
        unregisterReceiver(myReceiver);
    }

    /**
     * With a fragment present, refreshes it and asks the listener to reload the buddy list.
     * Without one, a new fragment is added first; its commit is asynchronous, so the refresh call
     * runs before that fragment's onCreateView, and exceptions are printed and dropped.
     */
    private void refreshChatView() {
        try {
            if (placeholderFragment != null) {
                placeholderFragment.refreshChatsArray();

                if (PlaceholderFragment.mOnRefreshChatOverListener != null) {
                    PlaceholderFragment.mOnRefreshChatOverListener.reloadBuddyList();
                }

            } else {
                System.out.println("placeholderFragment is NULL");
                newPlaceholderFragment();
                placeholderFragment.refreshChatsArray();
                if (PlaceholderFragment.mOnRefreshChatOverListener != null) {
                    PlaceholderFragment.mOnRefreshChatOverListener.reloadBuddyList();
                }
            }
        } catch (Exception err) {
            System.out.println("newPlaceholderFragment 过程异常");
        }
    }
}
