/*
 * Shows the current user's friend requests in two tabs: requests to answer and requests the user
 * has sent. The activity reads the session details (Domain, SessionId, USERNAME, ICON, IdUser)
 * from SessionManager, builds a Retrofit service against the stored domain and adds
 * PlaceholderFragment, which does all the work. For the selected tab the fragment first renders
 * rows cached in a local ORMLite table, then, when the network is up, fetches the list from the
 * server, replaces that tab's cached rows and renders again. Answering a request calls the server,
 * deletes the matching local rows and reloads the tab. The static DAO and lists are shared by the
 * activity and the fragment.
 */
package com.jalridor.hmsh;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.bodyinfo.FriendVerifyActivity;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.chatnew.db.FriendsListInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.custom.CustomDialog;
import com.jalridor.hmsh.inter_face.SegmentViewListener;
import com.jalridor.hmsh.model.AnswerFriendRequest;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.ConfirmTaskResult;
import com.jalridor.hmsh.model.FriendRequestListRequest;
import com.jalridor.hmsh.model.FriendRequestListResult;
import com.jalridor.hmsh.model.FriendRequestListResult.Entity_msg;
import com.jalridor.hmsh.model.GetTaskRequest;
import com.jalridor.hmsh.model.GetTaskResult;
import com.jalridor.hmsh.model.SaveTaskRequest;
import com.jalridor.hmsh.model.SaveTaskResult;
import com.jalridor.hmsh.model.SubmitTaskRequest;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 好友列表请求Activity
 */
public class FriendsRequestActivity extends Activity {

