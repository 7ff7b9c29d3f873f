/*
 * Runs email sign-up: the user enters an email, requests a verification code, types the code and
 * submits the registration through a Retrofit service that onCreate builds from an endpoint passed
 * in the intent or a fallback. onClick handles three taps: sending the code, registering, and
 * switching to RegisterActivity. getUserRegisterCode stores the server's id and starts a 60-second
 * resend countdown. doneRegisterInterface then sends that id with the code and a timestamp. On
 * success the connection details and login data from the response go into SessionManager and
 * static CommonField fields before ChatNewActivity opens, and one fixed server message makes a
 * popup appear.
 */
package com.jalridor.hmsh.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.jalridor.hmsh.entity.RegisterUserRequest;
import com.jalridor.hmsh.entity.RegisterUserResponse;
import com.jalridor.hmsh.entity.UserRegisterCodeRequest;
import com.jalridor.hmsh.entity.UserRegisterCodeResponse;
import com.jalridor.hmsh.model.LoginResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also serves as the click listener for the send-code label, the register button and rrrrr11; the
 * action bar's back area uses actionBarListener instead.
 */
public class EmailRegisterActivity extends Activity implements OnClickListener{

	/**
	 * Login timestamp in whole seconds as text, set just before each register request and reused
	 * by setParameterToSession so the session stores the same value that was sent.
	 */
	private String sed;
	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;

	private SessionManager session;
	private ProgressBar progressBar_reg;
	private RelativeLayout relative_layout;
	private EditText text_code;
	private EditText net_address;
	private EditText mobile_num;
	/**
	 * Snapshots of the two input fields, taken at the start of every onClick; mobile holds the
	 * text of mobile_num, which is validated as an email.
	 */
	private String code;
	private String mobile;
	private TextView btn_reget_captcha;
	private TimeCount timeCount;
	/**
	 * Set from the last successful code response and sent with the register request.
	 */
	private String id;
	LinearLayout rrrrr11;
	LinearLayout new_reg;
	TextView new_regtext;
	TextView txt_content;
	private WPService restService;
	/**
	 * Base URL for restService; also forwarded to RegisterActivity and stored in the login
	 * session.
	 */
	private String endpoint;
	private String regusername;
 
