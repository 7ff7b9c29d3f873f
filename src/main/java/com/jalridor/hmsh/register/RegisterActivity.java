/*
 * Registers a user by mobile number in two server steps. A tap on the code control sends the
 * number and country code to request an SMS code and starts a 60-second countdown, and the
 * returned id is kept in a field. A tap on the register control then sends the number, the code,
 * the country code, that id and a timestamp. On success the returned chat credentials and login
 * details go into static CommonField fields and the SessionManager, then the chat screen opens and
 * this activity finishes. country_code starts empty, which both requests send as 86.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends Activity implements View.OnClickListener {
	/* 手机号 */
	private EditText mobile_num;
	private EditText net_address;
	private TextView btn_reget_captcha;
	/* 验证码 */
	private EditText text_code;
	/* 短信服务商reference */
	private String id;
	private View rootView;
	LinearLayout rrrrr11;
	TextView new_regtext;
	LinearLayout new_reg;
	/* 定义Context对象,存储SharedPreferences */
	private SessionManager session;
	private PopupWindow popuWindow1;
	private View contentView1;
	private TimeCount timeCount;
	private String mobile;
	private String code;
	/**
	 * Empty until a country is picked; both requests then send 86. The value 852 makes the
	 * register and code handlers skip the AndroidMethod.isMobileNO check.
	 */
	private String country_code = "";
	private String endpoint;// 服务器地址
	private WPService restService;
	private String regusername;
	/**
	 * Login timestamp in whole seconds as text, set when a registration request is built and
	 * reused by setParameterToSession, so the session gets the same value that was sent.
	 */
	private String sed;
	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;
	/*屏幕宽度*/
	private int deviceWidth = 0;
	/*屏幕高度*/
	private int deviceHeight = 0;
	private ProgressBar progressBar_reg;
	private RelativeLayout relative_layout;
	TextView txt_content;
	TextView countrycode;
	TextView choose_countrycode;
	private TitlePopup titlePopup;
	TextView countrycode11;
	/**
	 * Counts taps on the drop-down control in the action bar; its parity picks the arrow image.
	 */
	private int num=0;
	ImageView imageView_xiala;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_new);
		this.rootView = AndroidMethod.getRootView(this);
		session = new SessionManager(getApplicationContext());
		getDeviceMetoics();
		init();
		Intent intent = this.getIntent();
		endpoint = intent.getStringExtra("domainString");
		regusername = intent.getStringExtra("regusername");
		if (regusername != null) {
			mobile_num.setText(regusername);
			mobile_num.setSelection(regusername.length());
		}
   		// A missing or empty domainString extra falls back to CommonField.domainOr; the resolved
   		// endpoint is also passed on when switching to email registration.
   		if (endpoint == null || endpoint.equals("")) {
   			endpoint = CommonField.domainOr("https://app-server.example/statichtml/bjmovie01/site/public");
   		}
   		// Every request in this activity goes through this one restService, so the endpoint must
   		// be settled before it is built.
   		RestAdapter restAdapter = new RestAdapter.Builder()
   		.setLogLevel(RestAdapter.LogLevel.NONE)
   		.setEndpoint(endpoint)
   		.build();
   		restService = restAdapter.create(WPService.class);
   		
   		ActionBar actionBar = getActionBar();
   		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
   		actionBar.setCustomView(R.layout.actionbar_common4);
   		TextView textView_title = ((TextView)actionBar.getCustomView().findViewById(R.id.textView_title));
   		textView_title.setText(getString(R.string.Registration));
   		// Runs after setCustomView because it looks the back and drop-down controls up in that
   		// custom view.
   		setActionBar(actionBar);
   		
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no tick or finish callback updates the code button after the
		// activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				finish();
				break;
			case R.id.xiala_pic:
				num++;
				// Even counts show the down arrow and odd counts the up arrow: the first tap makes
				// num 1 and shows xiala_top, the second makes it 2 and shows xiala_down.
				if(2*(num/2)==num){
					imageView_xiala.setImageResource(R.drawable.xiala_down);
				}else{
					imageView_xiala.setImageResource(R.drawable.xiala_top);
				}
				titlePopup.show(v);
				break;
			}
			
		}
	};
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		LinearLayout xiala_pic = (LinearLayout)actionBar.getCustomView().findViewById(R.id.xiala_pic);
		imageView_xiala = (ImageView)actionBar.getCustomView().findViewById(R.id.imageView_xiala);
		contact_linear.setOnClickListener(actionBarListener);
		xiala_pic.setOnClickListener(actionBarListener);
	}
	
	/*获取当前手机的屏幕宽度和高度*/
	private void getDeviceMetoics(){
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		deviceHeight = metric.heightPixels;  
		deviceWidth = metric.widthPixels;  
	}

	private void init() {
		initView();
		initData();
	}

	private void initData() {
		// 60000 ms in total with 1000 ms ticks gives a 60-second countdown on the code button; the
		// one instance is restarted on each code request.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		text_code = (EditText) findViewById(R.id.text_code);//验证码输入框
		text_code.addTextChangedListener(textWatcher);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText(getClickableSpan());
		// LinkMovementMethod routes taps on the ClickableSpan to its onClick; without it the
		// agreement text would not respond.
		txt_content.setMovementMethod(LinkMovementMethod.getInstance()); // 使超链接可用
		choose_countrycode = (TextView) findViewById(R.id.choose_countrycode);
		choose_countrycode.setOnClickListener(this);
		countrycode = (TextView) findViewById(R.id.countrycode);
		countrycode11 = (TextView) findViewById(R.id.countrycode11);
		// The popup offers China and then Hong Kong, in the order the actions are added.
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		// 给标题栏弹窗添加子类
		titlePopup
				.addAction(new ActionItem(this,getString(R.string.China), R.drawable.xiala_down));
		titlePopup.addAction(new ActionItem(this, getString(R.string.HongKong),R.drawable.xiala_down));
		rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);
		rrrrr11.setOnClickListener(this);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext = (TextView) findViewById(R.id.new_regtext);
		LinearLayout xiala = (LinearLayout) findViewById(R.id.xiala_pic);
		xiala.setOnClickListener(this);
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		progressBar_reg = (ProgressBar) findViewById(R.id.progressBar_reg);
		
	}

	/* “注册按钮“状态变化监听 */
	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.temp = s;

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the colour of the register label changes: a trimmed code of exactly 6
			// characters turns it orange (235, 99, 23), and any other length turns it grey (106,
			// 106, 106). Tapping register is not blocked either way.
			String passWord = s.toString();
			String trim = passWord.trim();
			if (trim.length() == 6) {
				new_regtext.setTextColor(Color.rgb(235, 99, 23));
			} else {
				new_regtext.setTextColor(Color.rgb(106, 106, 106));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private CharSequence getClickableSpan() {
		// All three spans cover indices 15 to 23. That range is the eight characters of <<使用协议>>,
		// which follow the fifteen characters before them. Changing the text means moving these
		// bounds too.
		final SpannableString spanStr = new SpannableString("点击注册按钮代表您同意和沐生活<<使用协议>>");
		spanStr.setSpan(new UnderlineSpan(), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 给<<使用协议>>设置点击事件
		spanStr.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				startActivity(new Intent(RegisterActivity.this,
						AgreementActivity.class));
			}
		}, 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 15, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, so mobile and code hold the latest text for
		// whichever request this click starts.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (v.getId()) {
		case R.id.new_reg:
			// The checks run in order. An empty number or code stops here. Code 852 registers with
			// no format check and leaves the form visible. Otherwise a number passing isMobileNO
			// hides the form and shows the progress bar before the request, and the callbacks
			// restore the form if registration does not succeed.
			if (mobile.length() <= 0 || code.length() <= 0) {
				Toast.makeText(this,
						getString(R.string.mobile_verifycode_cant_empty),
						Toast.LENGTH_LONG).show();
				break;
			} else if(country_code.equals("852")){
				doneRegisterInterface();
				break;
			}else if (AndroidMethod.isMobileNO(mobile)) {
				relative_layout.setVisibility(View.GONE);
				progressBar_reg.setVisibility(View.VISIBLE);
				doneRegisterInterface();
			} else {
				Toast.makeText(this,
						getString(R.string.mobile_format_error),
						Toast.LENGTH_LONG).show();
			}
			break;
		// 获取注册验证码
		case R.id.text_ver:
			// Same order as for register: an empty number stops here, 852 requests a code with no
			// format check, and any other number must pass isMobileNO.
			if (mobile == null || mobile.length() <= 0) {
				Toast.makeText(this, getString(R.string.mobile_cant_empty),Toast.LENGTH_LONG).show();
				break;
			} 
			else if(country_code.equals("852")){
				getUserRegisterCode();
				// The countdown starts when the request is sent, not when it succeeds. A failed
				// request stops it again.
				timeCount.start();
				break;
			}
			else if (!AndroidMethod.isMobileNO(mobile)) {
				Toast.makeText(this,
						getString(R.string.mobile_format_error),
						Toast.LENGTH_LONG).show();
				break;
			}
			getUserRegisterCode();
			timeCount.start();
			break;
			/*使用邮箱注册*/
		case R.id.rrrrr11:
			// Hands the resolved endpoint to email registration and finishes this screen, so going
			// back from there does not return here.
			Intent intent = new Intent(RegisterActivity.this,EmailRegisterActivity.class);
			intent.putExtra("domainString", endpoint);
			startActivity(intent);
			finish();
			break;
		case R.id.xiala_pic:
			titlePopup.show(v);
			break;
		}
	}
	
	/* 使用startActivityForResult方法、setResult方法中，Activity的requestCode (第二个参数 ) 的值是1  */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with request code 1 and result code 1 is used, and its extra named second
		// becomes country_code. A non-empty value is shown with a leading plus, e.g. 852 as +852.
		if (requestCode == 1 && resultCode == 1) {
			country_code = data.getExtras().getString("second");//得到新Activity 关闭后返回的数据
			if (country_code != null && country_code.length()>0) {
				countrycode.setVisibility(View.VISIBLE);
				countrycode.setText("+"+country_code);
			}
		}
	}
	/**
	 * 做本地帐号注册
	 */
	private void doneRegisterInterface() {
		RegisterUserRequest request = new RegisterUserRequest();//提交参数            
		request.setSignup_method("mobile"); //提交注册方式
		request.setCode(code); 
		request.setMobile(mobile);
		// An empty country_code is sent as 86, matching the code request.
		if (country_code.equals("")) {
			request.setCountry_code("86");
		}else{
			request.setCountry_code(country_code);
		}
		// Seconds since the epoch as text, e.g. 1700000000123 ms becomes "1700000000".
		sed = System.currentTimeMillis()/1000+"";
		request.setLogin_time_stamp(sed);
		request.setId(id);
		request.setScopeid(CommonField.scopeid);
		restService.registerUser(request, new Callback<RegisterUserResponse>() {
			public void success(RegisterUserResponse register, Response arg1) {  
				// On success the chat credentials are stored first, then the login session, and
				// only then is ChatNewActivity started and this screen finished. A response with
				// isSuccess false restores the form and shows the server message after the failure
				// text.
				if (register.isSuccess()) {
					Toast.makeText(getApplication(), getString(R.string.reg_success), Toast.LENGTH_LONG).show();
					
					putXmppSession(register);//保存openfileIm的登录信息（host,domain...）
					setParameterToSession(register);//保存本地登录信息，自动登录。
					
					Intent i = new Intent(getApplicationContext(),ChatNewActivity.class);
					startActivity(i);
					finish();
				}else{
					relative_layout.setVisibility(View.VISIBLE);
					progressBar_reg.setVisibility(View.GONE);
					Toast.makeText(getApplication(), getString(R.string.reg_fail)+ register.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			// A Retrofit failure also restores the form and appends the error message to the
			// failure text.
			public void failure(RetrofitError error) { 
				relative_layout.setVisibility(View.VISIBLE);
				progressBar_reg.setVisibility(View.GONE);
				Toast.makeText(getApplication(), getString(R.string.reg_fail) + error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
  }

	/**
	 * 本地登录信息保存到SharedPreferences
	 * @param registerUserResponse
	 */
	protected void setParameterToSession(RegisterUserResponse registerUserResponse) {
		LoginResult loginResult = new LoginResult();
		loginResult.setOther(registerUserResponse.getOther());
		// The session gets the endpoint, the typed mobile number and the chat password from the
		// response as the login password; the user_login_sn and the timestamp sent with the
		// request go through doneMD5toSession.
		session.createUserLoginSession(
				endpoint,
				mobile,
				registerUserResponse.getProsodyim().getPsasword(),
				loginResult);
		session.doneMD5toSession(
				registerUserResponse.getUser_login_sn(),
				sed);
	}
	/**
	 * 保存openfileIM的host、domain、port、username、password
	 * @param registerUserResponse
	 */
	@SuppressWarnings("deprecation")
	protected void putXmppSession(RegisterUserResponse registerUserResponse) {
		// Copies the five chat connection values into static CommonField fields, where any code
		// reading CommonField sees them at once, and also hands them to SessionManager.
		portString = registerUserResponse.getProsodyim().getPort();
		hostString = registerUserResponse.getProsodyim().getHost();
		domainString = registerUserResponse.getProsodyim().getDomain();
		usernameString = registerUserResponse.getProsodyim().getUsername();
		passwordString = registerUserResponse.getProsodyim().getPsasword();
		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		session.putXmpploginInfo(domainString, hostString, portString, usernameString, passwordString);
	}
	
	/**
	 * Countdown for the code button: each tick disables it and shows the whole seconds left, and
	 * finishing re-enables it and shows the resend text.
	 */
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
			// Integer division truncates, so 59400 ms remaining shows as 59.
			btn_reget_captcha.setText(millisUntilFinished / 1000 +getString(R.string.second));
		}
	}

	/***
	 * 发送验证码并将服务器返回请求ID（供用户登录时提交部分参数所用）
	 */
	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		if (country_code.equals("")) {
			request.setCountry_code("86");
		}else{
			request.setCountry_code(country_code);
		}
		request.setMobile(mobile);
		request.setSignup_method("mobile");
		restService.getUserRegisterCode(request, new Callback<UserRegisterCodeResponse>() {
			public void success(UserRegisterCodeResponse response, Response arg1) {
				// id is kept even when the message matches the fixed text compared here, which
				// opens the login dialog. In every success case the number field then stops taking
				// focus, so the number the code went to stays as sent.
				id = response.getId();//获取短信服务商信息
				String msg = response.getMessage();
				if(msg != null && msg.length()>0){
					if (msg.equals("此号码已被登记")) {
						showLoginDialog();
					}
				}
				mobile_num.setFocusableInTouchMode(false);
				mobile_num.setFocusable(false);
			}
			public void failure(RetrofitError arg0) { 
				// cancel does not call onFinish, so onFinish is called directly to re-enable the
				// button and restore its text at once.
				timeCount.cancel();
				timeCount.onFinish();
				Toast.makeText(getApplication(), getString(R.string.failed_to_get_verification_code), Toast.LENGTH_LONG).show();
			}
		});
	}
	/***
	 * 显示是否登录对话框
	 */
	protected void showLoginDialog() {
		// The popup and its two buttons are built once and reused: aaa dismisses it and bbb
		// finishes this activity.
		if (null == popuWindow1) {
			/* 取得弹出PopupWindow的view */
			contentView1 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			LinearLayout aaa = (LinearLayout) contentView1.findViewById(R.id.aaa);
			LinearLayout bbb = (LinearLayout) contentView1.findViewById(R.id.bbb);
			popuWindow1 = new PopupWindow(contentView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			aaa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popuWindow1.dismiss();
				}
			});
			bbb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		/*添加一个BackgroundDrawable才能使得PopupWindow的显示和消失的动画得以实现.*/
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow1.setBackgroundDrawable(cd);
		/*让背景变暗*/
		WindowManager.LayoutParams lp=getWindow().getAttributes();
        // Dims the whole window to 0.4 alpha while the popup shows; the dismiss listener sets it
        // back to 1.
        lp.alpha=0.4f;
        getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		// Centred with no offset on the parent of rootView.
		popuWindow1.showAtLocation((View) rootView.getParent(), Gravity.CENTER, 0, 0);
		popuWindow1.update();
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				/*让背景变亮*/
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
		});

	}
	
	/**
	 * 0 selects 86 with the China label, and any other value selects 852 with the Hong Kong label.
	 * country_code, the plus-prefixed code label and the country name label are all updated.
	 */
	public void setCountryCode(int num){
		 
		 if (num == 0) {
			 countrycode.setVisibility(View.VISIBLE);
			 country_code = "86";
			 countrycode.setText("+"+country_code);
			 countrycode11.setText(getString(R.string.China));
		 }else{
			 countrycode.setVisibility(View.VISIBLE);
			 country_code = "852";
			 countrycode.setText("+"+country_code);
			 countrycode11.setText(getString(R.string.HongKong));
		 }
	 }
}
