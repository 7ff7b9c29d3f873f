/*
 * Runs mobile-number login, and doubles as the password-retrieval verify screen when the intent
 * extra "forgetpwd" equals "forgetpwd". onCreate builds a Retrofit WPService against the endpoint
 * extra or a fallback, then wires the views; tapping text_ver checks the number, requests an SMS
 * code and starts a 60-second resend countdown, and tapping new_reg posts the number and code to
 * mobileLogin. On success the XMPP credentials go into CommonField statics and the SessionManager,
 * then ChatNewActivity opens and this screen finishes. Both requests read the shared country_code,
 * which setCountryCode changes, and the sed timestamp is reused between the login request and the
 * session digest.
 */
package com.jalridor.hmsh.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.FileUtils;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.RegisterUserRequest;
import com.jalridor.hmsh.entity.RegisterUserResponse;
import com.jalridor.hmsh.entity.UserRegisterCodeRequest;
import com.jalridor.hmsh.entity.UserRegisterCodeResponse;
import com.jalridor.hmsh.model.LoginResult;
import com.jalridor.hmsh.register.ActionItem;
import com.jalridor.hmsh.register.TitlePopup;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPwdActivity extends Activity implements OnClickListener {
	public Context context;
	/**
	 * Highlights the submit label once the code field holds exactly six characters after trimming,
	 * e.g. "123456" turns it orange (235, 99, 23) while "12345" or "1234567" leave it grey (106,
	 * 106, 106).
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			if (str.trim().length() == 6) {
				new_regtext.setTextColor(Color.rgb(235, 99, 23));
			} else {
				new_regtext.setTextColor(Color.rgb(106, 106, 106));
			}
		}
	};
	private EditText mobile_num;
	private String mobile;
	private EditText text_code;
	private String code;
	private TextView btn_reget_captcha;
	private WPService restService;
	private String endpoint;
	private TimeCount timeCount;
	private SessionManager session;
	private String sessionId;
	/**
	 * Login timestamp in whole seconds; the same string is sent as login_time_stamp and later
	 * passed to doneMD5toSession, so both must come from one assignment.
	 */
	private String sed;
	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;
	private TextView countrycode_mobilelogin;
	private TextView countrycode11;
	private TitlePopup titlePopup;
	/**
	 * Empty until setCountryCode runs; both requests send "86" while it is empty, and only "852"
	 * skips the isMobileNO format check.
	 */
	private String country_code = "";
	private TextView new_regtext;
	private String forgetpwd;
	LinearLayout new_reg;
	ImageView imageView_xiala;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private LinearLayout email_searchpwd;
	private WaitDialog waitDialog;
	/**
	 * Number read from mobile.txt at startup; getUserRegisterCode compares against it so the file
	 * is rewritten only when the number changed.
	 */
	private String file_mobile;
	private LinearLayout rrrrr11;
	private RelativeLayout relative_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		session = new SessionManager(getApplicationContext());
		waitDialog = new WaitDialog(this);
		Intent intent = getIntent();
		endpoint = intent.getStringExtra("domainString");
		forgetpwd = intent.getStringExtra("forgetpwd");
		// A null or empty "domainString" extra falls back to CommonField.domainOr with the
		// built-in default.
		if (endpoint == null || endpoint.equals("")) {
			endpoint = CommonField.domainOr("https://shop.example/statichtml/bjmovie01/site/public");
		}
		// LogLevel NONE stops Retrofit from logging request and response bodies, which here carry
		// codes and credentials.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		getDeviceMetoics();
		init();
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		// 自定义ActionBar
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		// Any value other than "forgetpwd", including a missing extra, gives the mobile-login
		// title.
		if (forgetpwd != null && forgetpwd.equals("forgetpwd")) {
			//找回密码
			textView_title.setText(getString(R.string.retrieve_password));
		}else{
			//手机号登录
			textView_title.setText(getString(R.string.Mobile_authentication_login));
		}
		
		setActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending onTick calls from touching btn_reget_captcha after the activity
		// is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void init() {
		initView();
		initData();
	}

	private void initData() {
		// 60,000 ms in 1,000 ms steps, so the resend label counts down about one second per tick.
		timeCount = new TimeCount(60000, 1000);
	}

	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		// Prefills the last number that received a code and puts the cursor after it; null or
		// empty leaves the field blank.
		file_mobile = readMobileFromFile();
		if (file_mobile != null && file_mobile.length() > 0) {
			mobile_num.setText(file_mobile);
			mobile_num.setSelection(file_mobile.length());
		}
		text_code = (EditText) findViewById(R.id.text_code);
		text_code.addTextChangedListener(textWatcher);
		countrycode_mobilelogin = (TextView) findViewById(R.id.countrycode_mobilelogin);
		countrycode11 = (TextView) findViewById(R.id.countrycode11);
		LinearLayout xiala = (LinearLayout) findViewById(R.id.xiala_pic);
		xiala.setOnClickListener(this);
		// 创建 PopupDialog 对象
		titlePopup = new TitlePopup(this,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		// 给 PopupDialog 添加选项
		titlePopup.addAction(new ActionItem(this, getString(R.string.China),
				R.drawable.xiala_down));
		titlePopup.addAction(new ActionItem(this, getString(R.string.HongKong),
				R.drawable.xiala_down));
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext = (TextView) findViewById(R.id.new_regtext);
		email_searchpwd = (LinearLayout) findViewById(R.id.email_searchpwd);
		rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);
		rrrrr11.setOnClickListener(this);
		// The same flag picks the submit label and whether the email-retrieval row is shown.
		if (forgetpwd != null && forgetpwd.equals("forgetpwd")) {
			new_regtext.setText(getString(R.string.verify));
			email_searchpwd.setVisibility(View.VISIBLE);
		} else {
			new_regtext.setText(getString(R.string.Login));
			email_searchpwd.setVisibility(View.GONE);
		}
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
	}

	/**
	 * Returns null when the read throws IOException, so callers must handle null as well as an
	 * empty string.
	 */
	private String readMobileFromFile() {
		String mobile = null;
		try {
			mobile = FileUtils.readFromLocal("mobile", "mobile.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mobile;
	}
	/**
	 保存手机号码到文件
	 */
	protected void saveMobileToFile(String Mobile) {
		// A write failure is only printed; the number simply won't be prefilled next time.
		try {
			FileUtils.writeToLocal("mobile", "mobile.txt", Mobile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels; // 屏幕宽度（像素）
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		// 下拉列表
		imageView_xiala = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imageView_xiala);
		LinearLayout xiala_pic = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.xiala_pic);
		xiala_pic.setOnClickListener(actionBarListener);
	}

	/**
	 * Counts action-bar dropdown taps; odd counts show the up arrow and even counts the down
	 * arrow, e.g. first tap num=1 gives xiala_top, second tap num=2 gives xiala_down.
	 */
	private int num = 0;
	// actinoBar
	OnClickListener actionBarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			case R.id.xiala_pic:
				num++;
				if (num % 2 == 0) {
					imageView_xiala.setImageResource(R.drawable.xiala_down);
				} else {
					imageView_xiala.setImageResource(R.drawable.xiala_top);
				}
				// 显示窗口
				titlePopup.show(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both fields are reread on every click so the text_ver and new_reg branches see the
		// current input.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (v.getId()) {
		case R.id.xiala_pic:
			titlePopup.show(v);
			break;
		case R.id.text_ver:// 发送验证码
			if (mobile == null || mobile.length() <= 0) {
				Toast.makeText(ForgetPwdActivity.this,
						getString(R.string.mobile_cant_empty), Toast.LENGTH_LONG)
						.show();

			} else {
				// Format check applies for "86" and for the empty default; the countdown starts as
				// soon as the request is sent, not when the server answers.
				if (!country_code.equals("852")) {
					if (AndroidMethod.isMobileNO(mobile)) {
						getUserRegisterCode();
						timeCount.start();
					} else {
						Toast.makeText(ForgetPwdActivity.this,
								getString(R.string.mobile_format_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					getUserRegisterCode();
					timeCount.start();
				}
			}
			break;
		case R.id.new_reg:
			// Requires both number and code; relative_layout is hidden while the request is in
			// flight, and the callbacks in doneRegisterInterface make it visible again on failure.
			if (mobile.length() <= 0 || code.length() <= 0) {
				Toast.makeText(ForgetPwdActivity.this,
						getString(R.string.mobile_verifycode_cant_empty),
						Toast.LENGTH_LONG).show();
			} else {
				if (!country_code.equals("852")) {
					if (AndroidMethod.isMobileNO(mobile)) {
						relative_layout.setVisibility(View.GONE);// 输入框不可编辑
						waitDialog.startProgressDialog(getString(R.string.doing_now));
						doneRegisterInterface();
					} else {
						Toast.makeText(ForgetPwdActivity.this,
								getString(R.string.mobile_format_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					doneRegisterInterface();
				}
			}
			break;
		case R.id.rrrrr11:// 邮箱登录
			// Switches to email login, forwarding the endpoint (only when non-empty) and the
			// forgetpwd flag, and closes this screen so back does not return here.
			Intent it = new Intent(getApplicationContext(),
					EmailLoginActivity.class); //邮箱登录
			if (endpoint != null && endpoint.length() > 0) {
				it.putExtra("domainString", endpoint);
			}
			it.putExtra("forgetpwd", forgetpwd);
			startActivity(it);
			finish();
			break;
		}

	}

	/**
	 * Builds a mobile-signup login request with country code, number, code, scope id and a seconds
	 * timestamp, e.g. 1234567890123 ms becomes "1234567890".
	 */
	private void doneRegisterInterface() {
		RegisterUserRequest request = new RegisterUserRequest();
		request.setSignup_method("mobile");// 移动电话
		request.setCode(code);
		request.setMobile(mobile);
		if (country_code.equals("")) {
			request.setCountry_code("86"); // 国家电话
		} else {
			request.setCountry_code(country_code);
		}

		sed = System.currentTimeMillis() / 1000 + "";
		request.setLogin_time_stamp(sed);
		request.setScopeid(CommonField.scopeid);
		// Failure and unsuccessful results both restore the inputs, stop the dialog and toast the
		// message; success stores XMPP data before session data, opens ChatNewActivity and
		// finishes.
		restService.mobileLogin(request, new Callback<RegisterUserResponse>() {
					@Override
					public void failure(RetrofitError error) {
						relative_layout.setVisibility(View.VISIBLE);// 输入框可编辑
						waitDialog.stopProgressDialog();
						Toast.makeText(
								getApplication(),
								getString(R.string.Failed)
										+ error.getMessage(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(RegisterUserResponse result,
							Response arg1) {
						if (result.isSuccess()) {
							Toast.makeText(getApplication(),
									getString(R.string.load_the_success),
									Toast.LENGTH_LONG).show();
							putXmppSession(result);
							setParameterToSession(result);
							Intent i = new Intent(getApplicationContext(),
									ChatNewActivity.class); //聊天
							startActivity(i);
							waitDialog.stopProgressDialog();
							finish();
						} else {
							relative_layout.setVisibility(View.VISIBLE);
							waitDialog.stopProgressDialog();
							Toast.makeText(
									getApplication(),
									getString(R.string.Failed)
											+ result.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Copies the prosodyim connection data into the CommonField statics and persists it in the
	 * session; getProsodyim() must be non-null or this throws.
	 */
	protected void putXmppSession(RegisterUserResponse result) {
		 portString = result.getProsodyim().getPort();
		 hostString = result.getProsodyim().getHost();
		 domainString = result.getProsodyim().getDomain();
		 usernameString = result.getProsodyim().getUsername();
		 passwordString = result.getProsodyim().getPsasword();
		 CommonField.domain = domainString;
		 CommonField.host = hostString;
		 CommonField.port = portString;
		 CommonField.user = usernameString;
		 CommonField.pwd = passwordString;
		 session.putXmpploginInfo(domainString, hostString, portString,
				usernameString, passwordString);
	}

	/**
	 * Marks the session logged in with endpoint, mobile and the XMPP password, records whether a
	 * password is set, and feeds user_login_sn plus the same sed sent in the request into
	 * doneMD5toSession.
	 */
	protected void setParameterToSession(RegisterUserResponse result) {
		 LoginResult loginResult = new LoginResult();
		 loginResult.setOther(result.getOther());
		 Boolean isSetPassword = result.getOther().getIsSetPassword();
		 session.setIsSetPasswordToSession(isSetPassword);
		 session.createUserLoginSession(endpoint, mobile,
				result.getProsodyim().getPsasword(), loginResult);
		 session.doneMD5toSession(result.getUser_login_sn(), sed);
	}

	/**
	 * 登陆发送验证码
	 */
	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		if (country_code.equals("")) {
			request.setCountry_code("86"); // 国家电话
		} else {
			request.setCountry_code(country_code);
		}
		request.setMobile(mobile);
		request.setSignup_method("mobile");
		restService
				.getMobileLoginCode(request, new Callback<UserRegisterCodeResponse>() {
					@Override
					public void failure(RetrofitError error) {
								// CountDownTimer.cancel does not call onFinish, so it is invoked
								// directly to restore the "Resend" label and make the button
								// clickable at once.
								timeCount.cancel();
								timeCount.onFinish();
								Toast.makeText(
										getApplication(),
										getString(R.string.failed_to_get_verification_code),
										Toast.LENGTH_LONG).show();
							}

					@Override
					public void success(UserRegisterCodeResponse result, Response arg1) {
						// Also saves when file_mobile is null; the number field then loses
						// focusability so the number that got the code cannot be edited.
						if (!mobile.equals(file_mobile)) {
							saveMobileToFile(mobile);
						}
						Toast.makeText(getApplication(), result.getMessage(), Toast.LENGTH_LONG).show();
						mobile_num.setFocusableInTouchMode(false);
						mobile_num.setFocusable(false);
					}
				});
	}

	/**
	 * 选择国家码
	 * 
	 * @param num
	 */
	public void setCountryCode(int num) {
		// 0 selects code 86 with the China label, and any other value selects 852 with the Hong
		// Kong label, matching the order the popup items were added.
		if (num == 0) {
			countrycode_mobilelogin.setVisibility(View.VISIBLE);
			country_code = "86"; // 国家电话
			countrycode_mobilelogin.setText("+" + country_code);
			countrycode11.setText(getString(R.string.China));
		} else {
			countrycode_mobilelogin.setVisibility(View.VISIBLE);
			country_code = "852"; // 国家电话
			countrycode_mobilelogin.setText("+" + country_code);
			countrycode11.setText(getString(R.string.HongKong));
		}
	}

	// 计时获取验证码 的方法
	class TimeCount extends CountDownTimer {
		/**
		 * While running, each tick disables the button and shows whole seconds left, e.g. 42,500
		 * ms shows "42" plus the seconds suffix; onFinish re-enables it.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget_captcha.setText(getString(R.string.Resend));
			btn_reget_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_reget_captcha.setClickable(false);
			btn_reget_captcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
		}
	}

}
