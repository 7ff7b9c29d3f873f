/*
 * Shows the signed-in user's profile and lets each row be edited. onCreate reads the server
 * domain, session id, icon and user id from SessionManager, builds a Retrofit WPService, and only
 * then creates PlaceholderFragment, which takes that service in its constructor. The fragment
 * loads the profile and the user's tags, builds the list rows, and hands each row view back to the
 * activity through onViewClick. A tapped row opens an editor activity with a request code;
 * onActivityResult writes the returned text into that row through the static
 * UserSetupPhotoActivity.myObject and, for address, name, birth date and sex, sends it to the
 * server through setUserAccountProfile. Static fields (geoloc_id, geoloc_uuid, list,
 * mLoginStatusView, EditTagActivity.tags and doneListener) carry state between the activity, the
 * fragment and the editors.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CalendarUtil;
import com.jalridor.hmsh.common.ValidatorUtil;
import com.jalridor.hmsh.custom.FlowLayout;
import com.jalridor.hmsh.inter_face.ClickViewListener;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.inter_face.TakeObject;
import com.jalridor.hmsh.issuenews.EnterTextActivity;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.GetUserAccountResult;
import com.jalridor.hmsh.model.SetUserAccountProfileRequest;
import com.jalridor.hmsh.model.TagsGetRequest;
import com.jalridor.hmsh.model.TagsGetResult;
import com.jalridor.hmsh.myaddress.MyCityActivity2;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Implements ClickViewListener because makeListItems casts the host activity to that interface and
 * gives it to PersonInfoBasicAdapter, so every row view passes through onViewClick.
 */
public class BasicInfoActivity extends ActionBarActivity implements ClickViewListener {
    /**
     * These request codes are matched both in onActivityResult and in the switch of
     * setUserAccountProfile, so the six values must stay distinct from each other.
     */
    public static final int EDIT_CITY = 12;//编辑城市的请求码
    public static final int EDIT_USERNAME = 13;//编辑用户昵称的请求码
    public static final int EDIT_EMAIL = 14;//编辑邮箱的请求码
    public static final int EDIT_DOB = 15;//编辑年龄的请求码
    public static final int EDIT_SEX = 16;//编辑性别的请求码
    public static final int EDIT_MOBILE = 17;//编辑手机的请求码
    private SessionManager session;
    /**
     * Static, so every instance of this activity shares them; onCreate reassigns both from the
     * session each time.
     */
    private static String sessionId, endpoint;
    private String headIcon;//用户头像
    private String id_user;//需要得到的用户的Id
    private String loginName;
    /**
     * Called only after the server confirms a name change, with EDIT_USERNAME and the new name; it
     * is null-checked before use, so leaving it unset just skips the notice.
     */
    public static TakeObject setupActivtyListener;//UserSetupPhotoActivity的监听
    public static TakeObject chatNewActivityListener;//ChatNewActiviy的监听
    private PlaceholderFragment placeholderFragment;
    /**
     * Static, so the value outlives this activity within the process. The profile reply fills it
     * only while it is still null, the city editor's result overwrites it, and
     * setUserAccountProfile sends it with a city change.
     */
    public static String geoloc_id;//定位用的geoId
    public static String geoloc_uuid;

    /**
     * Assigned by the fragment only after a successful profile load; until then both are null.
     */
    static ListView list;
    static View mLoginStatusView;
    private ImageView actionbar_imageView_divide;
    /**
     * Keeps the last mapped sex letter between results; if the editor returns text matching
     * neither the Male nor the Female string, the earlier letter is what gets sent. The click
     * handler below uses its own local variable of the same name, not this field.
     */
    private String sexChar="";//性别简写：M 或 F

    private WPService restService;

    private ImageView actionbar_imageView_search;
    private ImageView actionbar_imageView_message;
    /**
     * Only the back container in the custom action bar is wired to this listener, and it just
     * closes the activity.
     */
    View.OnClickListener actionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_actionBar://返回
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidMethod.checkUrl("", true);
        setContentView(R.layout.activity_user_setup);

