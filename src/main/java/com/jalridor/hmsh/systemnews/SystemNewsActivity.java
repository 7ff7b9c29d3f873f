/*
 * Shows a paged list of system messages for the logged-in session and lets the user open each one.
 * onCreate reads the domain and session id from SessionManager, builds a Retrofit service, wires
 * pull-to-refresh and load-more on the list, and starts the first load. Every load goes through
 * getInstantMsgs with an offset and a page size. Its callbacks replace or append to items, redraw
 * the adapter, post a completion message to the handler to end the list's refresh or load-more
 * state, and switch between the list and the empty view. Clicking an unread item sends a
 * mark-as-read request through setInstantMsgsIsRead, and every connected click opens the item's
 * url in a web view.
 */
package com.jalridor.hmsh.systemnews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.systemnews.adapter.SystemNewsAdapter;
import com.jalridor.hmsh.systemnews.bean.SetSystemRequest;
import com.jalridor.hmsh.systemnews.bean.SetSystemResponse;
import com.jalridor.hmsh.systemnews.bean.SystemRequest;
import com.jalridor.hmsh.systemnews.bean.SystemResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ClassName: SystemNewsActivity
 * 描述：系统消息页面
 */
public class SystemNewsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by every instance. Only the first load skips the refresh/load-more
     * completion message. A successful first load, a pull or a load-more clears it, and after that
     * it stays false for the life of the process.
     */
    public static boolean isFirst = true;
    private List<SystemResponse.Item> items = new ArrayList<>();
    private SystemNewsAdapter adapter;
    private SessionManager session;
    /**
     * Static, so it is shared by every instance; onCreate sets it from the stored user details
     * before building the REST adapter.
     */
    private static String endpoint;//域名
    /**
     * Sent with every request as the session identifier; it is read once in onCreate.
     */
    private static String sessionId;//会话id
    private CustomListView listview;//下拉刷新、上拉加载控件
    private LinearLayout ll_msg;
    private WPService restService; // 接口访问类
    private WaitDialog waitDialog;//等待进度条
    /**
     * Page size for every list request.
     */
    private int itemsLimit = 20;//消息请求的条数
    /**
     * Offset of the first message requested; it starts at 0 and grows by itemsLimit on each
     * load-more.
     */
    private int itemsIndexMin;//请求消息的数据索引数
    /**
     * Size of items after the last successful load; load-more compares it with itemsIndexMin +
     * itemsLimit to tell whether the last page came back full.
     */
    int count = 0;
    private final int ONREFRESH_COMPLETE = 101;//正在刷新 - 完成"消息
    private final int ONLOADMORE_COMPLETE = 102;// 正在加载更多- 完成"消息
    /**
     * True for load-more and false for refresh or the first load; the callbacks use it to choose
     * between appending and replacing, and to pick which completion message to send.
     */
    private boolean isRefresh_more = false;//是否正在加载更多
    /**
     * Sent as the new read state when an item is clicked; it starts true and nothing here changes
     * it.
     */
    private boolean testFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_news);
        waitDialog = new WaitDialog(SystemNewsActivity.this);
        setActionBar();
        session = new SessionManager(getApplicationContext());
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(endpoint)
                .build();
        restService = restAdapter.create(WPService.class);
        listview = (CustomListView) findViewById(R.id.system_listview);
        ll_msg = (LinearLayout)findViewById(R.id.ll_msg);
        adapter = new SystemNewsAdapter(SystemNewsActivity.this, items);//适配器
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(new CustomListView.OnRefreshListener() { // 下拉刷新
            @Override
            public void onRefresh() {
                if (CollectUtil.isNetworkConnected(SystemNewsActivity.this)) {
                    // Resetting the offset and isRefresh_more to false makes the success callback
                    // clear the list and refill it from the first page.
                    itemsIndexMin = 0;
                    isRefresh_more = false;
                    isFirst = false;
                    getInstantMsgs(itemsIndexMin, itemsLimit);
                } else {
                    //因为网络没反应时,数据加载完毕必须执行以下语句,才能完成刷新
                    handler.sendEmptyMessage(ONREFRESH_COMPLETE);
                    Toast.makeText(SystemNewsActivity.this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
                }
            }
        });
        listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() { // 上拉加载（加载更多）
            public void onLoadMore() {
                if (CollectUtil.isNetworkConnected(SystemNewsActivity.this)) {
                    // A full page means more may exist: after a first load of 20 items, count 20
                    // equals 0 + 20, so the offset becomes 20 and the next page is requested. If
                    // only 13 came back, 13 is not 20, so no request is made and the load-more
                    // state just ends after 300 ms.
                    if (count == (itemsIndexMin + itemsLimit)) {
                        itemsIndexMin = itemsIndexMin + itemsLimit;
                        isRefresh_more = true;
                        isFirst = false;
                        getInstantMsgs(itemsIndexMin, itemsLimit);
                    } else {
                        // 服务器数据已加载完毕
                        handler.sendEmptyMessageDelayed(ONLOADMORE_COMPLETE, 300);
                    }
                } else {
                    handler.sendEmptyMessage(ONLOADMORE_COMPLETE);
                    Toast.makeText(SystemNewsActivity.this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first load uses offset 0 and isRefresh_more false. The wait dialog is shown only
        // here.
        if (CollectUtil.isNetworkConnected(SystemNewsActivity.this)) {
            //弹出一个等待进度条。
            waitDialog.startProgressDialog(getString(R.string.loading));
            getInstantMsgs(itemsIndexMin, itemsLimit);
        } else {
            Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 消息刷新
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONREFRESH_COMPLETE:
                    // 通知程序数据在refreshView 中刷新－完成
                    listview.onRefreshComplete();
                    break;
                case ONLOADMORE_COMPLETE:
                    listview.onLoadMoreComplete();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取咨询消息
     *
     * @param itemsIndexMin 获取消息的条数索引
     * @param itemsLimit    获取消息的条数
     */
    public void getInstantMsgs(final int itemsIndexMin, int itemsLimit) {
        SystemRequest request = new SystemRequest();
        request.setItemsIndexMin(itemsIndexMin);
        request.setItemsLimit(itemsLimit);
        restService.getInstantMsgs(sessionId, request, new Callback<SystemResponse>() {
            @Override
            public void success(SystemResponse getMsgIndexResponse, Response response) {
                // A null body or a null item list leaves items and count unchanged and sends no
                // completion message, but the view swap below and the dialog dismissal still run.
                if (getMsgIndexResponse != null && getMsgIndexResponse.items != null) {
                    if (isRefresh_more) { // 加载更多
                        items.addAll(getMsgIndexResponse.items);
                    } else { // 刷新
                        items.clear();
                        items.addAll(getMsgIndexResponse.items);
                    }
                    count = items.size();
                    adapter.notifyDataSetChanged();
                    // The load started from onCreate ends here without a completion message. Later
                    // loads end the refresh or load-more state that matches isRefresh_more.
                    if (isFirst) { // 首次访问
                        isFirst = false;
                    } else {
                        if (isRefresh_more) { // 刷新更多
                            handler.sendEmptyMessage(ONLOADMORE_COMPLETE);
                        } else {  // 刷新
                            handler.sendEmptyMessage(ONREFRESH_COMPLETE);
                        }
                    }
                }
                // An empty list hides the list view and shows ll_msg; this also happens when a
                // refresh returns zero items.
                if (items.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    ll_msg.setVisibility(View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    ll_msg.setVisibility(View.VISIBLE);
                }
                waitDialog.stopProgressDialog();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String msg = "failure";
                Log.e("msg", msg);
                waitDialog.stopProgressDialog();
                // While isFirst is still true, a failed first load posts no completion message;
                // later failures post one so the list leaves its pull or load-more state.
                if (!isFirst) {
                    if (isRefresh_more) {
                        handler.sendEmptyMessage(ONLOADMORE_COMPLETE);
                    } else {
                        handler.sendEmptyMessage(ONREFRESH_COMPLETE);
                    }
                }
                if (items.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    ll_msg.setVisibility(View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    ll_msg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置消息已读
     *
     * @param position 索引
     * @param id       消息id
     * @param isRead   是否已读
     */
    public void setInstantMsgsIsRead(final int position, int id, final boolean isRead) {
        // The request holds a single item carrying the message id and the new read state.
        final SetSystemRequest request = new SetSystemRequest();
        SetSystemRequest.Item item = new SetSystemRequest.Item();
        item.id = id;
        item.isread = isRead;
        request.items.add(item);
        restService.setInstantMsgsIsRead(sessionId, request, new Callback<SetSystemResponse>() {
            @Override
            public void success(SetSystemResponse setMsgHasReadResponse, Response response) {
                // The local item is updated only when the server reports isSuccess; on failure or
                // a false flag the list keeps its old read state. The position was captured when
                // the call was made.
                if (setMsgHasReadResponse != null && setMsgHasReadResponse.isSuccess) {
                    items.get(position).isread = isRead;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String msg = "";
                Log.v("SystemnewsActivity", msg);
            }
        });
    }

    /**
     * 头部导航栏设置
     */
    public void setActionBar() {
        ActionBar actionBar = getActionBar();//获取ActionBar
        // Replaces the standard bar with the shared custom layout, then sets the title, makes back
        // finish this activity, and hides the right-hand icon.
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        title.setText(getString(R.string.system_info));
        LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_linner);
        back_actionBar.setOnClickListener(new View.OnClickListener() {//监听返回事件
            public void onClick(View view) {
                SystemNewsActivity.this.finish();
            }
        });
        LinearLayout imageView = (LinearLayout) actionBar.getCustomView().findViewById(R.id.imageView_linner);
        imageView.setVisibility(View.GONE);
    }

    /**
     * 监听条目单击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CollectUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        } else {
            // List positions run one ahead of indices in items, so a click at position 1 reads
            // items[0]; the same shifted index is passed to setInstantMsgsIsRead.
            SystemResponse.Item item = items.get(position - 1);
            int item_id = item.id;
            boolean isRead = item.isread;
            String url = item.xmpp_payload.url;
            // Runs on every connected click, read or not, before any request is sent.
            CommonField.chatNewFrangment.flushGroupInfo();
            // 未阅读
            if (!isRead) {
                // 调接口
                setInstantMsgsIsRead(position - 1, item_id, testFlag);
            }
            // 跳转H5页面
            Intent mIntent = new Intent();
            // The page opens at once without waiting for the read-state callback; the flag extra
            // carries this activity's name for the opened page.
            mIntent.putExtra("flag", "SystemNewsActivity");
            AndroidMethod.openWebView(this, url, mIntent);
        }
    }

    /**
     * 跳转到webview
     */
    public void jump(String url) {
        // Opens url the same way as onItemClick, with the same flag extra, but sends no read-state
        // request.
        Intent mIntent = new Intent();
        mIntent.putExtra("flag", "SystemNewsActivity");
        AndroidMethod.openWebView(this, url, mIntent);
    }
}