    /**
     * Session values read once in onCreate; the fragment falls back to these when it was built
     * without them.
     */
    private String loginName;
    private String endpoint;
    private SessionManager session;
    private String sessionId;
    private String headIcon;
    private String id_user;
    /**
     * Retrofit service bound to the session's Domain endpoint; it is handed to the fragment, which
     * makes every server call.
     */
    private WPService restService;
    private View rootView;
    private PlaceholderFragment placeholderFragment;
    /**
     * Static DAO for the cached request table, set by the fragment in onCreateView before any
     * query runs.
     */
    public static Dao<FriendsListInfo, Integer> friendsInfoDao;
    /**
     * Shared scratch list that holds the result of whichever query ran last; the delete, search
     * and load methods each overwrite it.
     */
    public static List<FriendsListInfo> infos;
    /**
     * Staging list filled by initData from a server response, written to the database by
     * updateTable and then cleared; it is static, so it outlives a single activity instance.
     */
    public static List<FriendsListInfo> friends = new ArrayList<>();
    /**
     * Last row built by initData; each loop pass replaces it with a new object.
     */
    public static FriendsListInfo friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_request);
        // Clears rows left in the static staging list by an earlier instance, so they are not
        // written to the database with the next response.
        friends.clear();
        rootView = AndroidMethod.getRootView(this);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        session = new SessionManager(getApplicationContext());
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        loginName = session.getUserDetails().get("USERNAME");
        headIcon = session.getUserDetails().get("ICON");
        id_user =  session.getUserDetails().get("IdUser");

        // FULL log level makes Retrofit log whole requests and responses; the endpoint is the
        // Domain value from the session.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);

		newPlaceholderFragment();

    }

    /**
     * Hooks the back area of a custom action bar view to actionBarListener, whose only case
     * finishes the activity.
     */
    private void setActionBar(ActionBar actionBar){
        LinearLayout contact_linear =(LinearLayout)actionBar.getCustomView().findViewById(
                R.id.back_actionBar );
        contact_linear.setOnClickListener(actionBarListener);
    }
    OnClickListener actionBarListener =new OnClickListener() {

        @Override  
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.back_actionBar:
                    finish();
                    break;
            }
        }
    };

    /**
     * Passes the service and session values straight into the fragment constructor, then adds the
     * fragment to the container layout.
     */
    private void newPlaceholderFragment() {
        placeholderFragment = new PlaceholderFragment(restService, sessionId, headIcon, id_user);
        getFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements SegmentViewListener{
        /**
         * Flag value compared with requestflag in doSubmit to pick the "friend added" message.
         */
        public final static int PUTFRIENDSREQUEST = 1;

        /**
         * Rows rebuilt from the database by getDataFromDb for the selected tab.
         */
        private List<FriendRequestListResult.Entity_msg> tempList;


        private FriendsRequestListSegmentView segmentView;
        private ListView listView;
        /**
         * Adapter created once over an empty list; the request rows themselves are built into the
         * list header.
         */
        private FriendsRequestAdapter adapter;
        private RelativeLayout rl_wait;
        /**
         * Progress dialog shown while a fetch or an answer is in flight; every callback path stops
         * it.
         */
        WaitDialog waitDialog;
        private TextView textView_noFriendRequest;

        Activity activity;
        private WPService restService_fram;
        private String sessionId_fram;
        private String headIcon_frame;
        private String id_frame;
        private LinearLayout ll_back;
        private LinearLayout plus_actionBar;
        private View headerView;

        /**
         * Selected tab: 0 lists requests to answer (agree or ignore buttons), 1 lists requests the
         * user sent; it starts at 0 and changes only in onSegmentViewClick.
         */
        int listType;

        /**
         * Constructor used by the activity; it stores the service and session values that every
         * server call needs.
         */
        public PlaceholderFragment(WPService restService, String sessionId, String headIcon, String id_user) {
            this.sessionId_fram = sessionId;
            this.restService_fram = restService;
            this.headIcon_frame = headIcon;
            this.id_frame = id_user;
        }
        /**
         * The framework uses this constructor when it re-creates the fragment; it sets none of the
         * fields, so onCreateView takes them from the host activity.
         */
        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_friends_request, container, false);
            activity =this.getActivity();
            if (restService_fram == null) {
                // The nested class can read the host's private fields; the cast holds only while
                // the host is a FriendsRequestActivity.
                FriendsRequestActivity host = (FriendsRequestActivity) activity;
                restService_fram = host.restService;
                sessionId_fram = host.sessionId;
                headIcon_frame = host.headIcon;
                id_frame = host.id_user;
            }

            try {
                //实例化数据库类
                friendsInfoDao = DataBaseHelper.getDatabaseHelper(activity).getStudentDao2();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            waitDialog = new WaitDialog(activity);
            plus_actionBar = (LinearLayout) rootView.findViewById(R.id.plus_actionBar);
            rl_wait =(RelativeLayout) rootView.findViewById(R.id.rl_wait);
            segmentView =(FriendsRequestListSegmentView) rootView.findViewById(R.id.segmentView);
            segmentView.setClickListner(this );

            ll_back = (LinearLayout) rootView.findViewById(R.id.ll_back);
            ll_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            plus_actionBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(activity, AddFriendActivity.class);
                    startActivity(intent);
                }
            });

            listView =(ListView) rootView.findViewById(R.id.listView);
            listView.setDividerHeight(0);
            // The cached rows for tab 0 are drawn in both branches so the screen is filled at
            // once; only with a network does a server fetch follow and replace them.
            boolean is_net = AndroidMethod.isNetworkConnected(activity );
            if(is_net ){
                getDataFromDb(0);
                getFriendsRequestArray();
            }else{
                getDataFromDb(0);
            }

            return rootView;
        }

        /*****************************获取请求列表************************************/
        final void getFriendsRequestArray(){
            waitDialog.startProgressDialog("正在加载中 ...");
            FriendRequestListRequest request = new FriendRequestListRequest();

            // Tab 0 asks the server for type "from_user" and tab 1 for "to_user"; any other
            // listType leaves the type unset.
            if(listType == 0){
                request.type = "from_user";
            }
            if(listType == 1){
                request.type = "to_user";
            }
            request.itemsLimit = "10";
            // The tab at send time is kept for the callback: if the user switches from tab 0 to
            // tab 1 before the reply arrives, requestType is 0 and listType is 1, so the reply is
            // dropped and only the dialog is stopped.
            final int requestType = listType;
            System.out.println("发出Rest请求");
            restService_fram.friendRequestList(sessionId_fram, request, new Callback<FriendRequestListResult>() {

                @Override
                public void success(FriendRequestListResult result, Response response) {
                    // A reply is taken when isSuccess is true, or when its list is empty even
                    // though isSuccess is not true; in that empty case the tab's cache is cleared
                    // and the "no requests" placeholder is shown.
                    if(result != null && requestType == listType && (result.isSuccess == true || result.other.list.size() ==0)){
                        try {
                            // A response is applied only while the tab it was requested for is
                            // still selected, so the rows deleted here and the type stamped on new
                            // rows belong to that tab.
                            final QueryBuilder<FriendsListInfo, Integer> builder = friendsInfoDao.queryBuilder();
                            builder.where().eq("type", listType);
                            infos = builder.query();
                            friendsInfoDao.delete(infos);
                        }catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Renders straight from the server list, before the database is touched.
                        setListView(result.other.list);
                        //将请求列表转化为FriendsListInfo
                        initData(result);
                        //更新数据
                        updateTable(friends);
                        //删除已经更新的数据
                        friends.clear();
                    }
                    waitDialog.stopProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    waitDialog.stopProgressDialog();
                }
            });
        }

        /**
         * Converts every entry of the response into a new FriendsListInfo and appends it to the
         * static friends list, copying the fields one to one.
         */
        final void initData(FriendRequestListResult result){
            for(int i = 0; i < result.other.list.size(); i++){
                friend = new FriendsListInfo();
                friend.setAppname(result.other.list.get(i).appname);
                friend.setBubbleText(result.other.list.get(i).bubbleText);
                friend.setContentHtml(result.other.list.get(i).contentHtml);
                friend.setDocId(result.other.list.get(i).docId);
                friend.setDocToken(result.other.list.get(i).docToken);
                friend.setIcon(result.other.list.get(i).icon);
                friend.setLastChatMessage(result.other.list.get(i).lastChatMessage);
                friend.setLastChatTime(result.other.list.get(i).lastChatTime);
                friend.setSenderid(result.other.list.get(i).senderid);
                friend.setUserName(result.other.list.get(i).userName);
                friend.setWorkerid(result.other.list.get(i).workerid);
                // The tab is stored as text ("0" or "1"), which is the form getDataFromDb matches
                // when it reads a tab back.
                friend.setType(listType+ "");
                friend.setChatId(result.other.list.get(i).chatId);
                friend.setRequsetStatus(result.other.list.get(i).requsetStatus);
                friends.add(friend);
            }
        }

        /**
         * Stores the given rows: when the table is empty across both tabs every row is created
         * outright, otherwise each row goes through the docId check so that no docId is stored
         * twice.
         */
        final void  updateTable(List<FriendsListInfo> list){
            //判断数据库中数据量是否为0
            try {
                final List<FriendsListInfo> infos_all = friendsInfoDao.queryForAll();
                if(infos_all.size() == 0){
                    for(FriendsListInfo friend : list){
                        friendsInfoDao.create(friend);
                    }
                }else{
                    compareToUpdateOrInsertDb(list);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Inserts each row whose docId is not yet in the table under either tab; rows already
         * present are left unchanged. Any exception stops the loop silently, so rows after a
         * failing one are not inserted.
         */
        private void compareToUpdateOrInsertDb(List<FriendsListInfo> friends) {
            try {
                for(FriendsListInfo item : friends){
                    infos = searchDataByChatForumInfo(item);
                    if(infos !=null&&infos.size()>0){
                        //已存在，不再插入
                    }else{
                        friendsInfoDao.create(item);
                    }
                }
            }catch (Exception e){

            }
        }

        /**
         * Looks up cached rows by docId alone, whatever their tab, and returns the shared infos
         * list that the query fills.
         */
        private List<FriendsListInfo> searchDataByChatForumInfo(FriendsListInfo f) {
            try {
                final QueryBuilder<FriendsListInfo, Integer> builder = friendsInfoDao.queryBuilder();
                builder.where().eq("docId", f.getDocId());
                infos = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return infos;
        }

        /**
         * [好友请求Layout]
         */
        private void makeFriendsRequestLayout(List<FriendRequestListResult.Entity_msg> list) {

            // Removing the previous header first keeps a single header on the list after repeated
            // renders.
            if(listView.getHeaderViewsCount() >0&&headerView !=null){
                listView.removeHeaderView(headerView);
            }
            headerView = View.inflate(activity, R.layout.friends_request_header, null);
            LinearLayout view = (LinearLayout) headerView.findViewById(R.id.ll_request);
            view.removeAllViews();
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                LinearLayout requestView = makeFriendsRequestItemLayout(list,listSize, i);
                view.addView(requestView);
            }

            //如果没有好友请求
            if(listSize ==0){
                headerView.findViewById(R.id.ll_noFriendRequest).setVisibility(View.VISIBLE);
                textView_noFriendRequest =(TextView) headerView.findViewById(R.id.textView_noFriendRequest);

                if(listType == 0){
                    textView_noFriendRequest.setText("没有新的好友请求");
                }
                if(listType == 1){
                    textView_noFriendRequest.setText("还没有发出过请求");
                }
            }

            listView.addHeaderView(headerView);

        }

        /**
         * [好友请求Item]
         */
        private LinearLayout makeFriendsRequestItemLayout(List<FriendRequestListResult.Entity_msg> list,final int listSize,
                                                          int i) {
            LinearLayout requestView = null;
            if(listType == 0){
                requestView = (LinearLayout) activity.getLayoutInflater().inflate(
                        R.layout.friends_request_item, null);
                RoundImageView imageViewIcon = (RoundImageView) requestView.findViewById(R.id.roundImage_head);
                TextView textView_name = (TextView) requestView.findViewById(R.id.textView_name);
                TextView textView_content = (TextView) requestView.findViewById(R.id.textView_content);
                Button button_agree = (Button) requestView.findViewById(R.id.button_agree);
                final Button button_sendmsg = (Button) requestView.findViewById(R.id.button_sendmsg);
                Button button_ignore = (Button) requestView.findViewById(R.id.button_ignore);

                // The entry is captured for the click listeners and stored as a tag on the agree
                // and ignore buttons, which read it back when clicked.
                final Entity_msg entity = list.get(i);
                button_agree.setTag(entity);
                button_ignore.setTag(entity);
                button_sendmsg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSendMsg(entity);
                    }
                });
                String userName = entity.userName;
                String contentHtml = entity.contentHtml;
                contentHtml = AndroidMethod.correctionErrorHtml(contentHtml);
                String icon = entity.icon;
                textView_name.setText(userName);
                textView_content.setText(Html.fromHtml(contentHtml));

                //设置监听器
                setOnClickListenerFriendsRequest(button_agree, button_ignore);
                // The avatar is loaded only for a non-empty icon URL; a failed load shows the
                // placeholder drawable.
                if(!TextUtils.isEmpty(icon)){
                    Picasso.with(activity.getApplicationContext()).load(icon).error(R.drawable.contact_picture_placeholder).into(imageViewIcon);
                }

                imageViewIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BodyInfoActivity.class);
                        // In this tab the avatar opens the profile of the request's sender.
                        intent.putExtra("id_user", entity.senderid);
                        startActivity(intent);
                    }
                });

                // Hides the gray separator on the last row only; with 3 entries, rows 0 and 1 keep
                // it and row 2 loses it.
                if(i == listSize-1){
                    requestView.findViewById(R.id.ll_gray).setVisibility(View.GONE);
                }else{
                    requestView.findViewById(R.id.ll_gray).setVisibility(View.VISIBLE);
                }
            }else if(listType == 1){
                requestView = (LinearLayout) activity.getLayoutInflater().inflate(
                        R.layout.my_request_item, null);
                RoundImageView imageViewIcon = (RoundImageView) requestView.findViewById(R.id.roundImage_head);
                TextView textView_name = (TextView) requestView.findViewById(R.id.textView_name);
                TextView textView_uname = (TextView) requestView.findViewById(R.id.textView_uname);
                TextView textView_content = (TextView) requestView.findViewById(R.id.textView_content);
                Button button_apply = (Button) requestView.findViewById(R.id.button_apply);
                Button button_sendmsg1 = (Button) requestView.findViewById(R.id.button_sendmsg1);
                TextView textView_apply =(TextView) requestView.findViewById(R.id.textView_apply);

                final Entity_msg entity = list.get(i);
                button_apply.setTag(entity);

                button_sendmsg1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSendMsg(entity);
                    }
                });

                String userName = entity.userName;
                // Names longer than 12 characters are cut to their first 11 plus "..."; a
                // 15-character name becomes 14 characters, while a 12-character name is shown
                // whole.
                if(userName != null && userName.length()>12){
                    userName = userName.substring(0, 11)+"...";
                }
                // A null or blank content falls back to an empty string, so Html.fromHtml always
                // receives a string.
                String contentHtml = "";
                if(entity.contentHtml != null && entity.contentHtml.trim().length()>0 ){
                    contentHtml = entity.contentHtml;
                    contentHtml = AndroidMethod.correctionErrorHtml(contentHtml);
                }
                textView_content.setText(Html.fromHtml(contentHtml));
                String icon = entity.icon;
                textView_name.setText(userName);

                //是否已经回复，显示已添加
                String requsetStatus = entity.requsetStatus;
                // Only a status of "3" changes the row: the apply button is hidden (INVISIBLE, so
                // its space stays) and the apply text is shown; other statuses keep the button.
                if(requsetStatus != null && requsetStatus.trim().length() > 0){

                    if(requsetStatus.equals("3")){
                        button_apply.setVisibility(View.INVISIBLE);
                        textView_apply.setVisibility(View.VISIBLE);
                    }
                }

                if(!TextUtils.isEmpty(icon)){
                    Picasso.with(activity.getApplicationContext()).load(icon).error(R.drawable.contact_picture_placeholder).into(imageViewIcon);
                }

                button_apply.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network the click does nothing and shows no message.
                        boolean is_net = AndroidMethod.isNetworkConnected(activity );
                        if(is_net){
                            Intent intent = new Intent();
                            intent.setClass(activity, FriendVerifyActivity.class);
                            // In the sent-requests tab the other person's id comes from workerid,
                            // not senderid.
                            intent.putExtra("userid", entity.workerid);
                            activity.startActivity(intent);
                        }
                    }
                });

                imageViewIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BodyInfoActivity.class);
                        intent.putExtra("id_user", entity.workerid);
                        startActivity(intent);
                    }
                });

            }
            return requestView;
        }

        /**
         * Opens the chat screen with the entry's chat id, icon and name; the other user's id is
         * senderid on tab 0 and workerid on any other tab, matching which side of the request each
         * tab shows.
         */
        final void gotoSendMsg(Entity_msg entity) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("to", entity.chatId);
            intent.putExtra("icon", entity.icon);
            intent.putExtra("actionbar_name", entity.userName);
            intent.putExtra("appid", "2");
            if(listType == 0){
                intent.putExtra("userid", entity.senderid);
            }else{
                intent.putExtra("userid", entity.workerid);
            }
            intent.putExtra("flag", "1");
            activity.startActivity(intent);
        }

        /**
         * 好友请求页面 -> 设置按钮监听器(同意或者拒绝)
         * @param button_agree
         * @param button_ignore
         */
        private void setOnClickListenerFriendsRequest(Button button_agree, Button button_ignore) {
            // Checked once when the row is built, not when a button is pressed.
            boolean is_net = AndroidMethod.isNetworkConnected(activity);
            if(!is_net){
                try {
                    Toast.makeText(activity, "请在有网络的时候进行操作", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                button_agree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry comes from the button's tag, set in
                        // makeFriendsRequestItemLayout.
                        Entity_msg  msg= (Entity_msg) v.getTag();
                        answerFriendRequest(msg, "accept");
                    }

                });

                button_ignore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Entity_msg  msg= (Entity_msg) v.getTag();
                        answerFriendRequest(msg, "reject");
                    }

                });
            }

        }

        /**
         * Swaps the list and the waiting layout, making exactly one of the two visible.
         */
        final void showWait(Boolean show) {

            if (show) {
                listView.setVisibility(View.INVISIBLE);
                rl_wait.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                rl_wait.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * docId of the task most recently passed to doSave; doConfirm reads it, so doSave must run
         * first.
         */
        private String docID;
        /**
         * Saves a task for the given request with flag in UserIntField1 and the request's docToken
         * as action token. On success it stores the result and token in CommonField and, when
         * isSubmit is true, continues with doConfirm and then doSubmit.
         */
        private void doSave(Boolean isSubmit, final Entity_msg msg, int flag){

            final Boolean submitNow = isSubmit;
            // Kept so doSubmit can choose its success message after the chain of calls.
            requestflag = flag;

            SaveTaskRequest saveTaskRequest = new SaveTaskRequest();

            saveTaskRequest.docId = msg.docId;
            saveTaskRequest.data.UserIntField1 = String.valueOf(flag);
            saveTaskRequest.data.actiontoken = msg.docToken;
            docID = msg.docId;

            restService_fram.saveTask(saveTaskRequest, sessionId_fram, new Callback<SaveTaskResult>() {

                @Override
                public void success(SaveTaskResult result, Response response) {
                    // A reply with a null isSuccess is ignored: no toast and no CommonField
                    // update.
                    if (result.isSuccess != null) {
                        if (result.isSuccess == false) {
                            try {
                                Toast.makeText(
                                        activity, result.message,
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonField.saveTaskResult = result;
                            CommonField.actiontoken = result.other.actionToken;
                            CommonField.isGotFlag = true;

                            if (result.isSuccess && submitNow) {
                                doConfirm();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The network error toast is shown only while CommonField.listTaskResult is
                    // null.
                    if (CommonField.listTaskResult == null) {
                        try {
                            Toast.makeText(activity, "网络连接不给力哟！",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CommonField.isGotFlag = false;
                }
            });

        }

        /**
         * Asks the server to confirm the task whose docId doSave last stored, and on success
         * passes the confirmation straight to doSubmit; a rejection shows the server message.
         */
        final void doConfirm() {
            GetTaskRequest getTaskRequest = new GetTaskRequest();
            getTaskRequest.docId = docID;

            restService_fram.confirmTask(getTaskRequest, sessionId_fram, new Callback<ConfirmTaskResult>() {

                @Override
                public void success(ConfirmTaskResult result,
                                    Response response) {
                    CommonField.isGotFlag = true;
                    if (result.isSuccess) {
                        doSubmit(result);
                    } else{
                        try {
                            Toast.makeText(
                                    activity, result.message,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    CommonField.isGotFlag = false;
                }
            });
        }

        /**
         * Flag from the last doSave: PUTFRIENDSREQUEST (1) and 2 each map to a success message in
         * doSubmit, any other value to none.
         */
        int requestflag;
        /**
         * Copies every field of the confirmation's submitData into a submit request and sends it.
         * On a reply it hides the waiting layout, toasts the outcome, reloads the friend request
         * list and asks the chat and contact screens to refresh.
         */
        final void doSubmit(ConfirmTaskResult result) {
            SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
            submitTaskRequest.actionid = result.submitData.actionid;
            submitTaskRequest.appid = result.submitData.appid;
            submitTaskRequest.due_date = result.submitData.due_date;
            submitTaskRequest.formdocid = result.submitData.formdocid;
            submitTaskRequest.formtypeid = result.submitData.formtypeid;
            submitTaskRequest.name = result.submitData.name;
            submitTaskRequest.nextactionname = result.submitData.nextactionname;
            submitTaskRequest.nextgroupid = result.submitData.nextgroupid;
            submitTaskRequest.nextstateseq = result.submitData.nextstateseq;
            submitTaskRequest.nextworkerid = result.submitData.nextworkerid;
            submitTaskRequest.senderid = result.submitData.senderid;
            submitTaskRequest.submitrmk = result.submitData.submitrmk;
            submitTaskRequest.wfstateseq = result.submitData.wfstateseq;
            submitTaskRequest.actiontoken = result.submitData.actiontoken;

            restService_fram.submitTask(submitTaskRequest, sessionId_fram,
                    new Callback<GetTaskResult>() {

                        @Override
                        public void success(GetTaskResult result,
                                            Response response) {
                            CommonField.isGotFlag = true;
                            // Stays empty when isSuccess is null or requestflag is neither 1 nor
                            // 2, in which case the toast has no text.
                            String rString = "";
                            if (result.isSuccess != null) {
                            if (result.isSuccess == true) {
                                if (requestflag == PUTFRIENDSREQUEST) {
                                    rString = "好友添加成功";
                                } else if (requestflag == 2) {
                                    rString = "操作成功";
                                }
                            } else {
                                rString = result.message;
                            }
                        }
                            showWait(false);
                        try {
                            Toast.makeText(activity, rString,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                            getFriendsRequestArray();
                            // The chat fragment is called without a null check; the contact list
                            // activity is refreshed only when it is set.
                            CommonField.chatNewFrangment.flushGroupInfo();
                            if(CommonField.contactListActivity != null){
                                CommonField.contactListActivity.reloadBuddyList();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            try {
                                Toast.makeText(activity, "网络连接不给力哟！",
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CommonField.isGotFlag = false;
                        }
                    });
        }

        /**
         * Builds a dialog showing the confirmation's description and next user name, each centred
         * with a 25-pixel bottom margin; confirming calls doSubmit with the same result,
         * cancelling only dismisses.
         */
        private void showConfirmDialog(final ConfirmTaskResult result) {
            LinearLayout ll_viewLayout = new LinearLayout(activity);
            ll_viewLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp_viewLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_viewLayout.setGravity(Gravity.CENTER);
            ll_viewLayout.setLayoutParams(lp_viewLayout);
            LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_tv.setMargins(0, 0, 0, 25);

            TextView tv1 = new TextView(activity);
            tv1.setTextSize(15.0F);
            tv1.setText(result.description);
            tv1.setGravity(Gravity.CENTER);
            tv1.setLayoutParams(lp_tv);
            ll_viewLayout.addView(tv1);

            TextView tv2 = new TextView(activity);
            tv2.setTextSize(15.0F);
            tv2.setText(result.nextUserName);
            tv2.setGravity(Gravity.CENTER);
            tv2.setLayoutParams(lp_tv);
            ll_viewLayout.addView(tv2);

            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle("提交确认");
            builder.setContentView(ll_viewLayout);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doSubmit(result);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /*************************同意或拒绝好友请求********************************/
        final void answerFriendRequest(final Entity_msg msg, String flag){
            waitDialog.startProgressDialog("操作中 ...");
            // Final so both callbacks can read the docId to delete.
            final AnswerFriendRequest request = new AnswerFriendRequest();
            request.docId = msg.docId;
            request.type = flag;
            restService_fram.answerFriendRequest(sessionId_fram, request, new Callback<BaseResult>() {

                @Override
                public void success(BaseResult result, Response response) {

                    CommonField.isGotFlag = true;
                    if(result.isSuccess){
                        //本地数据库操作
                        try {
                            final QueryBuilder<FriendsListInfo, Integer> builder = friendsInfoDao.queryBuilder();
                            builder.where().eq("docId", request.docId);
                            infos = builder.query();
                            friendsInfoDao.delete(infos);
                        }catch (SQLException e) {
                            e.printStackTrace();
                        }
                        getFriendsRequestArray();
                        CommonField.chatNewFrangment.flushGroupInfo();
                        if(CommonField.contactListActivity != null){
                            CommonField.contactListActivity.reloadBuddyList();
                        }
                    }else{
                        try {
                            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    waitDialog.stopProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    CommonField.isGotFlag = false;
                    //本地数据库操作
                    try {
                        final QueryBuilder<FriendsListInfo, Integer> builder = friendsInfoDao.queryBuilder();
                        builder.where().eq("docId", request.docId);
                        infos = builder.query();
                        friendsInfoDao.delete(infos);
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                    getFriendsRequestArray();
                    waitDialog.stopProgressDialog();
                }
            });
        }

        /**
         * Renders the given entries: the header carries the request rows and the adapter is set up
         * or refreshed beneath it.
         */
        final void setListView(List result) {
            makeHeader(result);
            makeListItems();
        }

        private void makeHeader(List result) {
            makeFriendsRequestLayout(result);
        }

        private void makeListItems() {
            // The adapter is created and attached only on the first render; later renders only
            // notify it.
            if (adapter == null) {
                adapter = new FriendsRequestAdapter(activity, new ArrayList<Entity_msg>());
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSegmentViewClick(int positon) {
            try {
                //判断网络
                boolean is_net = AndroidMethod.isNetworkConnected(activity );
                // Stops any fling in progress before the list is rebuilt for the other tab.
                AndroidMethod.stop(listView);//停止惯性
                // The tab must change before loading, because rendering, the request type and the
                // stale-reply check in getFriendsRequestArray all read listType.
                listType = positon;

                if(is_net){
                    getDataFromDb(positon);
                    getFriendsRequestArray();
                }else{
                    getDataFromDb(positon);
                }
            } catch (Exception e) {
            }
        }
        /**
         * 从数据库种获得数据
         * @param position
         */
        private void getDataFromDb(int position) {
            // Reads the cached rows for the given tab, turns each into an Entity_msg with the same
            // fields and renders them.
            tempList = new ArrayList<>();
            if(tempList.size() > 0){
                tempList.clear();
            }
            final QueryBuilder<FriendsListInfo, Integer> builder = friendsInfoDao.queryBuilder();
            try {
                // The tab is matched as text, the form initData stores.
                builder.where().eq("type", position + "");
                infos = builder.query();
                if(infos != null  && infos.size() > 0){
                    for(int i = 0; i < infos.size(); i++){
                        Entity_msg entity_msg = new Entity_msg();
                        entity_msg.appname = infos.get(i).getAppname();
                        entity_msg.bubbleText = infos.get(i).getBubbleText();
                        entity_msg.contentHtml = infos.get(i).getContentHtml();
                        entity_msg.docId = infos.get(i).getDocId();
                        entity_msg.docToken = infos.get(i).getDocToken();
                        entity_msg.icon = infos.get(i).getIcon();
                        entity_msg.lastChatMessage = infos.get(i).getLastChatMessage();
                        entity_msg.lastChatTime = infos.get(i).getLastChatTime();
                        entity_msg.senderid = infos.get(i).getSenderid();
                        entity_msg.userName = infos.get(i).getUserName();
                        entity_msg.workerid = infos.get(i).getWorkerid();
                        entity_msg.chatId = infos.get(i).getChatId();
                        entity_msg.requsetStatus = infos.get(i).getRequsetStatus();
                        tempList.add(entity_msg);
                    }
                }
                // Rendering also runs when no rows match, so an empty cache shows the tab's
                // placeholder; on SQLException nothing is rendered.
                setListView(tempList);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


    }
}