        // Uses the platform action bar and replaces its content with a custom layout, so the title
        // and back button come from actionbar_common2 rather than the default title.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common2);
        setActionBar(actionBar);

        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        title.setText(getString(R.string.Personal_data));


        // 用户配置的session管理
        session = new SessionManager(getApplicationContext());
        // 取得用户相关信息
        endpoint = session.getUserDetails().get("Domain");// 服务器域名
        // Each call reads a fresh map from the session; a key that was never stored gives null
        // here.
        sessionId = session.getUserDetails().get("SessionId");// 刚登陆时候获得的
        loginName = session.getUserDetails().get("USERNAME");// 用户名
        headIcon = session.getUserDetails().get("ICON");// 头像
        id_user = session.getUserDetails().get("IdUser");

        // 进行rest请求
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
                .build();
        // The service has to exist before newPlaceholderFragment runs, because the fragment copies
        // this reference in its constructor and has no other way to get it.
        restService = restAdapter.create(WPService.class);


        // Uses the argument constructor. When the platform re-creates a fragment after a restore
        // it uses the empty constructor, leaving restService_fram null, and
        // getUserAccountProfileArray then sends no request.
        newPlaceholderFragment();


    }

    /**
     * Wires the back container of the custom action bar view to actionBarListener; the custom view
     * must already be set on the action bar.
     */
    private void setActionBar(ActionBar actionBar) {

        //返回按钮
        LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
        contact_linear.setOnClickListener(actionBarListener);
    }

    private void newPlaceholderFragment() {
        placeholderFragment = new PlaceholderFragment(restService, sessionId, headIcon, id_user);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, placeholderFragment).commit();

    }

    @Override
    protected void onDestroy() {
        // Stops location updates through MyBaiduLocation before the activity is torn down.
        MyBaiduLocation.getBaiduLocation(this).stopLocate();
        super.onDestroy();
    }

    /**
     * Called by the adapter with a row view. It does not act at once: it installs a click listener
     * that reads the row's tag as a MyObject and starts the editor chosen by comparing the row's
     * displayed name with localized strings, so these labels must match the ones setListView
     * assigns.
     */
    @Override
    public void onViewClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoBasicAdapter.MyObject myObject = (PersonInfoBasicAdapter.MyObject) v.getTag();
                // Stored globally so onActivityResult knows which row to update when the editor
                // returns; each later click overwrites it.
                UserSetupPhotoActivity.myObject = myObject;
                if (myObject.item.itemName.equals(getString(R.string.My_address))) {//地址
                    Intent intent = new Intent();
                    String text = "";
                    // Index 0 must exist; setListView adds exactly one entry to each row's alSub.
                    // A null entry, for example a missing server field, gives an empty starting
                    // text.
                    if (myObject.item.alSub.get(0) != null) {
                        text = myObject.item.alSub.get(0).toString();
                    }
                    intent.putExtra("text", text);
                    // Passes the current location ids so the city picker can start from the stored
                    // choice.
                    intent.putExtra("geoloc_id", geoloc_id);
                    intent.putExtra("geoloc_uuid", geoloc_uuid);
                    intent.putExtra("actionBarTitle", getString(R.string.Regions));
                    intent.setClass(BasicInfoActivity.this, MyCityActivity2.class);
                    startActivityForResult(intent, EDIT_CITY);
                }


                if (myObject.item.itemName.equals(getString(R.string.Name))) {//昵称
                    String text = "";
                    Intent intent = new Intent();
                    if (myObject.item.alSub.get(0) != null) {
                        text = myObject.item.alSub.get(0).toString();
                    }
                    intent.putExtra("text", text);
                    intent.putExtra("actionBarTitle", getString(R.string.Name));
                    intent.setClass(BasicInfoActivity.this, EnterTextActivity.class);
                    startActivityForResult(intent, EDIT_USERNAME);
                }

                if (myObject.item.itemName.equals(getString(R.string.Date_of_Birth))) {
                    String text = "";
                    Intent intent = new Intent();
                    if (myObject.item.alSub.get(0) != null) {
                        text = myObject.item.alSub.get(0).toString();
                    }
                    intent.putExtra("text", text);
                    intent.putExtra("actionBarTitle", getString(R.string.Date_of_Birth));
                    intent.setClass(BasicInfoActivity.this, EditDobActivity.class);
                    startActivityForResult(intent, EDIT_DOB);
                }


                if (myObject.item.itemName.equals(getString(R.string.Sex))) {//性别
                    String text = "";
                    Intent intent = new Intent();
                    if (myObject.item.alSub.get(0) != null) {
                        text = myObject.item.alSub.get(0).toString();
                    }
                    // 记录当前的性别
                    String sexChar="";
                    // Any text other than the Male string, including an empty one, is sent to the
                    // editor as "F".
                    if (text.equals(getString(R.string.Male))) {
                        sexChar = "M";
                    } else {
                        sexChar = "F";
                    }
                    intent.putExtra("sexChar", sexChar);
                    intent.putExtra("actionBarTitle", getString(R.string.Sex));
                    intent.setClass(BasicInfoActivity.this, EditSexActivity.class);
                    startActivityForResult(intent, EDIT_SEX);
                }

                // The phone and email editors receive no current value, unlike the other rows.
                if (myObject.item.itemName.equals(getString(R.string.Phone_number))) {//电话
                    Intent intent = new Intent();
                    intent.setClass(BasicInfoActivity.this, EditMobileActivity.class);
                    startActivityForResult(intent, EDIT_MOBILE);
                }

                if (myObject.item.itemName.equals(getString(R.string.Email))) {//邮箱编辑
                    Intent intent = new Intent();
                    intent.setClass(BasicInfoActivity.this, EditEmailActivity.class);
                    startActivityForResult(intent, EDIT_EMAIL);
                }
            }
        });
    }

    /**
     * Ignores a null intent and any flag other than 1; each branch further needs its own request
     * code with RESULT_OK. For example, requestCode 13 with flag 1 and RESULT_OK updates the name,
     * while flag 0 leaves every row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int flag = data.getIntExtra("flag", 0); //如果flag为1，则代表保存成功
            if (flag == 1) {

                if (requestCode == EDIT_CITY && resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    geoloc_id = data.getStringExtra("geoloc_id");
                    geoloc_uuid = data.getStringExtra("geoloc_uuid");
                    // The new ids are written to the session before the server call, so they
                    // persist even if that call fails.
                    session.putGeoIdToSession(geoloc_id, geoloc_uuid);
                    if (text.length() == 0) {
                        text = "";
                    }
                    // Only this branch null-checks the stored row; the others assume onViewClick
                    // has set it.
                    if (UserSetupPhotoActivity.myObject != null) {
                        UserSetupPhotoActivity.myObject.item.alSub.clear();
                        UserSetupPhotoActivity.myObject.item.alSub.add(text);
                    }

                    // Sends the place name; setUserAccountProfile takes the two ids from the
                    // static fields just assigned above.
                    placeholderFragment.setUserAccountProfile(EDIT_CITY, text);

                }
                // The row is changed locally before the server replies. On failure the row keeps
                // the new text; on success the adapter is refreshed in the callback.
                if (requestCode == EDIT_USERNAME && resultCode == Activity.RESULT_OK) {
                    UserSetupPhotoActivity.myObject.item.alSub.clear();
                    String text = data.getStringExtra("result");
                    if (text.length() == 0) {
                        text = "";
                    }
                    // alSub里面设置的
                    UserSetupPhotoActivity.myObject.item.alSub.add(text);
                    // 更新用户昵称到服务器上面的
                    placeholderFragment.setUserAccountProfile(EDIT_USERNAME,
                            text);

                }


                if (requestCode == EDIT_DOB && resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    // A birth date that CalendarUtil.isfuture reports as later than today is
                    // rejected with a toast, and the row and server stay unchanged.
                    boolean flag_year = CalendarUtil.isfuture(text);
                    //判断生日是否大于今天
                    if (!flag_year) {
                        UserSetupPhotoActivity.myObject.item.alSub.clear();
                        if (text.length() == 0) {
                            text = "";
                        }
                        UserSetupPhotoActivity.myObject.item.alSub.add(text);
                        // 更新生日到服务器上面，使用placeholderFragment
                        placeholderFragment.setUserAccountProfile(EDIT_DOB,
                                text);
                    } else {
                        Toast.makeText(this, getString(R.string.birthday_should_less_today), Toast.LENGTH_SHORT).show();
                    }

                }


                if (requestCode == EDIT_SEX && resultCode == Activity.RESULT_OK) {
                    UserSetupPhotoActivity.myObject.item.alSub.clear();
                    String text = data.getStringExtra("result");
                    if (text.length() == 0) {
                        text = "";
                    }
                    UserSetupPhotoActivity.myObject.item.alSub.add(text);

                    // Maps the displayed word back to the letter the server stores, the inverse of
                    // the mapping in setListView.
                    if (text.equals(getString(R.string.Male))) {
                        sexChar = "M";
                    } else if (text.equals(getString(R.string.Female))) {
                        sexChar = "F";
                    }
                    // 更新用户性别到服务器上面的
                    placeholderFragment.setUserAccountProfile(EDIT_SEX,
                            sexChar);

                }


                // Phone and email are checked with ValidatorUtil and only update the local row and
                // refresh the adapter; no server request is made for either. On invalid input a
                // toast is shown and the method returns.
                if (requestCode == EDIT_MOBILE && resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    boolean flag_ismobile = ValidatorUtil.isMobile(text);
                    if (flag_ismobile) {
                        UserSetupPhotoActivity.myObject.item.alSub.clear();
                        if (text.length() == 0) {
                            text = "";
                        }
                        UserSetupPhotoActivity.myObject.item.alSub.add(text);
                        placeholderFragment.personInfoAdapter
                                .notifyDataSetChanged();
                    } else {
                        Toast.makeText(BasicInfoActivity.this, getString(R.string.Please_enter_the_correct_phone_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (requestCode == EDIT_EMAIL && resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    boolean flag_isemail = ValidatorUtil.isEmail(text);
                    if (flag_isemail) {
                        UserSetupPhotoActivity.myObject.item.alSub.clear();
                        if (text.length() == 0) {
                            text = "";
                        }
                        UserSetupPhotoActivity.myObject.item.alSub.add(text);
                        placeholderFragment.personInfoAdapter
                                .notifyDataSetChanged();
                    } else {
                        Toast.makeText(BasicInfoActivity.this, getString(R.string.Please_enter_a_valid_email_format), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Static nested fragment that owns the list, the footer of tags and the server calls. It keeps
     * its own copies of the service, session id, icon and user id given to its constructor.
     */
    public static class PlaceholderFragment extends Fragment implements DoneListener {
        public static final int PUTFRIENDSREQUEST = 1;

        ListView listView;
        View mLoginStatusView;

        private View rootView;

        PersonInfoBasicAdapter personInfoAdapter;

        /**
         * 头部童标签列表的适配器
         */
        private TagArrayAdapter tagArrayAdapter;
        /**
         * 适配器
         */
        private SimpleAdapter saImageItems;


        Activity activity;
        private BasicInfoActivity tempActivity;

        /**
         * Rebuilt by pushToTagList and handed to EditTagActivity.tags by reference, so the tag
         * editor works on this same list.
         */
        ArrayList<TagsGetResult.Tag> tags = new ArrayList<TagsGetResult.Tag>();

        private String sessionId_fram;
        private WPService restService_fram;
        private String docID;

        private String headIcon_frame;
        private String id_frame;

        public PlaceholderFragment() {
        }

        //带构造参数的构造器
        public PlaceholderFragment(WPService restService_fram, String sessionId_fram, String headIcon, String id_user) {
            this.sessionId_fram = sessionId_fram;
            this.restService_fram = restService_fram;
            this.headIcon_frame = headIcon;
            this.id_frame = id_user;
        }

        private View theView;
        private GridView gridView;
        private FlowLayout flowLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_person_info, container, false);
            // Registers this fragment so that, when the tag editor finishes and calls jobDone, the
            // tags are reloaded.
            EditTagActivity.doneListener=this;

            activity = getActivity();
            // The cast assumes the host is BasicInfoActivity and throws ClassCastException under
            // any other activity.
            tempActivity = (BasicInfoActivity) activity;
            listView = (ListView) rootView.findViewById(R.id.listView_personinfo);


            // A zero divider height removes the list's built-in dividers, leaving row spacing to
            // the row layouts.
            listView.setDividerHeight(0);

            mLoginStatusView = rootView.findViewById(R.id.progress_bar);
            // 显示progressBar进度条
            AndroidMethod.showProgress(true, listView, mLoginStatusView,
                    getResources());

            // 拿到页面的数据
            getUserAccountProfileArray();
            return rootView;
        }

        public void getUserAccountProfileArray() {
            System.out.println("发出Rest请求");
            // Does nothing when the service is null, which is the case for a fragment made with
            // the empty constructor.
            if (restService_fram != null) {
                restService_fram.getUserAccountProfile(sessionId_fram,
                        new Callback<GetUserAccountResult>() {
                            @Override
                            public void success(GetUserAccountResult result,
                                                retrofit.client.Response response) {
                                // Stops if the fragment has been detached, since setListView needs
                                // getString and getResources, which fail without an attached
                                // activity.
                                if (!isAdded())
                                    return;
                                if (result != null) {
                                    if (result.isSuccess) {
                                        // 记录服务器的geoId
                                        if (geoloc_id == null) {
                                            geoloc_id = result.profile.geoloc_id;
                                        }
                                        if (geoloc_uuid == null) {
                                            geoloc_uuid = result.profile.geoloc_uuid;
                                        }
                                        list = listView;
                                        BasicInfoActivity.mLoginStatusView = mLoginStatusView;
                                        // The rows are built before the progress view is hidden,
                                        // so the list is already filled when it appears.
                                        setListView(result);// 设置listView,根据从服务器拿到的个人信息

                                        AndroidMethod.showProgress(false,
                                                listView, mLoginStatusView,
                                                getResources());
                                    }

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Wrapped in try because the reply can arrive after the fragment
                                // has been detached, when the platform Fragment's getResources
                                // throws IllegalStateException.
                                try {
                                    AndroidMethod.showProgress(false,
                                            listView,
                                            mLoginStatusView, getResources());
                                } catch (Exception e) {
                                }
                            }
                        });
            }
        }

        /**
         * 更新个人资料的服务器请求
         */
        public void setUserAccountProfile(final int flag, final String value) {
            // Sends a request with only the fields that belong to the given code. Email and mobile
            // leave every field empty; any other code is sent the same way.
            System.out.println("发出Rest请求");
            SetUserAccountProfileRequest request = new SetUserAccountProfileRequest();
            switch (flag) {
                case EDIT_CITY://编辑城市的请求码
                    // The city change carries the place name plus both location ids, read from the
                    // static fields at call time.
                    request.livinglocname = value;
                    request.geoloc_id = geoloc_id;
                    request.geoloc_uuid = geoloc_uuid;
                    break;
                case EDIT_USERNAME://编辑用户昵称的请求码
                    request.username = value;
                    break;
                case EDIT_EMAIL://编辑邮箱的请求码
                    break;
                case EDIT_DOB://编辑年龄的请求码
                    request.dob = value;
                    break;
                case EDIT_SEX://编辑性别的请求码
                    request.gender = value;
                    break;
                case EDIT_MOBILE://编辑手机的请求码
                    break;
                default:
                    break;
            }


            // On success the adapter is refreshed to show the alSub text already changed by
            // onActivityResult. A name change is also saved in the session under "USERNAME" and
            // passed to setupActivtyListener.
            restService_fram.setUserAccountProfile(sessionId_fram, request,
                    new Callback<BaseResult>() {
                        @Override
                        public void success(BaseResult result,
                                            retrofit.client.Response response) {
                            /** 如果获取到消息 */
                            if (result != null) {
                                if (result.isSuccess) {
                                    // Uses the activity stored in onCreateView rather than
                                    // getActivity, so this still has a context even if the
                                    // fragment has been detached.
                                    AndroidMethod.showProgress(false,
                                            listView,
                                            mLoginStatusView, activity.getResources());

                                    if (personInfoAdapter != null) {
                                        personInfoAdapter.notifyDataSetChanged();
                                    }

                                    SessionManager session = new SessionManager(
                                            activity);
                                    if (flag == EDIT_USERNAME) {
                                        // 将新名字存入session
                                        session.putSessionInfo("USERNAME",
                                                value);
                                        // 将输入上传，更新到UserSetUpPhotoActivity的消息
                                        if (setupActivtyListener != null) {
                                            setupActivtyListener.takeObject(
                                                    EDIT_USERNAME, value);
                                        }
                                    }
                                    // Shown only when the server reports isSuccess; a reply with
                                    // isSuccess false gives no message.
                                    Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();

                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failure only hides the progress view; the row keeps the edited
                            // text and the session is not updated.
                            AndroidMethod.showProgress(false,
                                    listView,
                                    mLoginStatusView, activity.getResources());
                        }
                    });
        }

        /**
         * 使用Rest向服务器请求标签数据
         */
        public void getTagsArray() {

            // Cleared before the request, so until the reply arrives the list shared with
            // EditTagActivity is empty.
            tags.clear();

            System.out.println("发出Rest请求");

            TagsGetRequest request = new TagsGetRequest();
            // Tags are requested for the user id taken from the session in onCreate.
            request.userid = id_frame;

            restService_fram.tagsGet(sessionId_fram, request,
                    new Callback<TagsGetResult>() {
                        @Override
                        public void success(TagsGetResult result,
                                            retrofit.client.Response response) {
                            /** 如果获取到消息 */
                            if (result == null) {
                            } else {
                                // An exception while building the tag views is printed instead of
                                // escaping the callback.
                                try {
                                    // 标签集合还有存在的
                                    pushToTagList(result.items);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }


                        @Override
                        public void failure(RetrofitError error) {
                            // Same guard as the profile failure: getResources throws once the
                            // fragment is detached.
                            try {
                                AndroidMethod.showProgress(false,
                                        listView,
                                        mLoginStatusView, getResources());
                            } catch (Exception e) {
                            }
                        }
                    });
        }

        private void makeHeader() {
        }

        private View footerView;

        private void makeFooter() {

            try {
                // Inflated with no parent, so the root layout parameters of personinfo_footer are
                // not applied until the list attaches it.
                footerView = getActivity().getLayoutInflater().inflate(
                        R.layout.personinfo_footer, null);

                TextView textView_title = (TextView) footerView
                        .findViewById(R.id.textView_title);
                textView_title.setText(getString(R.string.Hobby_label));


                //在里面填充数据
                flowLayout = (FlowLayout) footerView.findViewById(R.id.flowLayout);
                // 请求服务器拿到相关标签
                getTagsArray();

                // Must run before makeListItems calls setAdapter, since older platform versions
                // reject addFooterView after an adapter is set; setListView keeps that order.
                listView.addFooterView(footerView);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void initGrid() {

            // Fills gridView with the adapter from initSimpleAdapter; gridView must already be
            // assigned.
            saImageItems = initSimpleAdapter();
            // 给gridView设置适配器SaImageItems
            gridView.setAdapter(saImageItems);
            saImageItems.notifyDataSetChanged();// 刷新适配器
        }

        /**
         * Binds each map's "name" value to the tag_button view of
         * listview_personinfo_gridviewitem, one grid cell per map.
         */
        private SimpleAdapter initSimpleAdapter() {
            // 1.加载数据
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

            pushtolist(list);
            // 2.初始化适配器
            // 初始化ListAdapter

            saImageItems = new SimpleAdapter(getActivity(), list,
                    R.layout.listview_personinfo_gridviewitem,
                    // 与下面一一对应
                    new String[]{"name"}, new int[]{R.id.tag_button});


            return saImageItems;
        }

        private void pushtolist(
                ArrayList<HashMap<String, Object>> list) {
            // Adds ten maps with names "name0" through "name9".
            for (int i = 0; i < 10; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("name", "name" + i);
                list.add(item);
            }

        }

        /**
         * Rebuilds the tag footer: clears the FlowLayout, adds one button per server tag and
         * stores a copy of each in tags, then appends an edit button. For example, three server
         * tags give four child views, and only the last has a tag object and a click listener.
         */
        final void pushToTagList(ArrayList<TagsGetResult.Tag> al) {
            // 编辑标签的点击事件与编辑事件
            View.OnClickListener clickListener = new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Shares the current list with the editor again and marks every tag selected
                    // before it opens.
                    EditTagActivity.tags = tags;
                    //将所有的标签都选中
                    for (TagsGetResult.Tag tag : tags) {
                        tag.isSel = true;
                    }
                    TagsGetResult.Tag tag = (TagsGetResult.Tag) v.getTag();
                    // Only the edit button carries a listener, and its tag has isSpec true, so a
                    // click reaches here only from that button.
                    if (tag.isSpec) {
                        Intent intent = new Intent();
                        intent.setClass(activity, EditTagActivity.class);
                        //标题
                        intent.putExtra("actionBarTitle", getString(R.string.Label_modification));

                        activity.startActivity(intent);
                    }
                }
            };

            //将所有孩子都清除掉
            flowLayout.removeAllViews();

            // A null item list from the server still leaves the edit button, so the user can add
            // tags.
            if (al != null) {
                for (int i = 0; i < al.size(); i++) {
                    TagsGetResult.Tag tag = new TagsGetResult.Tag();
                    tag.keywordcaption = al.get(i).keywordcaption;
                    tag.keywordtagid = al.get(i).keywordtagid;
                    // Each tag starts selected, matching what the click handler sets before the
                    // editor opens.
                    tag.isSel = true;//设置默认被选中
                    tags.add(tag);

                    View view = View.inflate(activity, R.layout.listview_personinfo_gridviewitem, null);
                    Button tag_button = (Button) view.findViewById(R.id.tag_button);
                    tag_button.setText(tag.keywordcaption);
                    ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
                    // The mark image is hidden on every tag button, so no selection mark is shown
                    // in this view.
                    iv_mark.setVisibility(View.INVISIBLE);
                    flowLayout.addView(view);
                }
            }

            TagsGetResult.Tag tag = new TagsGetResult.Tag();
            tag.keywordcaption = getString(R.string.Edit_label);
            tag.isSpec = true;//将是否特别设为true
            View view = View.inflate(activity, R.layout.listview_personinfo_gridviewitem, null);
            //最后一个设置特殊点的背景
            Button tag_button = (Button) view.findViewById(R.id.tag_button);
            tag_button.setText(tag.keywordcaption);
            // The edit button differs from the others only in background, white text and the tag
            // object that identifies it to clickListener.
            tag_button.setBackgroundResource(R.drawable.tag_edit);
            tag_button.setTextColor(Color.WHITE);
            tag_button.setTag(tag);
            tag_button.setOnClickListener(clickListener);
            ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
            iv_mark.setVisibility(View.INVISIBLE);
            flowLayout.addView(view);
            // Points the editor at the rebuilt list, which holds only the server tags, not the
            // edit button.
            EditTagActivity.tags = tags;

        }

        private void makeTagListItems(ArrayList<TagsGetResult.Tag> al) {

            // Binds the given tags to gridView and shares the same list with EditTagActivity.
            tagArrayAdapter = new TagArrayAdapter(getActivity(), al);
            gridView.setAdapter(tagArrayAdapter);
            EditTagActivity.tags=al;
            tagArrayAdapter.notifyDataSetChanged();// 刷新适配器

        }

        private void makeListItems(ArrayList<PersonInfoGroupItem> al) {
            // Passes the host activity as the row click listener; this is where onViewClick gets
            // its row views.
            personInfoAdapter = new PersonInfoBasicAdapter(activity, al);
            personInfoAdapter
                    .setListItemOnclickListener((ClickViewListener) activity);

            listView.setAdapter(personInfoAdapter);
            personInfoAdapter.notifyDataSetChanged();// 刷新适配器

        }

        /**
         * 设置listView
         */
        final void setListView(GetUserAccountResult result) {
            // 创建listView的头部与底部
            makeHeader();
            // Builds the footer first so it is attached before the adapter is set in
            // makeListItems.
            makeFooter();

            ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();
            al.clear();

            PersonInfoGroupItem group = new PersonInfoGroupItem();
            group.groupName = "";
            group.showGroupTitle = true;
            group.showBottomButton = false;

            // The first group holds one row, the address, whose only sub value is the profile's
            // living place name.
            for (int j = 0; j < 1; j++) {
                PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();

                item.itemName = "";
                item.icon = "";
                item.alSub.clear();

                if (j == 0) {
                    item.itemName = getString(R.string.My_address);
                    item.alSub.add(result.profile.livinglocname);
                }

                group.al.add(item);
            }
            al.add(group);

            // 第二组信息
            group = new PersonInfoGroupItem();
            group.groupName = getString(R.string.Basic_information);
            group.showGroupTitle = true;
            group.showBottomButton = false;
            group.showGroupLine = false;
            // The second group holds three rows in order: name, sex and birth date, each with
            // exactly one alSub entry, the index onViewClick reads.
            for (int j = 0; j < 3; j++) {
                PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();

                item.itemName = "";
                item.icon = "";
                item.alSub.clear();

                if (j == 0) {
                    item.itemName = getString(R.string.Name);
                    item.alSub.add(result.profile.username);
                } else if (j == 1) {
                    item.itemName = getString(R.string.Sex);
                    String text = getString(R.string.Male);
                    String sex = "";
                    // "M" shows Male; any other non-blank value shows Female; null or blank also
                    // shows Male. So a missing gender appears as Male in the list.
                    if (result.profile.gender != null && result.profile.gender.trim().length() > 0) {
                        if (result.profile.gender.equals("M")) {
                            sex = getString(R.string.Male);
                        } else {
                            sex = getString(R.string.Female);
                        }
                    } else {
                        sex = getString(R.string.Male);
                    }
                    item.alSub.add(sex);
                } else if (j == 2) {
                    item.itemName = getString(R.string.Date_of_Birth);
                    String dob = "";
                    // Keeps the first ten characters, so "1990-05-17T00:00:00" shows as
                    // "1990-05-17". Text containing "0000" is shown as empty, and so is null or
                    // text shorter than ten characters.
                    if (result.profile.dob != null && result.profile.dob.length() >= 10) {
                        dob = result.profile.dob.substring(0, 10);
                        if (dob.indexOf("0000") >= 0) {
                            dob = "";
                        }
                    }
                    item.alSub.add(dob);
                }

                group.al.add(item);
            }
            al.add(group);

            // Replaces the adapter, so each successful profile load builds new rows from scratch.
            makeListItems(al);

        }

        @Override
        public void jobDone() {
            // Called from the tag editor through DoneListener; reloading tags rebuilds the
            // FlowLayout and the shared tag list.
            getTagsArray();
        }


        /**
         * These two overloads take no action here; only the no-argument jobDone reloads the tags.
         */
        @Override
        public void jobDone(Object object) {

        }

        @Override
        public void jobDone(int postion, String url, String id) {

        }
    }
}