	/**
	 * Built on the first showLoginDialog call and reused afterwards.
	 */
	private PopupWindow popuWindow1;
	private View contentView1;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private View rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_new_email);
		// Kept for showLoginDialog, which anchors the popup on this view's parent.
		rootView = AndroidMethod.getRootView(EmailRegisterActivity.this);
		session = new SessionManager(getApplicationContext());
		getDeviceMetoics();
		// init must run before the regusername prefill below, because it looks up mobile_num.
		init();
		Intent intent = getIntent();
		endpoint = intent.getStringExtra("domainString");
		regusername = intent.getStringExtra("regusername");
		if(regusername!=null){
			mobile_num.setText(regusername);
			// Puts the caret after the prefilled text.
			mobile_num.setSelection(regusername.length());
		}
		// A missing or empty extra falls back to whatever CommonField.domainOr yields for the
		// built-in address.
		if(endpoint==null || endpoint.equals("")){
			 endpoint = CommonField.domainOr("https://shop.sample.example/statichtml/bjmovie01/site/public");
		}
		// BASIC logging prints each call's method, URL, response status and time.
		final RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.BASIC)
		.setEndpoint(endpoint)
		.build();
		
		restService = restAdapter.create(WPService.class);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		TextView textView_title = (TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.Registration));
		setActionBar(actionBar);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates btn_reget_captcha after the activity
		// is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}
	
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		
	}
	OnClickListener actionBarListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back_actionBar:
					EmailRegisterActivity.this.finish();
					break;
			}
		}
		
	};
	
	private void getDeviceMetoics(){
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
		// 60-second countdown ticking once per second; created once and restarted on each
		// send-code tap.
		timeCount = new TimeCount(60000,1000);
	}
	
	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver); 
		btn_reget_captcha.setOnClickListener(this);
		mobile_num=(EditText) findViewById(R.id.mobile_num);
		text_code = (EditText) findViewById(R.id.text_code);
		text_code.addTextChangedListener(textWatcher);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText(getClickableSpan());
		// 如果没有下面这句话，点击事件有时会不执行，有了下面这句话，必须点击到链接内容，事件才能执行。否则点击整段文字产生的事件一样
		txt_content.setMovementMethod(LinkMovementMethod.getInstance());
		rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);
		rrrrr11.setOnClickListener(this);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext = (TextView) findViewById(R.id.new_regtext);
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		progressBar_reg = (ProgressBar) findViewById(R.id.progressBar_reg);
	} 
	
	private CharSequence getClickableSpan() {
		SpannableString spanStr = new SpannableString(
				"点击注册按钮代表您同意和沐生活<<使用协议>>");// 一共是23个字符
		// Indices 15 to 23 cover the last eight characters, the bracketed agreement title, so the
		// underline, click and blue color all apply to exactly that part.
		spanStr.setSpan(new UnderlineSpan(), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Tapping the link opens AgreementActivity on top of this screen without finishing
				// it.
				startActivity(new Intent(EmailRegisterActivity.this, AgreementActivity.class));
			}
		}, 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(
				new ForegroundColorSpan(Color.BLUE), 15, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}
	
	private TextWatcher textWatcher = new TextWatcher(){
		private CharSequence temp;
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// Highlights the register label when the trimmed code has six characters: " 123456 "
			// trims to 6 and turns orange, while "12345" stays grey. Only the color changes; the
			// button stays enabled either way.
			if(str.trim().length()==6){
				new_regtext.setTextColor(Color.rgb(235 ,99 ,23));
			}else{
				new_regtext.setTextColor(Color.rgb(106 ,106 ,106 ));
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both fields are read on every click, so each branch sees the current text;
		// getText().toString() yields an empty string, not null, for an empty field.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch(id){
			case R.id.text_ver:
					if(mobile!=null&&mobile.length()>0){
						if(AndroidMethod.checkEmail(mobile)){
							getUserRegisterCode();
							// The countdown starts as soon as the request is sent, not when it
							// succeeds. A failed request stops it again.
							timeCount.start();
						}else{
							Toast.makeText(this, getString(R.string.email_format_error), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, getString(R.string.email_cant_empty), Toast.LENGTH_LONG).show();
					}
				break;
			case R.id.new_reg:
				// Both fields must be non-empty; the code's length is not compared with six here.
				if(mobile.length()>0 && code.length()>0 ){
					if(AndroidMethod.checkEmail(mobile)){
						// Swaps the form for the spinner; both failure paths of the register
						// callback swap them back, and success leaves the screen.
						relative_layout.setVisibility(View.GONE);
						progressBar_reg.setVisibility(View.VISIBLE);
						doneRegisterInterface();
					}else{
						Toast.makeText(this, getString(R.string.email_format_error), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, getString(R.string.email_verifycode_cant_empty), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rrrrr11:
				// Hands the same endpoint to RegisterActivity and finishes this screen, so back
				// does not return here.
				Intent i = new Intent(EmailRegisterActivity.this, RegisterActivity.class);
				i.putExtra("domainString", endpoint);
				startActivity(i);
				finish();
				break;
			default:
				break;
		}
	}

	
	/**
	 * Drives the resend label: while running, the label shows the remaining seconds and ignores
	 * taps; when finished it reads Resend and is clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//millisInFuture总计时长  countDownInterval时间间隔(一般为1000ms)
		}

		@Override
		public void onFinish() {//计时完毕时触发
			btn_reget_captcha.setText(getString(R.string.Resend));
			btn_reget_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			btn_reget_captcha.setClickable(false);
			// Integer division truncates, so 42750 ms shows 42 followed by the seconds string.
			btn_reget_captcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
		}
	}
	private void doneRegisterInterface() {
		RegisterUserRequest request = new RegisterUserRequest();
		request.setSignup_method("email");
		request.setCode(code);
		request.setEmail(mobile);
		request.setCountry_code("+86");
		// Seconds since the epoch as text, e.g. 12345678 ms becomes "12345".
		sed = System.currentTimeMillis()/1000 + "";
		request.setLogin_time_stamp(sed);
		request.setId(id);
		request.setScopeid(CommonField.scopeid);

	    restService.registerUser(request,new Callback<RegisterUserResponse>() {

			@Override
			public void failure(RetrofitError error) {
				// Restores the form so the user can retry.
				relative_layout.setVisibility(View.VISIBLE);
				progressBar_reg.setVisibility(View.GONE);
				Toast.makeText(getApplication(), getString(R.string.reg_fail) +error.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(final RegisterUserResponse registerResponse,
					final Response httpResponse) { 
				// A call that reaches success can still report failure through isSuccess. That
				// case is shown like a network failure, but with the server's message.
				if (registerResponse.isSuccess()) {
					Toast.makeText(getApplication(),getString(R.string.reg_success), Toast.LENGTH_LONG).show();
					// putXmppSession runs first, so the static CommonField values and stored
					// connection info exist before ChatNewActivity starts.
					putXmppSession(registerResponse);
					setParameterToSession(registerResponse);
			 		// 跳转到组群会话界面
					Intent i = new Intent(getApplicationContext(), ChatNewActivity.class);
					startActivity(i);
					finish();
				} else {
					relative_layout.setVisibility(View.VISIBLE);
					progressBar_reg.setVisibility(View.GONE);
					Toast.makeText(getApplication(), getString(R.string.reg_fail) +registerResponse.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
	    });
	}

	protected void setParameterToSession(RegisterUserResponse registerResponse) {
		LoginResult result = new LoginResult();
		result.setOther(registerResponse.getOther());
		// Stores the endpoint, the email and the connection password from the response as login
		// credentials, with the response's other data wrapped in a LoginResult.
		session.createUserLoginSession(endpoint,
				mobile, registerResponse.getProsodyim().getPsasword(),
				result);
		// Pairs the server's login sn with the same sed that was sent in the request.
		session.doneMD5toSession(registerResponse.getUser_login_sn(), sed);
		
	}

	protected void putXmppSession(RegisterUserResponse registerResponse) {
		portString=registerResponse.getProsodyim().getPort();
		hostString=registerResponse.getProsodyim().getHost();
		domainString=registerResponse.getProsodyim().getDomain(); 
		usernameString=registerResponse.getProsodyim().getUsername();
		passwordString=registerResponse.getProsodyim().getPsasword();
		
		// These CommonField fields are static, so the values stay visible to any class that reads
		// them for the rest of the process.
		CommonField.domain=domainString;
		CommonField.host=hostString;
		CommonField.port=portString;
		CommonField.user=usernameString;
		CommonField.pwd=passwordString;
		session.putXmpploginInfo(domainString, hostString, portString, usernameString, passwordString);
	}
	
	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		request.setCountry_code("+86");
		request.setEmail(mobile);
		request.setSignup_method("email");
		restService.getUserRegisterCode(request, new Callback<UserRegisterCodeResponse>() {

				@Override
				public void failure(RetrofitError error) {
					// cancel does not call onFinish, so it is called directly to restore the
					// Resend label and clickability at once.
					timeCount.cancel();
					timeCount.onFinish();
					Toast.makeText(getApplication(), getString(R.string.Failed) +error.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void success(UserRegisterCodeResponse codeResponse,
						Response httpResponse) {
					// Kept for the later register request.
					id = codeResponse.getId();
					String msg = codeResponse.getMessage();
					// Only an exact match of this fixed message opens the popup; the toast below
					// shows the message in every success case.
					if(msg!=null && msg.length()>0 && msg.equals("此邮箱已被登记")){
						showLoginDialog();
					}
					Toast.makeText(getApplication(), codeResponse.getMessage(), Toast.LENGTH_LONG).show();
					// Any successful response locks the email field, so the address that received
					// the code cannot be edited before registering.
					mobile_num.setFocusableInTouchMode(false);
					mobile_num.setFocusable(false);
				}
		});
	}
	
	protected void showLoginDialog() {
		// Built only on the first call; later calls reuse the same window and click listeners.
		if(popuWindow1==null){
			contentView1 = LayoutInflater.from(EmailRegisterActivity.this).inflate(R.layout.popuwindow1, null);
			TextView group_menu1_passfile = (TextView) contentView1.findViewById(R.id.group_menu1_passfile);
			group_menu1_passfile.setText(getString(R.string.email_reg_login_ok));
			LinearLayout aaa = (LinearLayout) contentView1.findViewById(R.id.aaa);
			LinearLayout bbb = (LinearLayout) contentView1.findViewById(R.id.bbb);
			
			popuWindow1 = new PopupWindow(contentView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			aaa.setOnClickListener(new OnClickListener(
					) {
						@Override 
						public	void onClick(View v) {
						// aaa only closes the popup, while bbb below also finishes this activity.
						popuWindow1.dismiss();
						}
					});
					bbb.setOnClickListener(new OnClickListener() { 
						@Override
						public	void onClick(View v) {
							popuWindow1.dismiss();
							EmailRegisterActivity.this.finish();
						}
					});
		}
		// Gives the popup a transparent background so the outside-touch setting below can dismiss
		// it.
		ColorDrawable cd = new ColorDrawable(0x0); // 透明背景
		popuWindow1.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		// Dims the whole activity window to 40 percent opacity while the popup is shown; the
		// dismiss listener sets it back to 1.
		lp.alpha = 0.4f; // 1.0完全不透明，0.0完全透明
		getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);

		// Centered over rootView's parent.
		popuWindow1.showAtLocation(((View) rootView.getParent()),
				Gravity.CENTER, 0, 0);
		popuWindow1.update();
		
		// Set again on every call, replacing the earlier listener. It is the only place the alpha
		// returns to 1, so any kind of dismissal restores the window.
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	
	}
	
}
