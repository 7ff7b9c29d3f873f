/*
 * Displays the page named by the "url" intent extra in a JavaScript-enabled WebView. A wait dialog
 * stays up until the first load reaches full progress. Links are kept inside the view. Both the
 * action-bar back button and the hardware back key step back through the WebView's history before
 * leaving the activity.
 */
package com.jalridor.hmsh.systemnews;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.WaitDialog;

public class SystemShowActivity extends Activity {

    private WebSettings settings;
    private WebView webView;
    private String url;
    private WaitDialog waitDialog;
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_show);
        setActionBar();
        waitDialog = new WaitDialog(SystemShowActivity.this);
        //弹出一个等待进度条。
        waitDialog.startProgressDialog(getString(R.string.loading_now));
        webView = (WebView) findViewById(R.id.webView);
        // 获取setting对象
        settings = webView.getSettings();
        //启用支持javascript
        settings.setJavaScriptEnabled(true);
        //载入网页内容
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        //设置web视图客户端
        webView.setWebViewClient(new WebViewClient() {
            //网页加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //载入网页
                view.loadUrl(url);
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //不断刷新，进度变成100后，取消进度条
                if (newProgress == 100) {
                    waitDialog.stopProgressDialog();
                }
            }
        });
    }

    public void setActionBar() {
        //获取ActionBar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);//加入显示设置
        actionBar.setCustomView(R.layout.actionbar_common);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        title.setText(getString(R.string.system_info));
        //监听返回事件
        LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_linner);
        back_actionBar.setOnClickListener(new View.OnClickListener() {//监听返回事件
            public void onClick(View view) {
                // Mirrors onKeyDown: history is consumed first, and the activity closes only when
                // there is nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SystemShowActivity.this.finish();
                }
            }
        });
        //隐藏右侧图标
        LinearLayout imageView = (LinearLayout) actionBar.getCustomView().findViewById(R.id.imageView_linner);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key with history available is consumed here; every other key, and back
        // with no history, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
