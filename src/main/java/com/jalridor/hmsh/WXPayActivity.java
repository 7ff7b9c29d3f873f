package com.jalridor.hmsh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalridor.hmsh.common.AndroidMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays a cart order with WeChat (extras subject, goodsSumPrice, goodsOrderNum). WeChat answers in
 * wxapi.WXPayEntryActivity, which then closes this screen (AndroidMethod.requestContext1) and the
 * cart.
 */
public class WXPayActivity extends Activity implements View.OnClickListener {
	/** The app id WXPayEntryActivity registers its answers under. */
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wx_pay);
		AndroidMethod.requestContext1 = this;

		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(APP_ID);

		TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_subject.setText(getIntent().getStringExtra("subject"));
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText(getString(R.string.payMoney) + "￥" + getIntent().getStringExtra("goodsSumPrice"));
		TextView tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_ordernum.setText(getString(R.string.orderNum) + getIntent().getStringExtra("goodsOrderNum"));

		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// WeChat takes over and answers in WXPayEntryActivity.
			PayReq req = new PayReq();
			msgApi.sendReq(req);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
