/*
 * Shows the signed-in user's profile details in a list. The activity sets a custom action bar,
 * reads the session values and builds a Retrofit service that logs requests in full, then adds
 * PlaceholderFragment to the container on first creation only. The fragment gets the service and
 * session values from its constructor, or from the host activity when it was rebuilt with the
 * no-arg constructor. It then asks getUserProfile for the profile. On a successful result,
 * setListView adds a footer grid of tag names and turns each profile group into a
 * PersonInfoGroupItem shown through PersonInfoBasicAdapter.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.model.GetUserProfileResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailInfoActivity extends ActionBarActivity {


    private PlaceholderFragment placeholderFragment;
    private ImageView actionbar_imageView_divide;
    private ImageView actionbar_imageView_search;
    private ImageView actionbar_imageView_message;
    private SessionManager session;
    private String endpoint;
    private WPService restService;// WP接口
    private String sessionId;
    private String id_user;
    private String headIcon;
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        session = new SessionManager(getApplicationContext());



        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_friends_request);
        TextView title = (TextView) actionBar.getCustomView().findViewById(
                R.id.textView_title);
        title.setText("详细资料");


        // The listener covers the whole custom view, but its switch has only a default branch, so
        // clicks have no effect.
        actionBar.getCustomView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            default:
                                break;
                        }
                    }
                });
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        loginName = session.getUserDetails().get("USERNAME");
        headIcon = session.getUserDetails().get("ICON");
        id_user = session.getUserDetails().get("IdUser");


        // LogLevel.FULL makes Retrofit log the headers and bodies of both requests and responses.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
                .build();
        restService = restAdapter.create(WPService.class);



        // When the activity is recreated, the FragmentManager restores the fragment through its
        // no-arg constructor, so adding another one here would duplicate it.
        if (savedInstanceState == null) {
            newPlaceholderFragment();
        }



    }


    /**
     * The service and session values reach the fragment through this constructor. An instance
     * made with the no-arg constructor takes them from the activity in onCreateView.
     */
    private void newPlaceholderFragment() {
        placeholderFragment = new PlaceholderFragment(restService, sessionId,
                headIcon, id_user);
        getFragmentManager().beginTransaction()
                .add(R.id.container, placeholderFragment).commit();
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {


        /**
         * Set in onCreateView and used later as the context for PersonInfoBasicAdapter.
         */
        private Activity activity;
        public static final int PUTFRIENDSREQUEST = 1;

        private String sessionId_fram;
        private String headIcon_frame;
        private String id_frame;

        private WPService restService_fram;


        private View footerView;
        private ListView listView;

        private GridView gridView;

        private SimpleAdapter saImageItems;


        private View headerView;
        private View rootView;

        private PersonInfoBasicAdapter personInfoAdapter;
        private String docID;


        public PlaceholderFragment(WPService restService, String sessionId,
                                    String headIcon,String id_user) {
            sessionId_fram = sessionId;
            restService_fram = restService;
            headIcon_frame = headIcon;
            id_frame = id_user;
        }

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_person_info, container,
                    false);

            activity = getActivity();
            // A null service means this instance came from the no-arg constructor, so the values
            // are copied from the host. The cast assumes the host is a DetailInfoActivity.
            if (restService_fram == null) {
                DetailInfoActivity host = (DetailInfoActivity) activity;
                restService_fram = host.restService;
                sessionId_fram = host.sessionId;
                headIcon_frame = host.headIcon;
                id_frame = host.id_user;
            }
            listView = (ListView) rootView.findViewById(R.id.listView_personinfo);
            listView.setDividerHeight(0);
            // The profile is requested again each time the fragment's view is created.
            getUserProfileArray();
            return rootView;
        }




        // 从服务器获取用户资料
        private void getUserProfileArray() {

            System.out.println("发出Rest请求");
            restService_fram.getUserProfile(sessionId_fram,
                    new Callback<GetUserProfileResult>() {

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Failures are only printed, so the list stays empty.
                            System.out.println(retrofitError);
                        }

                        @Override
                        public void success(GetUserProfileResult result,
                                            Response response) {

                            // A null or unsuccessful result also leaves the list without an
                            // adapter.
                            if(result  !=  null) {
                                if (result.isSuccess) {
                                    setListView(result);
                                }
                            }

                        }
                    });
        }


        private void makeHeader() {
        }


        /**
         * Builds the "技能标签" footer with its bottom row hidden and the tag grid filled. It is added
         * before makeList sets the adapter, because older Android versions require footers to be
         * added before setAdapter.
         */
        private void makeFooter() {
            View view = getActivity().getLayoutInflater().inflate(R.layout.personinfo_footer, null);
            TextView textView_title = (TextView)view.findViewById(R.id.textView_title);
            textView_title.setText("技能标签");
            LinearLayout ll_bottom = (LinearLayout)view.findViewById(R.id.ll_bottom);
            ll_bottom.setVisibility(View.GONE);
            gridView = (GridView) view.findViewById(R.id.gridView);
            initGrid();
            listView.addFooterView(view);
        }


        private void initGrid() {
            saImageItems = initSimpleAdapter();
            gridView.setAdapter(saImageItems);
            saImageItems.notifyDataSetChanged();
        }


        /**
         * Each row map's "name" value is bound to the tag_button view of one grid cell.
         */
        private SimpleAdapter initSimpleAdapter() {
            ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

            pushtolist(listItems);

            saImageItems = new SimpleAdapter(getActivity(), listItems,
                    R.layout.listview_personinfo_gridviewitem,
                    new String[]{"name"},
                    new int[]{R.id.tag_button});
            return saImageItems;
        }

        private void pushtolist(ArrayList<HashMap<String, Object>> listItems) {

            // Fills the grid with ten fixed entries, "name0" through "name9", whatever the profile
            // holds.
            for (int i = 0; i < 10; ++i) {
                HashMap<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("name", "name" + i);
                listItems.add(listItem);
            }
        }


        private void makeListItems(ArrayList<PersonInfoGroupItem> al) {
            personInfoAdapter = new PersonInfoBasicAdapter(activity, al);
            listView.setAdapter(personInfoAdapter);
            personInfoAdapter.notifyDataSetChanged();

        }

        /**
         * Every unit except the last becomes one Item, taking itemName from "ptemplatename",
         * theType from "dname" and alSub from makeAlSub. The last unit only decides
         * showBottomButton, which is true unless its "btnname" is missing or "NONE". For example,
         * three units give two items and the third sets the button. One unit gives no items, and
         * an empty list leaves showBottomButton as PersonInfoGroupItem sets it.
         */
        private PersonInfoGroupItem makeGroupItem(String key,ArrayList<HashMap<String,String>> al_unit){
            PersonInfoGroupItem groupItem = new PersonInfoGroupItem();
            groupItem.groupName = key;
            groupItem.showGroupTitle = true;
            int al_unit_size = al_unit.size();

            for(int i=0;i<al_unit_size;i++){
                HashMap<String,String> unit = al_unit.get(i);
                PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
                item.itemName ="";
                item.icon = "";
                if(i == al_unit_size -1 ){
                    String btnname = unit.get("btnname");
                    if(btnname != null && !btnname.equals("NONE")){
                        groupItem.showBottomButton = true;
                    }else {
                        groupItem.showBottomButton = false;
                    }
                }else{
                    // This value is overwritten on the last iteration, so only the last unit's
                    // btnname decides the result.
                    groupItem.showBottomButton = true;
                    item.itemName = unit.get("ptemplatename");
                    item.theType = unit.get("dname");

                    makeAlSub(item,unit);
                    groupItem.al.add(item);
                }

            }
            return groupItem;
        }

        /**
         * "dspec" is a comma-separated list of keys in the same unit, read in order. For example,
         * dspec "age,city" with age "30" and no city gives alSub ["30"]. A missing dspec throws a
         * NullPointerException, which setListView catches and logs.
         */
        private void makeAlSub(PersonInfoGroupItem.Item item, HashMap<String, String> unit) {
            item.alSub.clear();
            String[] keys = unit.get("dspec").split(",");

            for(String str:keys){

                if(unit.get(str) !=  null){
                    String temp = unit.get(str);
                    item.alSub.add(temp);
                }
            }
        }




        /**
         * Any exception from building the footer or the groups is logged. In that case the footer
         * may already be attached while the list has no adapter.
         */
        final void setListView(GetUserProfileResult docDetailsEntity) {
            try {

                makeFooter();
                makeList(docDetailsEntity);
            } catch (Exception e) {
                Log.e("DetailInfoActivity", "setListView failed", e);


            }
        }



        /**
         * The profile is a list of maps from group name to units, and each map entry becomes one
         * group. Groups follow the list order, and within one map they follow HashMap iteration
         * order. A null profile throws inside the loop and is caught by setListView.
         */
        private void makeList(GetUserProfileResult profileResult) {

            ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();

            ArrayList<HashMap<String,ArrayList<HashMap<String,String>>>> arrays = profileResult.profile;
            al.clear();
            for(HashMap<String,ArrayList<HashMap<String,String>>> iterable_element:arrays){
                Iterator iter = iterable_element.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String group_key = (String)entry.getKey();
                    ArrayList<HashMap<String,String>> al_unit = ( ArrayList<HashMap<String,String>>) entry.getValue();
                    PersonInfoGroupItem groupItem =  makeGroupItem(group_key,al_unit);
                    al.add(groupItem);
                }
            }

            // The adapter is set once with all groups, after the loop has finished.
            makeListItems(al);

        }
    }
}
