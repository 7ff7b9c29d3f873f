/*
 * Lets a user ask for an emailed code and then sign in with the email and that code, or run a
 * verify step when the "forgetpwd" extra equals "forgetpwd". onCreate builds a Retrofit service
 * from the "domainString" extra or a fallback endpoint, and initView wires the views and fills in
 * the email saved in a local file. Tapping text_ver checks the email, calls getUserRegisterCode
 * and starts a 60-second TimeCount that blocks resending. Tapping new_reg checks both inputs and
 * calls doneRegisterInterface; on success it stores the XMPP settings in CommonField and
 * SessionManager, then opens ChatNewActivity.
 */
package com.jalridor.hmsh.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.jalridor.hmsh.entity.RegisterUserRequest;
import com.jalridor.hmsh.entity.RegisterUserResponse;
import com.jalridor.hmsh.entity.UserRegisterCodeRequest;
import com.jalridor.hmsh.entity.UserRegisterCodeResponse;
import com.jalridor.hmsh.model.LoginResult;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailLoginActivity extends Activity implements View.OnClickListener{
	LinearLayout new_reg;
	private int deviceWidth = 0;
	private int deviceHeight = 0;

	private LinearLayout rrrrr11;
	/**
	 * code and mobile are read again from the two inputs at the start of every onClick, so the
	 * callbacks use the text present at the last tap; mobile holds the email address.
	 */
	private String code;
	private String mobile;

	private TextView btn_reget_captcha;

	/**
	 * Created in initData; onDestroy cancels it so no tick touches the button after the activity
	 * is gone.
	 */
	private TimeCount timeCount;

	private String endpoint;
	private WPService restService;
	private String forgetpwd;

	private SessionManager session;
	private String sessionId;
	/**
	 * Seconds timestamp string sent as login_time_stamp and later passed to doneMD5toSession, so
	 * both calls use the same value.
	 */
	private String sed;
	/**
	 * Email read from the file at startup; the code-request success callback compares against it
	 * to skip rewriting an unchanged address.
	 */
	private String file_email;

	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;
	private EditText text_code;
	private EditText mobile_num;
	private TextView new_regtext;

	private ProgressBar progressBar_reg;
	private RelativeLayout relative_layout;
	private LinearLayout email_searchpwd;

	/**
	 * Only changes the colour of the button text: trimmed length 6 (for example " 123456 ") turns
	 * it orange, any other length (for example "12345") turns it grey; the button stays clickable
	 * either way.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			if (text.trim().length() == 6) {
				new_regtext.setTextColor(Color.rgb(0xeb, 0x63, 0x17));
			} else {
				new_regtext.setTextColor(Color.rgb(0x6a, 0x6a, 0x6a));
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_email_login);
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		Intent intent=getIntent();
		endpoint = intent.getStringExtra("domainString");
		forgetpwd = intent.getStringExtra("forgetpwd");
		// A missing or empty extra falls back to CommonField.domainOr with the built-in default
		// endpoint.
		if(endpoint==null||endpoint.equals("")){
			endpoint = CommonField.domainOr("https://shop.example/statichtml/demo/site/public");			
		}
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		getDeviceMetoics();
		// init must run before any click, since onClick reads mobile_num, text_code and timeCount,
		// which it sets.
		init();

		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		if (forgetpwd != null && forgetpwd.equals("forgetpwd")) {
			textView_title.setText(getString(R.string.retrieve_password));
		}else{
			textView_title.setText(getString(R.string.Email_authentication_login));
		}
	
		setActionBar(actionBar);
	}

	@Override
	protected void onDestroy() {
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
		// 60000 ms in 1000 ms steps gives about one tick per second, each showing the whole
		// seconds left.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}
	private void initView() {
		btn_reget_captcha=(TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num=(EditText) findViewById(R.id.mobile_num);
		file_email = readEmailFromFile();
		// Only non-empty content is filled in; setSelection puts the cursor at the end of the
		// address.
		if(file_email!=null&&file_email.length()>0){
			mobile_num.setText(file_email);
			mobile_num.setSelection(file_email.length());
		}
		text_code=(EditText) findViewById(R.id.text_code);
		text_code.addTextChangedListener(textWatcher);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext=(TextView) findViewById(R.id.new_regtext);
		email_searchpwd= (LinearLayout) findViewById(R.id.email_searchpwd);
		
		rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);
		rrrrr11.setOnClickListener(this);
		// Same mode test as the title in onCreate: retrieval mode shows email_searchpwd and the
		// verify label.
		if (forgetpwd != null && forgetpwd.equals("forgetpwd")) {
			new_regtext.setText(getString(R.string.verify));
			email_searchpwd.setVisibility(View.VISIBLE);
		}else{
			new_regtext.setText(getString(R.string.Login));
			email_searchpwd.setVisibility(View.GONE);
		}
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		progressBar_reg = (ProgressBar) findViewById(R.id.progressBar_reg);

	}

	private String readEmailFromFile() {
		String content = null;
		try {
			// An IOException is printed and null returned, so initView treats an unreadable file
			// the same as no saved email.
			content = FileUtils.readFromLocal("email", "email.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Write errors are only printed; the previous file content then stays for the next start.
	 */
	protected void saveEmailToFile(String email) {
		try {
			FileUtils.writeToLocal("email", "email.txt", email);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels; // 屏幕高度（像素）
		deviceWidth = metric.widthPixels; // 屏幕宽度（像素）
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			default:
				break;
			}
		}	
	};

	public void onClick(View v) {
		// getText().toString() does not return null, so the branches below decide on length alone.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (v.getId()) {
		case R.id.text_ver:
			if(mobile!=null&&mobile.length()>0){
				if(AndroidMethod.checkEmail(mobile)){
					getUserRegisterCode();
					// The timer starts as soon as the request is sent, before any reply; the
					// failure callback stops it and re-enables the button.
					timeCount.start();
				}else{
					Toast.makeText(this, getString(R.string.email_format_error), Toast.LENGTH_LONG)
					.show();
				}
			}else{
				Toast.makeText(this, getString(R.string.email_cant_empty), Toast.LENGTH_LONG)
				.show();
			}
			break;

		case R.id.new_reg:
			// Only requires both fields to be non-empty; the code's length is not checked here.
			if (mobile.length() > 0 && code.length() > 0) {
				if(AndroidMethod.checkEmail(mobile)){
					// Hides the form and shows progress; every failure path in
					// doneRegisterInterface reverses this.
					relative_layout.setVisibility(View.GONE);
					progressBar_reg.setVisibility(View.VISIBLE);
					doneRegisterInterface();
				}else{
					Toast.makeText(this, getString(R.string.email_format_error), Toast.LENGTH_LONG)
					.show();
				}
			}else{
				Toast.makeText(this, getString(R.string.email_verifycode_cant_empty), Toast.LENGTH_LONG)
				.show();
			}
			break;
			

		case R.id.rrrrr11:
			Intent it = new Intent(getApplicationContext(),ForgetPwdActivity.class);
			// The endpoint is forwarded only when non-empty, while forgetpwd is passed as is, even
			// when null.
			if (endpoint != null && endpoint.length() > 0) {
				it.putExtra("domainString", endpoint);
			}
			it.putExtra("forgetpwd", forgetpwd);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}

	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		// The request always uses the fixed "+86" country code and the "email" signup method.
		request.setCountry_code("+86");
		request.setEmail(mobile);
		request.setSignup_method("email");
		restService.getMobileLoginCode(request, new Callback<UserRegisterCodeResponse>() {
				@Override
				public void failure(RetrofitError error) {
					// cancel alone does not call onFinish, so it is called by hand to restore the
					// Resend label and clickability.
					timeCount.cancel();
					timeCount.onFinish();
					Toast.makeText(getApplication(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_LONG).show();	
				}
				@Override
				public void success(UserRegisterCodeResponse result,
						Response response) {
					if(!mobile.equals(file_email)){
						saveEmailToFile(mobile);
					}
					Toast.makeText(getApplication(), result.getMessage(), Toast.LENGTH_LONG).show();
					// Locks the email field once a code was sent, so the login uses the address
					// the code went to.
					mobile_num.setFocusableInTouchMode(false);
					mobile_num.setFocusable(false);
				}
		});
	}

	class TimeCount extends CountDownTimer {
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
			// Example: 42500 ms left gives 42500 / 1000 = 42, shown as "42" followed by the second
			// string.
			btn_reget_captcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
		}
	}

	private void doneRegisterInterface() {
		final RegisterUserRequest request = new RegisterUserRequest();
		request.setSignup_method("email");
		request.setCode(code);
		request.setEmail(mobile);
		request.setCountry_code("+86");
		// Seconds since the epoch as text, for example 12345678 ms gives "12345".
		sed = System.currentTimeMillis() / 1000 + "";
		request.setLogin_time_stamp(sed);
		request.setScopeid(CommonField.scopeid);
		restService.mobileLogin(request, new Callback<RegisterUserResponse>() {

			@Override
			public void failure(RetrofitError error) {
				relative_layout.setVisibility(View.VISIBLE);
				progressBar_reg.setVisibility(View.GONE);
				Toast.makeText(getApplication(), getString(R.string.login_fail) + error.getMessage(), Toast.LENGTH_LONG).show();
			}
			@Override
			public void success(RegisterUserResponse rr, Response response) {
				// A reply that reaches success can still report failure through isSuccess, and is
				// then handled like a network failure.
				if (rr.isSuccess()) {
					Toast.makeText(getApplication(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
					// putXmppSession runs before setParameterToSession; both read getProsodyim
					// from the same response before the chat screen opens.
					putXmppSession(rr);
					setParameterToSession(rr);
					rr.getUser_login_sn();
					Intent i = new Intent(getApplicationContext(), ChatNewActivity.class);
					startActivity(i);
					finish();
				} else {
					relative_layout.setVisibility(View.VISIBLE);
					progressBar_reg.setVisibility(View.GONE);
					Toast.makeText(getApplication(), getString(R.string.login_fail) + rr.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	protected void putXmppSession(RegisterUserResponse rr) {
		// The five XMPP values are kept in fields, copied into the static CommonField values and
		// saved through the session.
		portString = rr.getProsodyim().getPort();
		hostString = rr.getProsodyim().getHost();
		domainString = rr.getProsodyim().getDomain();
		usernameString= rr.getProsodyim().getUsername();
		passwordString = rr.getProsodyim().getPsasword();
		//设置全局
		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		//设置session
		session.putXmpploginInfo(domainString,hostString,portString,usernameString,passwordString);
	}

	protected void setParameterToSession(RegisterUserResponse rr) {
		LoginResult rLoginResult = new LoginResult();
		rLoginResult.setOther(rr.getOther());
		
		// The flag from the response's other part is saved on its own besides being held in
		// LoginResult.
		Boolean isSetPassword=rr.getOther().getIsSetPassword();
		
		session.setIsSetPasswordToSession(isSetPassword);
		
		// The value from getPsasword is passed as the third argument of createUserLoginSession,
		// along with the endpoint and email.
		String uerid = rr.getProsodyim().getPsasword();
		session.createUserLoginSession(endpoint, mobile, uerid,	rLoginResult);
		// Pairs the login serial with the same sed timestamp that was sent in the login request.
		session.doneMD5toSession(rr.getUser_login_sn(), sed);
	}

}
