/*
 * Shows the outcome of a WeChat Pay transaction and sends the user back to where the payment
 * started. onCreate captures the session id, builds the Retrofit service, reads the payment origin
 * from CommonField.wxPayFrom and finds the views. It then hands the launch intent to the WeChat
 * API, which reports back through onResp. A response with error code 0 sends status "1" for
 * CommonField.tradeNo to the server and shows the amount and order number; any other code switches
 * the screen to the failure state. Every exit, Back included, goes through gobackcart.
 */
package com.jalridor.hmsh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.restbean.GetPayResult;
import com.alipay.restbean.PayRequest;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * <微信支付返回界面>
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	/**
	 * Created in onCreate and reused by onNewIntent, so every delivered intent is handled the same
	 * way.
	 */
	private IWXAPI api;

	private ImageButton image_btn;// 返回按钮

	private TextView tv_goback;// 立即回主菜单

	private LinearLayout ll_lookorder;// 查看订单

	private Activity ctx;

	/**
	 * Sections that onResp makes visible in both the success and the failure branch.
	 */
	private RelativeLayout pay_title, line1, line2, pay_body, line3, line4,
			line5;

	private ImageView iv_success_png;// 状态图片

	private TextView tv_paystatus, tv_money, tv_ordernum;
	private TextView tv_lookorder;
	/** 回调用的 */
	public static DoneListener payListener;
	/**
	 * gobackcart calls this when the origin is WebActivity and calls payListener when it is
	 * WeiYingGouFragment; both fields are static and shared across instances.
	 */
	public static DoneListener payListener1;
	/** 支付来自哪里 WeiYingGouFragment || WebActivity */
	private String judge;
	// 网络请求
	/** 请求地址 */
	private String endpoint;
	/** 网络服务 */
	private WPService restService;
	/** sessionId */
	private String sessionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);

		ctx = this;
		// Read once here and sent with every later status request.
		sessionId = AndroidMethod.sessionId;
		initRestService();
		judge = CommonField.wxPayFrom;

		// onResp writes to these views, so they are looked up before the intent is handed to the
		// API below.
		initView();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	private void initRestService() {
		endpoint = AndroidMethod.requestDomain;
		// FULL log level logs each request and response in full.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		pay_title = (RelativeLayout) findViewById(R.id.pay_title);
		line1 = (RelativeLayout) findViewById(R.id.line1);
		line2 = (RelativeLayout) findViewById(R.id.line2);
		pay_body = (RelativeLayout) findViewById(R.id.pay_body);
		line3 = (RelativeLayout) findViewById(R.id.line3);
		line4 = (RelativeLayout) findViewById(R.id.line4);
		ll_lookorder = (LinearLayout) findViewById(R.id.ll_lookorder);
		line5 = (RelativeLayout) findViewById(R.id.line5);

		image_btn = (ImageButton) findViewById(R.id.image_btn);
		tv_goback = (TextView) findViewById(R.id.tv_goback);
		iv_success_png = (ImageView) findViewById(R.id.iv_success_png);
		tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_lookorder = (TextView) findViewById(R.id.tv_lookorder);

		// All three controls leave through gobackcart, the same path Back takes.
		tv_lookorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackcart();
			}
		});
		image_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gobackcart();
			}
		});
		tv_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackcart();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery, and handleIntent passes this
		// new result to onResp because the existing instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付回调
		if (resp.getType() == 5) {
			// The code is compared as text, so only 0 counts as success; any other value, such as
			// -2, takes the failure branch.
			if ("0".equals(String.valueOf(resp.errCode))) {
				// 通知服务器修改状态
				getPayStatus(CommonField.tradeNo, "1");
				pay_title.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				pay_body.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				ll_lookorder.setVisibility(View.VISIBLE);
				line5.setVisibility(View.VISIBLE);
				// Built as the payMoney label, then "￥", then CommonField.price.
				tv_money.setText(new StringBuilder(ctx.getString(R.string.payMoney)).append("￥")
						.append(CommonField.price).toString());
				tv_ordernum.setText(new StringBuilder(ctx
						.getString(R.string.orderNum)).append(
						CommonField.tradeNo).toString());
			} else {
				// Shows the same sections as on success, but the image and status text are swapped
				// and the amount line shows a retry hint instead.
				pay_title.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				pay_body.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				ll_lookorder.setVisibility(View.VISIBLE);
				line5.setVisibility(View.VISIBLE);
				iv_success_png.setImageResource(R.drawable.pay_fail_new);
				tv_paystatus.setText(ctx.getString(R.string.payFail));
				tv_money.setText(ctx.getString(R.string.tryLaterAgain));
				tv_ordernum.setText(new StringBuilder(ctx
						.getString(R.string.orderNum)).append(
						CommonField.tradeNo).toString());

			}
		}

	}

	/**
	 * 通知来源界面并关闭支付相关界面
	 */
	private void gobackcart() {
		// judge was copied from CommonField.wxPayFrom in onCreate; for WebActivity, payListener1
		// is notified, then the two activities held in AndroidMethod are finished, followed by
		// this one.
		if ("WebActivity".equals(judge)) {
			payListener1.jobDone();
			((Activity) AndroidMethod.requestContext1).finish();
			((Activity) AndroidMethod.requestContext).finish();
			ctx.finish();
		} else if ("WeiYingGouFragment".equals(judge)) {
			payListener.jobDone();
			((Activity) AndroidMethod.requestContext1).finish();
			((Activity) AndroidMethod.requestContext).finish();
			ctx.finish();
		} else {
			// Any other origin, null included, only closes this screen.
			ctx.finish();
		}
	}

	/**
	 * 通知服务器更改订单状态
	 */
	private void getPayStatus(String tradeNo, String status) {
		// The order number and status go out together with the session id captured in onCreate.
		PayRequest payRequest = new PayRequest();
		payRequest.order_sn = tradeNo;
		payRequest.pay_status = status;
		restService.getPayResponseResult(sessionId, payRequest,
				new Callback<GetPayResult>() {

					@Override
					public void success(GetPayResult payResult, Response response) {
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the buttons, so the origin is notified and closed as well.
		gobackcart();
	}

}
