/*
 * Lets the user replace their phone number in two steps: request an SMS verification code for the
 * number, then submit that code to confirm the change. Tapping the captcha view calls getUserCode,
 * which sends the number and country code through the Retrofit WPService built in onCreate and
 * stores the returned verification id. It also starts a TimeCount that keeps the button disabled
 * while it counts down. Tapping the new_reg view calls doneEditInterface, which sends the code,
 * number, country code and stored id. On success it calls back, which returns the number to the
 * caller and finishes. country_code is set by setCountryCode or onActivityResult and is shared by
 * both requests.
 */
package com.jalridor.hmsh.personinfo;

import java.util.HashMap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalridor.hmsh.register.ActionItem;
import com.jalridor.hmsh.register.AgreementActivity;
import com.jalridor.hmsh.register.EmailRegisterActivity;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditMobileActivity extends Activity implements OnClickListener{
	private View rootView;

	private int  deviceWidth=0;

	private SessionManager session;


	private String endpoint;
	private WPService restService;

	/**
	 * Unix time in seconds captured by doneEditInterface just before the verify call, later passed
	 * to doneMD5toSession; it is null until a submit has happened.
	 */
	private String sed;

	private EditText mobile_num;
	private EditText text_code;
	private EditText net_address;
	TextView choose_countrycode;
	/**
	 * An empty value means no country has been picked; both requests then fall back to 86, and the
	 * mobile format check still applies.
	 */
	private String country_code = "";
	private String mobile;
	private String code;
	/**
	 * Verification id returned by a successful code request and sent back as verify_id on submit;
	 * it stays null if no code request has succeeded.
	 */
	private String id;
	private TextView btn_reget_captcha;
	private TimeCount timeCount;


	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;
	private String sessionId;


	private View contentView1;
	private PopupWindow popuWindow1;
	private TitlePopup titlePopup;
	ImageView imageView_xiala;
	TextView countrycode;
	TextView countrycode11;
	/**
	 * Its parity picks the arrow image for the country drop-down: odd after a tap shows the up
	 * arrow, even shows the down arrow.
	 */
	private int num = 0;//控制点击次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_new_mobile);
		rootView = AndroidMethod.getRootView(this);

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		sessionId = user.get("SessionId");
		getDeviceMetoics();
		init();

		// The caller may pass the server base address as "domainString"; if it is missing or
		// empty, CommonField.domainOr supplies the default.
		endpoint = getIntent().getStringExtra("domainString");
		if (endpoint == null || endpoint.equals("")) {
			endpoint = CommonField.domainOr("https://shop.example/statichtml/bjmovie01/site/public");
		}
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE) 
		.setEndpoint(endpoint)
		.build();

		restService = restAdapter.create(WPService.class);
		
		ActionBar actionBar = getActionBar();  // get action bar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        //custom actionbar layout
        actionBar.setCustomView(R.layout.actionbar_common2);

        TextView  textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        textView_title.setText(getString(R.string.Change_phone_number));

		setActionBar(actionBar);

	}

	private void setActionBar(ActionBar actionBar) {

		LinearLayout contact_linear = (LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);


	}

	/**
	 * Handles the action bar back view, which returns flag 0, and the country drop-down, which
	 * flips the arrow image and opens titlePopup under the tapped view.
	 */
	OnClickListener actionBarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.back_actionBar:
				back(0);
				break;
				
			case R.id.xiala_pic:
				num = num + 1;
				if(num%2 == 0){
					imageView_xiala.setImageResource(R.drawable.xiala_down);
				}else{
					imageView_xiala.setImageResource(R.drawable.xiala_top);
				}
				titlePopup.show(v);
				break;

			default:
				break;
			}

		}
	};

	private void getDeviceMetoics(){
	DisplayMetrics dm = new DisplayMetrics();    
	getWindowManager().getDefaultDisplay().getMetrics(dm);    
	deviceHeight = dm.heightPixels;    
	deviceWidth = dm.widthPixels;    
}

	private void init(){
		initView();
		initData();
	}

	private void initData(){
		// 60 000 ms total with a tick every 1 000 ms, so the captcha button stays locked for about
		// a minute after each request.
		timeCount = new TimeCount(60000, 1000);
	}
	
	private int deviceHeight=0;
    TextView txt_content;


	private void initView(){
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		text_code = (EditText) findViewById(R.id.text_code);
		text_code.addTextChangedListener(textWatcher);
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		txt_content=(TextView) findViewById(R.id.txt_content);
		
		choose_countrycode=(TextView) findViewById(R.id.choose_countrycode);
		choose_countrycode.setOnClickListener(this);
		countrycode=(TextView) findViewById(R.id.countrycode);
		countrycode11=(TextView) findViewById(R.id.countrycode11);
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		titlePopup.addAction(new ActionItem(this, getString(R.string.China), R.drawable.xiala_down));
		titlePopup.addAction(new ActionItem(this, getString(R.string.HongKong), R.drawable.xiala_down));
						
		new_reg=(LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		new_regtext=(TextView) findViewById(R.id.new_regtext);				
		
		LinearLayout xiala = (LinearLayout) findViewById(R.id.xiala_pic);
		xiala.setOnClickListener(this);
		
		imageView_xiala = (ImageView) findViewById(R.id.imageView_xiala);
		
		// A view keeps only its last click listener, so actionBarListener, not the activity's
		// onClick, handles taps on xiala_pic.
		LinearLayout xiala_pic = (LinearLayout)findViewById(R.id.xiala_pic);
		xiala_pic.setOnClickListener(actionBarListener);
	}

	private CharSequence getClickableSpan() {
		SpannableString spanStr=new SpannableString(getString(R.string.Agree_wyg));
		//设置下划线文字  
        spanStr.setSpan(new UnderlineSpan(), 14, 22, 33);  
        spanStr.setSpan(new ClickableSpan() {  
            @Override  
            public void onClick(View widget) {  
                startActivity(new Intent(EditMobileActivity.this, AgreementActivity.class));  
            }  
        },14, 22, 33);     
        
        //设置文字的前景色  
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 22, 33); 
		return spanStr;
	}
	

	LinearLayout new_reg,rrrrr11;
	TextView new_regtext;
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Both fields are read again on every tap, so each request uses the text as it is at that
		// moment.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();

		switch (id) {
		case R.id.xiala_pic://国家三角图标
			titlePopup.show(v);
			break;

		case R.id.text_ver://验证码
			if (mobile!=null && mobile.length() > 0) {
				// The isMobileNO format check runs only when the chosen code is not 852, so Hong
				// Kong numbers are sent without local validation.
				if(!country_code.equals("852")){
					if(AndroidMethod.isMobileNO(mobile)){
						getUserCode();
						timeCount.start();
					}else{
						Toast.makeText(this,getString(R.string.mobile_format_error), Toast.LENGTH_LONG).show();
					}
				}else{
					getUserCode();
					timeCount.start();
				}
			}else{
				Toast.makeText(this,getString(R.string.mobile_cant_empty), Toast.LENGTH_LONG).show();//手机号码不能为空
			}


			break;

		case R.id.new_reg:
			// Both the number and the code must be non-empty before any check or request;
			// otherwise a single toast reports both fields.
			if(mobile.length()>0&&code.length()>0){
				if(!country_code.equals("852")){
					if(AndroidMethod.isMobileNO(mobile)){
						doneEditInterface();
					}else{
						Toast.makeText(this,getString(R.string.mobile_format_error), Toast.LENGTH_LONG).show();
					}									
				}else{
					doneEditInterface();

				}				
			}else{
				Toast.makeText(this,getString(R.string.mobile_verifycode_cant_empty), Toast.LENGTH_LONG).show();//手机号码和验证码不能为空
			}

						
			break;

		case R.id.rrrrr11://邮箱注册
			Intent i = new Intent(this,EmailRegisterActivity.class);
			i.putExtra("domainString", endpoint);
			startActivity(i);
			finish();
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a result with request code 1 and result code 1 is read; a null or empty "second"
		// extra leaves the label unchanged but still overwrites country_code.
		if (requestCode == 1 && resultCode == 1) {
			country_code = data.getExtras().getString("second");//得到新Activity 关闭后返回的数据
			if(country_code != null && country_code.length() > 0){
				countrycode.setVisibility(View.VISIBLE);
				countrycode.setText("+" + country_code);
			}
		}
	}
	
	private void doneEditInterface(){
		UserIdentityVerifyRequest request = new UserIdentityVerifyRequest();
		request.signup_method = "mobile";
		request.code = code;
		request.mobile = mobile;
		// This request carries the code with a leading plus, unlike getUserCode: an empty
		// country_code becomes "+86", and "852" becomes "+852".
		request.country_code= "+" + (country_code.equals("") ? "86" : country_code);
		request.verify_id = id;
		
        //System.currentTimeMillis()返回是毫秒，所以在这要转为秒
		sed = String.valueOf(System.currentTimeMillis()/1000);
		
		restService.userIdentityVerify(sessionId, request, 

				new Callback<BaseResult>() {
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplication(), new StringBuilder().append(getString(R.string.edit_fail)).append(error.getMessage()).toString(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(BaseResult result, Response response) {
				// The HTTP call can succeed while the server rejects the change; only isSuccess
				// true closes the screen with flag 1, and otherwise the server message is shown
				// after the failure text.
				if (result.isSuccess) {
					Toast.makeText(getApplication(), getString(R.string.edit_success), Toast.LENGTH_LONG).show();
					back(1);
				} else {
					Toast.makeText(getApplication(), new StringBuilder().append(getString(R.string.edit_fail)).append(result.message).toString(), Toast.LENGTH_LONG).show();
				}

			}

		});

	}

	
	
	@SuppressWarnings("unused")
	protected void setParameterToSession(RegisterUserResponse response){
		LoginResult result = new LoginResult();
		result.setOther(response.getOther());
		Boolean isSetPassword = response.getOther().getIsSetPassword();
		session.setIsSetPasswordToSession(isSetPassword);
		//mobile+password
		session.createUserLoginSession(endpoint, mobile, response.getProsodyim().getPsasword(),result);
		session.doneMD5toSession(response.getUser_login_sn(), sed);
	}

	/**
	 * Copies the prosodyim connection details into this activity's fields, the static CommonField
	 * values and the session, so later code can read them from either place.
	 */
	protected void putXmppSession(RegisterUserResponse response){
		portString = response.getProsodyim().getPort();
		hostString = response.getProsodyim().getHost();
		domainString = response.getProsodyim().getDomain();
		usernameString = response.getProsodyim().getUsername();
		passwordString = response.getProsodyim().getPsasword();
		
		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		session.putXmpploginInfo(domainString, hostString, portString, usernameString, passwordString);
		
	}
	
	private void getUserCode(){
		UserIdentityRequest requet = new UserIdentityRequest();
		// Unlike doneEditInterface, the code request sends the country code without a plus, for
		// example "86".
		if(country_code.equals("")){
			requet.country_code="86";
		}else{
			requet.country_code=country_code;
		}
		requet.mobile=mobile;
		requet.signup_method="mobile";

		restService.userIdentity(sessionId, requet, new Callback<UserIdentityResult>(){

			@Override
			public void failure(RetrofitError arg0) {
				// Cancelling and then calling onFinish directly sets "Resend" and re-enables the
				// button at once, so a failed request does not leave it locked for the full
				// minute.
				timeCount.cancel();
				timeCount.onFinish();
				Toast.makeText(getApplication(), String.valueOf(arg0.getMessage()), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(UserIdentityResult result, Response arg1) {
				// Stored for the later verify call; the mobile field is then made unfocusable so
				// the number cannot be changed after a code has been sent for it.
				id = result.id;
				String test_test=result.message;
		        if(test_test!=null){
					int mm=test_test.length();

				}				
				 Toast.makeText(getApplication(), result.message, Toast.LENGTH_LONG).show();
				 mobile_num.setFocusableInTouchMode(false); 
				 mobile_num.setFocusable(false); 
			}

		});

	}

	/**
	 * Countdown that drives the captcha button label: each tick disables the button and shows the
	 * whole seconds left, and finishing restores the "Resend" text and clickability.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			btn_reget_captcha.setText(getString(R.string.Resend));
			btn_reget_captcha.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_reget_captcha.setClickable(false);
			// Integer division drops the fraction, so 45 300 ms remaining shows as "45秒".
			btn_reget_captcha.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒").toString());

		}
	}
	
	/**
	 * Index 0 selects China (86), and any other value selects Hong Kong (852), matching the order
	 * in which the two actions are added to titlePopup in initView.
	 */
	public void setCountryCode(int num){
		
		if(num == 0){
			countrycode.setVisibility(View.VISIBLE);
			country_code = "86";
			countrycode.setText("+" + country_code);
			countrycode11.setText(getString(R.string.China));
		}else{
			countrycode.setVisibility(View.VISIBLE);
			country_code = "852";
			countrycode.setText("+" + country_code);
			countrycode11.setText(getString(R.string.HongKong));
		}		
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops pending ticks from updating the captcha button after the activity
		// is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back(0);
		}
		return false;
	}

	/**
	 * Always reports RESULT_OK; the caller tells cancel (0) from a confirmed change (1) by the
	 * "flag" extra and gets the last read number under "result", which can be null if no button
	 * tap has read the field yet.
	 */
	public void back(int fack){
		Intent intent = new Intent();
		
		intent.putExtra("flag", fack);
		intent.putExtra("result", mobile);
		setResult(RESULT_OK, intent);//回传结果码
		finish();
	}

	private TextWatcher textWatcher=new TextWatcher() {
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			 String str = s.toString();  
			 // The submit label only changes colour: a code that trims to six characters, such as
			 // "123456", turns it orange, and any other length, such as " 12345 ", turns it grey.
			 if(str.trim().length()==6){
				 new_regtext.setTextColor(Color.rgb(235, 99, 23));
			 }else{
				 new_regtext.setTextColor(Color.rgb(106, 106, 106));
			 }

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			temp=s;

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

}
