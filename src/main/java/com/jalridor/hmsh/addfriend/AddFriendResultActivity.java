/*
 * Shows the users matching a search keyword. It reads the server domain and session id from the
 * stored session, builds a Retrofit client against that domain, and sends the keyword from the
 * launching intent. The returned users fill the list through AddFriendResultAdapter. The activity
 * adds itself to CommonField.listActivity when created and removes itself when destroyed, and the
 * back area of its custom action bar closes it.
 */
package com.jalridor.hmsh.addfriend;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.entity.SearchUserRequest;
import com.jalridor.hmsh.entity.SearchUserResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFriendResultActivity extends Activity {
    AddFriendResultAdapter adapter;
    private View rootView;
    private WPService restService;
    private String endpoint;
    private SessionManager session;
    private String keyword;
    private String sessionId;
    ListView listView_searchresult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        rootView = AndroidMethod.getRootView(this);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        session = new SessionManager(getApplicationContext());
        // The endpoint must be read before the RestAdapter is built, because setEndpoint takes it.
        // Both "Domain" and "SessionId" come from the same stored user details.
        endpoint=session.getUserDetails().get("Domain");
        sessionId=session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(endpoint)
                .build();
        restService = restAdapter.create(WPService.class);
        // If the intent carries no "keyword" extra, the value is null and is sent in the request
        // as it is.
        keyword=getIntent().getStringExtra("keyword");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common2);
        TextView textView_title=(TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        textView_title.setText(getString(R.string.Search_Results));
        // This must run after setCustomView, because it looks up the back view inside the custom
        // action bar layout.
        setActionBar(actionBar);
        listView_searchresult = (ListView) findViewById(R.id.listView_searchresult);
        // The request is asynchronous, so the list stays empty until the success callback sets an
        // adapter.
        initdata();
        // This registration is undone in onDestroy, so the shared list holds only activities that
        // are still alive.
        CommonField.listActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        CommonField.listActivity.remove(this);
        super.onDestroy();
    }

    private void setActionBar(ActionBar actionBar) {
        LinearLayout contact_linear=(LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
        contact_linear.setOnClickListener(actionBarListener);
    }
    /**
     * This listener is attached only to the back view, so the single case covers every click it
     * receives.
     */
    View.OnClickListener actionBarListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_actionBar:
                    AddFriendResultActivity.this.finish();
                    break;
            }
        }
    };
    private void initdata() {
        SearchUserRequest searchUserRequest=new SearchUserRequest();
        searchUserRequest.setKeyword(keyword);
        // The session id goes as its own argument next to the request body holding the keyword.
        restService.searchUserByParam(sessionId, searchUserRequest, new Callback<SearchUserResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure no adapter is set, so the list stays empty and only the toast reports
                // the error.
                Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void success(SearchUserResponse searchUserResponse, Response response) {
                Toast.makeText(getApplicationContext(), getString(R.string.load_the_success), Toast.LENGTH_LONG).show();
                // A new adapter is built on each success. If getUserList returns null, the
                // adapter's getCount reports zero rows.
                adapter = new AddFriendResultAdapter(AddFriendResultActivity.this, searchUserResponse.getUserList());
                listView_searchresult.setAdapter(adapter);
            }
        });
    }
}
