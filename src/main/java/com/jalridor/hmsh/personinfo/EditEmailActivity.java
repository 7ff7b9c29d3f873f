/*
 * Changes the signed-in user's email through a verification code. onCreate reads the session id,
 * builds a Retrofit service on the endpoint taken from the "domainString" extra or a default from
 * CommonField, and wires up the views. Tapping the code button checks the address, calls
 * getUserCode and starts a 60-second countdown that disables the button. The id returned by that
 * request is stored and later sent as verify_id by doneEditInterface when the submit area is
 * tapped. A successful verification finishes with flag 1 and the entered address; the back area
 * and back key finish with flag 0.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.entity.RegisterUserResponse;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.LoginResult;
import com.jalridor.hmsh.model.UserIdentityRequest;
import com.jalridor.hmsh.model.UserIdentityResult;
import com.jalridor.hmsh.model.UserIdentityVerifyRequest;
import com.jalridor.hmsh.register.AgreementActivity;
import com.jalridor.hmsh.register.RegisterActivity;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditEmailActivity extends Activity implements View.OnClickListener {
	private String endpoint;
	private String id;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private TextView btn_reget_captcha;
	private EditText mobile_num;
	private EditText text_code;
	TextView txt_content;
	private WPService restService;
	LinearLayout new_reg;
	TextView new_regtext;
	private View rootView;
	LinearLayout rrrrr11;

	private PopupWindow popuWindow1;

	private View contentView1;

	// 用于保存数据
	private String mobile;
	private String code;
	private String sessionId;
	private String sed;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_new_email);
		rootView = AndroidMethod.getRootView(this);

		session = new SessionManager(getApplicationContext());
		// The session id comes from the stored user details and is sent with both identity
		// requests.
		sessionId = session.getUserDetails().get("SessionId");

		getDeviceMetoics();
		init();

		endpoint = getIntent().getStringExtra("domainString");
		// A null or empty extra falls back to the default endpoint.
		if (endpoint == null || endpoint.equals("")) {
			endpoint = CommonField.domainOr("https://shop.example/statichtml/site01/site/public");
		}
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.Change_Email));
		// Only the back area of this action-bar layout gets a listener.
		setActionBar(actionBar);
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void setActionBar(ActionBar mActionBar) {
		LinearLayout contact_linear = (LinearLayout) mActionBar
				.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				back(0);
				break;
			}
		}
	};

	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;
	}

	private void init() {
		initView();
		initData();
	}

	private void initData() {
		// Total 60000 ms with a tick every 1000 ms. The same timer is created once and restarted
		// by start() on each request.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}

	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		text_code = (EditText) findViewById(R.id.text_code);
		text_code.addTextChangedListener(textWatcher);
		txt_content = (TextView) findViewById(R.id.txt_content);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext = (TextView) findViewById(R.id.new_regtext);
	}

	private CharSequence getClickableSpan() {
		SpannableString spanStr = new SpannableString(
				getString(R.string.Agree_wyg));
		// All three spans cover characters 14 to 21 of the string resource. The link opens the
		// agreement screen, and the resource text must be at least 22 characters long or setSpan
		// throws.
		spanStr.setSpan(new UnderlineSpan(), 14, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				startActivity(new Intent(EditEmailActivity.this, AgreementActivity.class));
			}
		}, 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}


	class TimeCount extends CountDownTimer {// CountDownTimer是一个抽象类
		/**
		 * @param millisInFuture
		 *            表示以milliseconds为单位的倒计时的总数 例如millisInFuture=1000表示1秒
		 * 
		 * @param countDownInterval
		 *            表示 间隔 多少毫秒 调用一次 onTick 例如: countDownInterval =1000
		 *            ； 表示每1000毫秒调用一次onTick()
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget_captcha.setText(getString(R.string.Resend));
			btn_reget_captcha.setClickable(true);
			// 重新获取
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_reget_captcha.setClickable(false);
			// Integer division drops the remainder; for example, 59400 ms left shows as "59秒". The
			// button stays unclickable on every tick.
			btn_reget_captcha.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private TimeCount timeCount;

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		// Both fields are read on every click before the switch. mobile holds the email address
		// despite its name, and back(int) returns it.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (id) {
		case R.id.text_ver:
			if (mobile == null || mobile.length() <= 0) {
				Toast.makeText(EditEmailActivity.this,
						getString(R.string.email_cant_empty), Toast.LENGTH_LONG)
						.show();
			} else {
				boolean isEmail = AndroidMethod.checkEmail(mobile);
				if (isEmail) {
					getUserCode();
					// The countdown starts as soon as the request is sent, without waiting for the
					// response. The failure callback undoes it.
					timeCount.start();
				} else {
					Toast.makeText(EditEmailActivity.this,
							getString(R.string.email_format_error),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.new_reg:
			// Both the address and the code must be non-empty before the email format is checked.
			if (mobile.length() > 0 && code.length() > 0) {
				boolean isEmail = AndroidMethod.checkEmail(mobile);
				if (isEmail) {
					doneEditInterface();
				} else {
					Toast.makeText(EditEmailActivity.this,
							getString(R.string.email_format_error),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(EditEmailActivity.this,
						getString(R.string.email_verifycode_cant_empty),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rrrrr11:
			Intent i = new Intent(this, RegisterActivity.class);
			i.putExtra("domainString", endpoint);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改为新邮箱
	 */
	private void doneEditInterface() {
		UserIdentityVerifyRequest request = new UserIdentityVerifyRequest();
		request.signup_method = "email";
		request.code = code;
		request.email = mobile;
		// The country code is fixed. verify_id is the id from the last successful getUserCode, or
		// null if no code was ever issued.
		request.country_code = "+86";
		request.verify_id = id;
		// sed is the current time in whole seconds as a string. setParameterToSession later stores
		// it with the login serial number.
		sed = System.currentTimeMillis() / 1000 + "";
		restService.userIdentityVerify(sessionId, request,
				new Callback<BaseResult>() {
					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(
								getApplication(),
								getString(R.string.edit_fail)
										+ arg0.getMessage(), Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void success(BaseResult arg0, Response arg1) {
						// Only the server's isSuccess flag decides the outcome here; network and
						// HTTP errors arrive in failure instead.
						if (arg0.isSuccess) {
							Toast.makeText(getApplication(),
									getString(R.string.edit_success),
									Toast.LENGTH_LONG).show();
							// Finishing with flag 1 returns the verified address as the "result"
							// extra.
							back(1);
						} else {
							Toast.makeText(
									getApplication(),
									getString(R.string.edit_fail)
											+ arg0.message, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	/**
	 * Builds a LoginResult from the response's other data, stores the password-set flag, and
	 * creates a login session from the endpoint, the entered email and the response password. It
	 * then stores the login serial number with sed, so it depends on doneEditInterface having set
	 * sed.
	 */
	protected void setParameterToSession(RegisterUserResponse arg0) {
		LoginResult result = new LoginResult();
		result.setOther(arg0.getOther());
		Boolean isSetPassword = arg0.getOther().getIsSetPassword();
		session.setIsSetPasswordToSession(isSetPassword);
		session.createUserLoginSession(endpoint, mobile, arg0.getProsodyim()
				.getPsasword(), result);
		session.doneMD5toSession(arg0.getUser_login_sn(), sed);
	}

	/**
	 * Copies the five XMPP connection values into the CommonField static fields and into the
	 * session store, keeping both in step.
	 */
	protected void putXmppSession(RegisterUserResponse arg0) {
		portString = arg0.getProsodyim().getPort();
		hostString = arg0.getProsodyim().getHost();
		domainString = arg0.getProsodyim().getDomain();
		usernameString = arg0.getProsodyim().getUsername();
		passwordString = arg0.getProsodyim().getPsasword();
		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		session.putXmpploginInfo(domainString, hostString, portString,
				usernameString, passwordString);
	}

	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;

	private void getUserCode() {
		UserIdentityRequest request = new UserIdentityRequest();
		request.country_code = "+86";
		request.email = mobile;
		request.signup_method = "email";
		restService.userIdentity(sessionId, request,
				new Callback<UserIdentityResult>() {
					// Errors on the code request show a message and stop the countdown already
					// started.
					@Override
					public void failure(RetrofitError arg0) {
						timeCount.cancel();
						// cancel() does not fire onFinish, so calling it directly restores the
						// "Resend" label and re-enables the button at once.
						timeCount.onFinish();
						Toast.makeText(getApplication(),
								getString(R.string.edit_fail) + arg0.getMessage(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(UserIdentityResult arg0, Response arg1) {
						// This id is kept for doneEditInterface to send back as verify_id.
						id = arg0.id;
						String msg = arg0.message;
						if (msg != null && msg.length() > 0) {
						}
						Toast.makeText(getApplication(), arg0.message,
								Toast.LENGTH_LONG).show();
						// Once a code is issued, the email field no longer takes focus. The
						// address later submitted therefore stays the one the code was sent to.
						mobile_num.setFocusableInTouchMode(false);
						mobile_num.setFocusable(false);
					}
				});
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			temp = arg0;
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			String edit_new = arg0.toString();
			// The submit label turns orange when the trimmed input is exactly six characters and
			// grey otherwise. This only changes the colour; submit still runs with any non-empty
			// code.
			if (edit_new.trim().length() == 6) {
				new_regtext.setTextColor(Color.rgb(235, 99, 23));
			} else {
				new_regtext.setTextColor(Color.rgb(106, 106, 106));
			}
		}
	};
	
	// 点击返回按钮
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back(0);
			}
			// The back key goes through back(0), so the caller gets flag 0 and whatever address
			// was last captured.
			return false;
		}

		public void back(int flag) {
			Intent intent = new Intent();
			// This is the value captured by the most recent onClick; it is null if back runs
			// before any click.
			String text = this.mobile;

			intent.putExtra("flag", flag);// 是否保存 0不保存 1保存
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		}
}
