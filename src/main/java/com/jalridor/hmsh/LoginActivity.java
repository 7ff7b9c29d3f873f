/*
 * Shows the sign-in screen for a chosen server address, and skips it when the session store
 * already holds a domain, username and password. onCreate wires the helper links, the server
 * picker and the login button; attemptLogin checks the form and calls login, which posts a
 * LoginRequest through a Retrofit RestAdapter whose endpoint is the domain. On success the reply
 * is stored in SessionManager and the static CommonField slots, then ChatNewActivity opens; on
 * failure a popup of recovery options appears. The attemptLogin flag is shared by attemptLogin and
 * the async callbacks, and blocks a second request while one is in flight.
 */
package com.jalridor.hmsh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.geniuseoe2012.popwindow.SingleChoicePopWindow;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.forgetpwd.EmailLoginActivity;
import com.jalridor.hmsh.forgetpwd.ForgetPwdActivity;
import com.jalridor.hmsh.md5.MD5Entity;
import com.jalridor.hmsh.model.IsSetPasswordResult;
import com.jalridor.hmsh.model.LoginRequest;
import com.jalridor.hmsh.model.LoginResult;
import com.jalridor.hmsh.register.EmailRegisterActivity;
import com.jalridor.hmsh.register.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A login screen that offers login via domain/username/password.
 */
@SuppressLint("NewApi")
public class LoginActivity extends Activity implements OnClickListener {
	private Intent intent = new Intent();

	// UI references.
	private EditText txtUsername;
	private EditText txtPassword;
	private EditText txtDomain;
	private View mLoginFormView;
	private String domain;
	private String username;
	private String password;
	private SessionManager session;
	/**
	 * Screen content root used to anchor the recovery popup; alertDialog shows the popup over this
	 * view's parent.
	 */
	private View rootView; // 这是内容视图
	private View contentView1;
	private PopupWindow popuWindow1;
	public final static String EXTRA_USERNAME = "com.jalridor.hmsh.extra.USERNAME";
	public final static String EXTRA_EMAIL = "com.jalridor.hmsh.extra.EMAIL";
	Intent theIntent;
	private String portString;
	private String hostString;
	private String domainString;
	private String usernameString;
	private String passwordString;
	/**
	 * Screen size in pixels, filled by getDeviceMetoics; it stays 0 until that runs, and login
	 * sends these values and copies them to CommonField.
	 */
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * True from the moment login starts until a callback resets it, so repeated taps or IME
	 * actions send only one request.
	 */
	private boolean attemptLogin = false;
	/**
	 * Read from the launching intent; when it is non-empty, a successful login does not start
	 * ChatNewActivity itself.
	 */
	private String from;
	TextView textView_tiyan;
	TextView textView_emiallogin;
	TextView textView_forgetpwd;
	TextView textView_reg;
	private ProgressBar progressBar_reg;
	private LinearLayout email_login;
	private LinearLayout register_user;
	private LinearLayout search_pwd;
	private LinearLayout msgcode_login;
	private LinearLayout layout;
	private LinearLayout dialog_back;
    private LinearLayout layout_title;
    private View line1;
    private View line_end;
	TextView login_problem;
	/**
	 * Six server addresses that the picker's OK listener writes into the domain field by selected
	 * position, in the order initData lists the labels for mode 0.
	 */
	private String bjmovie01="http://203.0.113.10/statichtml/bjmovie01/site/public";
	private String mymork="http://203.0.113.10/statichtml/mywork/site/public";
	private String jalridor_mymork="https://portal-a.example/statichtml/mywork/site/public";
	private String jalridor_bjmovie01="https://portal-b.example/statichtml/bjmovie01/site/public";
	/**
	 * Fallback server: attemptLogin uses it when the domain field is empty, the login-problem link
	 * uses it, and mode 1 forces it into the field.
	 */
	private String shop_yshjie=CommonField.domainOr("https://portal-c.example/statichtml/bjmovie01/site/public");
	private String tsml_hk="https://portal-b.example/statichtml/bjmovie01/site/public";
	private LinearLayout lineer6;
	private SingleChoicePopWindow mSingleChoicePopWindow;
	/**
	 * Number of picker rows that initData loops over.
	 */
	private static final int COUNT = 6;
	private List<String> mSingleDataList;
	private View mRootView;
	LinearLayout linner_network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Adds this activity to a shared static list kept in CommonField.
		CommonField.listActivity3.add(this);
		setContentView(R.layout.a1activity_login);// 加载内容视图 rootView
		// 加载全局会话管理
		rootView = AndroidMethod.getRootView(this);
		session = new SessionManager(getApplicationContext());
		from = getIntent().getStringExtra("from");
		// 获取屏幕分辨率
		Point point = new Point();
		// Must run before putOtherInfo, which stores the size as strings, and before any login,
		// which sends it.
		getDeviceMetoics();
		session.putOtherInfo(String.valueOf(deviceWidth),
				String.valueOf(deviceHeight));
		// Link wiring runs before the form fields are found; these listeners only read txtDomain
		// when clicked, by which time it is set.
		tiyan();
		register();
		forgetPwd();
        clickLoginProblem();		
		// domain
		HashMap<String, String> user = session.getUserDetails();
		domain = user.get("Domain");

		// Set up the login form.
		txtDomain = (EditText) findViewById(R.id.domain);
		// Prefills the field with the saved domain; in mode 1 initData replaces it right after
		// with the fallback server.
		txtDomain.setText(domain);

		lineer6 = (LinearLayout) findViewById(R.id.lineer6);
		// Must come after txtDomain and lineer6 are found, because in mode 1 initData hides
		// lineer6 and writes into txtDomain.
		clickChooseNetWorkDialog();

		// username
		user = session.getUserDetails();
		username = user.get("Username");

		// Set up the login form.
		txtUsername = (EditText) findViewById(R.id.username);
		txtUsername.setText(username);

		// PASSWORD
		user = session.getUserDetails();
		password = user.get("Password");

		// Set up the login form.
		txtPassword = (EditText) findViewById(R.id.password);
		txtPassword.setText(password);
		txtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the custom login IME action and a plain Enter (IME_NULL) submit the
						// form; any other action is left to the default handling.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mLoginFormView = findViewById(R.id.login_form);
		progressBar_reg = (ProgressBar) findViewById(R.id.progressBar_reg);

		// if local database has values, login automatically and don't display the login form, if not, display login form
		if (username != null && password != null && domain != null) {

			Intent theIntent = new Intent(getApplicationContext(), ChatNewActivity.class);
			// CLEAR_TOP with NEW_TASK opens the chat screen as the task's working screen, and
			// finish removes this form from the back stack.
			theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(theIntent);
			finish(); // finish the current activity
		} else {
			mLoginFormView.setVisibility(View.VISIBLE);
			LinearLayout btnLogin = (LinearLayout) findViewById(R.id.sign_in_button);
			btnLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					attemptLogin();
				}
			});
			// A session flagged as logged in but missing a stored value resubmits the prefilled
			// form at once through the button's listener.
			if(session.isUserLoggedIn()){
				btnLogin.performClick();
			}
		}
	}

	private void clickLoginProblem() {
		login_problem=(TextView)findViewById(R.id.login_problem);
		login_problem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Overwrites the domain field used by onClick, so every option in this popup
				// passes the fallback server rather than the typed domain.
				domain=shop_yshjie;
				// Flag "1" shows the compact popup without title, divider lines or back row.
				alertDialog("1");
			}
		});
	}

	private void tiyan() {
		textView_tiyan = (TextView) findViewById(R.id.textView_tiyan);
		// Opens the chat screen with no login at all and closes this form.
		textView_tiyan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ChatNewActivity.class);
			    startActivity(i);
			    finish();
			}
		});
	}
	private void clickChooseNetWorkDialog() {
		mRootView = (View) findViewById(R.id.rootView);
		linner_network = (LinearLayout) findViewById(R.id.linner_network);
		linner_network.setOnClickListener(this);
		initData();
	}
	 
	/**
	 * Builds the picker labels from CommonField.mode: mode 0 adds one label per index, six in all;
	 * mode 1 adds only "portal_c" and hides the picker rows, so the picker cannot be opened.
	 */
	public void initData() {
		mSingleDataList = new ArrayList<String>();
		boolean booleans[] = new boolean[COUNT * 5];
		for (int i = 0; i < COUNT; i++) {
			if(CommonField.mode==0){
				if (i==0) {
					mSingleDataList.add("bjmovie01");	 	   	
				}else if (i==1) {
					mSingleDataList.add("mywork");	 
				}else if (i==2) {
					mSingleDataList.add("portal_a_mymork");	 
				}else if (i==3) {
					mSingleDataList.add("portal_b_bjmovie01");	 
				}else if (i==4) {
					mSingleDataList.add("portal_c");	 
				}else if (i==5) {
					mSingleDataList.add("portal_b");	 
				}
			}
			if (CommonField.mode == 1) {
				if (i == 0) {
					mSingleDataList.add("portal_c");
				}
				 // Runs on each of the six passes in mode 1; the repeats set the same state again.
				 lineer6.setVisibility(View.GONE);
				 linner_network.setVisibility(View.GONE);
				 txtDomain.setText(shop_yshjie);
			}
		}
		initPopWindow(booleans);
	}

	/**
	 * The OK listener maps the selected index to an address in the mode-0 label order, e.g. index
	 * 2 writes jalridor_mymork.
	 */
	public void initPopWindow(boolean booleans[]) {
		mSingleChoicePopWindow = new SingleChoicePopWindow(this, mRootView,
				mSingleDataList);
		mSingleChoicePopWindow.setTitle(getString(R.string.choose_net));
		mSingleChoicePopWindow.setOnOKButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int position = mSingleChoicePopWindow.getSelectItem();
				if (position ==0) {
					txtDomain.setText(bjmovie01);
				}else if (position ==1) {
					txtDomain.setText(mymork);
				}else if (position ==2) {
					txtDomain.setText(jalridor_mymork);
				}else if (position ==3) {
					txtDomain.setText(jalridor_bjmovie01);
				}else if (position ==4) {
					txtDomain.setText(shop_yshjie);
				}else if (position ==5) {
					txtDomain.setText(tsml_hk);
				}
			}
		});
	}
	// 忘记密码
	private void forgetPwd() {
		textView_forgetpwd = (TextView) findViewById(R.id.textView_forgetpwd);
		textView_forgetpwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ForgetPwdActivity.class);
				// Uses the current field text, not the domain field; an empty field adds no extra,
				// so the target screen gets no domain.
				String domainString = txtDomain.getText().toString();
				if (domainString != null && domainString.length() > 0) {
					i.putExtra("domainString", domainString);
				}
				startActivity(i);
			}
		});

		textView_emiallogin = (TextView) findViewById(R.id.textView_emiallogin);
		textView_emiallogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EmailLoginActivity.class);
				String domainString = txtDomain.getText().toString();
				if (domainString != null && domainString.length() > 0) {
					intent.putExtra("domainString", domainString);
				}
				startActivity(intent);
			}
		});
	}

	// 注册
	private void register() {
		textView_reg = (TextView) findViewById(R.id.textView_reg);
		textView_reg.setOnClickListener(new View.OnClickListener() {
			// Same rule as the forgot-password link: the typed domain is passed only when the
			// field is non-empty.
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						RegisterActivity.class);
				String domainString = txtDomain.getText().toString();
				if (domainString != null && domainString.length() > 0) {
					i.putExtra("domainString", domainString);
				}
				startActivity(i);
			}
		});
	}

	/**
	 * When the launch intent names a chat partner under "to", the whole intent is kept in
	 * CommonField for later use; without "to" nothing is stored.
	 */
	private void putChatActivityParam() {
		theIntent = getIntent();
		if (theIntent.getStringExtra("to") != null) {
			CommonField.theIntent = theIntent;
			System.out.println("【toChatActivity ===】"
					+ theIntent.getStringExtra("to"));
		}
	}

	private void setLoginUser(String username2, String password2) {
		this.username = username2;
		this.password = password2;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("NewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors (missing fields), the errors are presented
	 * and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Returns at once while a request is pending; login sets the flag and both callbacks clear
		// it.
		if (attemptLogin) { // prevent user clicking login for multiple times
			return;
		}

		// Reset errors.
		txtUsername.setError(null);
		txtPassword.setError(null);

		// Store values at the time of the login attempt.
		domain = txtDomain.getText().toString();
		username = txtUsername.getText().toString();
		password = txtPassword.getText().toString();

		// An empty domain falls back to shop_yshjie, so the domain check below only fires when
		// that value is itself empty.
		if (TextUtils.isEmpty(domain)) {
			domain=shop_yshjie;
		}
		boolean cancel = false;
		View focusView = null;

		// Check for a valid domain
		if (TextUtils.isEmpty(domain)) {
			txtDomain.setError(getString(R.string.error_field_required));
			focusView = txtDomain;
			cancel = true;
		}
		// Check for a password.
		if (TextUtils.isEmpty(password)) {
			txtPassword.setError(getString(R.string.error_field_required));
			focusView = txtPassword;
			cancel = true;
		}

		// Check for a username.
		if (TextUtils.isEmpty(username)) {
			txtUsername.setError(getString(R.string.error_field_required));
			focusView = txtUsername;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
			// don't attempt login and stay in the login form
		} else {
			// Show a progress spinner and perform the user login attempt.
			mLoginFormView.setVisibility(View.GONE);
			progressBar_reg.setVisibility(View.VISIBLE);
			login();
		}

	}

	/**
	 * Logs each outgoing request with the given prefix; it adds no headers or parameters.
	 */
	public RequestInterceptor getRequestInterceptor(final String msg) {
		return new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				Log.d(TAG, msg + request.toString());
			}
		};
	}

	/**
	 * perform the user login
	 */
	@SuppressLint("NewApi")
	public void login() {
		// Set before the request is built so a second tap during setup is already blocked.
		attemptLogin = true;

		// init the rest adapter wth domain info
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.setRequestInterceptor(
						getRequestInterceptor("LoginRequest Header: "))
				.setEndpoint(domain).build();
		WPService service = restAdapter.create(WPService.class);

		// create a request object for login and set the data for request
		LoginRequest loginRequest = new LoginRequest(username, password);
		// Both size pairs get the same values, the pixel size from getDeviceMetoics.
		loginRequest.setBh(deviceHeight);
		loginRequest.setBw(deviceWidth);
		loginRequest.setWh(deviceHeight);
		loginRequest.setWw(deviceWidth);

		// login time stamp in seconds
		String sed_special = (System.currentTimeMillis()/1000) + "";
		if(sed_special != null){
			loginRequest.setLogin_time_stamp(sed_special);
		}

		loginRequest.setScopeid(CommonField.scopeid);
		CommonField.deviceWidth = deviceWidth;
		CommonField.deviceHeight = deviceHeight;

		// run async the login request with callback for success and failure
		service.login(loginRequest, new Callback<LoginResult>() {

			@Override
			public void failure(RetrofitError error) {
				// network failed, reset flat for performing again
				attemptLogin = false;

				// set login form visible and disable login progress bar
				mLoginFormView.setVisibility(View.VISIBLE);
				progressBar_reg.setVisibility(View.GONE);
				// Flag "2" shows the full popup with title and back row.
				alertDialog("2");// 登录错误提示

			}

			@Override
			public void success(LoginResult result, Response reponse) {
				Log.d(TAG, "Login success: " + result.toString());

				// The message toast is wrapped so a failure while showing it cannot stop the
				// session work below.
				try {
					Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// return login flag
				attemptLogin = false;

				// check isSuccess
				if (result.getIsSuccess()) {
					// save user information
					session.createUserLoginSession(domain, username, password,
							result);
					
					// get the isSetPassword and store to the session
					getIsSetPassword(result.getOther().getSession_id());
					// done md5 information
					session.doneMD5toSession(result.getUser_login_sn(),sed_special);
					// Any exception while reading the nested published name is caught, so a reply
					// without those parts still completes the login.
					try{
						// set the publishedname to the session if it exist
						session.setPublishednameToSession(result.getOther().getUser().getPublishedname());
					}catch(Exception ex){
						ex.printStackTrace();
					}

					putChatActivityParam();

					Intent theIntent = new Intent(getApplicationContext(),
							ChatNewActivity.class);
					theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// save xmpp login info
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
					session.putXmpploginInfo(domainString, hostString,
							portString, usernameString, passwordString);
					String personalemail = result.getOther().getUser()
							.getPersonalemail();
					String mobilenum = result.getOther().getUser()
							.getMobilenum();
					// Missing email or mobile is stored as an empty string so the session never
					// holds null for them.
					if (personalemail == null) {
						personalemail = "";
					}
					if (mobilenum == null) {
						mobilenum = "";
					}
					session.putSessionInfo("Email", personalemail);
					session.putSessionInfo("Mobile", mobilenum);

					// start ChatNewActivity if invoke not from WeiYingGou
					if (from == null || from.trim().length() == 0) {
						startActivity(theIntent);
					} else if (CommonField.chatNewActivity != null) {
						if(from.equals("WeiYingGouFragment")){
							CommonField.chatNewActivity.doEnter();
						}						
					}			
					attemptLogin = false; // reset flag
					finish(); // finish the current activity
				} else {// 服务器验证错误，请检查你的用户名、密码、网络是否正确。
					// Error code "-16" gets a dedicated toast from the time_error string; every
					// failed result shows the form again.
					if (result.getError()!=null&&result.getError().equals("-16")) {
						Toast.makeText(LoginActivity.this, getString(R.string.time_error), Toast.LENGTH_LONG).show();
					}
					mLoginFormView.setVisibility(View.VISIBLE);
					progressBar_reg.setVisibility(View.GONE);
				}
			}

		});
	}
	
	// get the isSetPassword from the IsSetPasswordResult and store it to the session
	private void getIsSetPassword(String sessionString){
		// init the rest adapter wth domain info
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(
						getRequestInterceptor("LoginRequest Header: "))
				.setEndpoint(domain).build();
		WPService service = restAdapter.create(WPService.class);
		MD5Entity md5Entity = new MD5Entity();
		AndroidMethod.doneMd5(session, md5Entity);
		
		service.isSetPassword(sessionString,md5Entity,new Callback<IsSetPasswordResult>() {

			// A network failure is ignored, so the session keeps whatever isSetPassword value it
			// had.
			@Override
			public void failure(RetrofitError error) {
			}

			@Override
			public void success(IsSetPasswordResult result, Response reponse) {
				// Any exception while storing the value is caught and dropped.
				try{
					session.setIsSetPasswordToSession(result.isSetPassword);
				}catch(Exception ex){
				}
			}
			
		});
	}
	
	/**
	 * 显示 注册页面 alertDialog 里面包含 邮箱注册 用户注册
	 * */
	protected void alertDialog(String from_flag) {
		contentView1 = LayoutInflater.from(this).inflate(R.layout.dailog, null);
		register_user = (LinearLayout) contentView1
				.findViewById(R.id.register_user);
		register_user.setOnClickListener(this);
		search_pwd = (LinearLayout) contentView1.findViewById(R.id.search_pwd);
		search_pwd.setOnClickListener(this);
		msgcode_login = (LinearLayout) contentView1
				.findViewById(R.id.msgcode_login);
		msgcode_login.setOnClickListener(this);
		email_login = (LinearLayout) contentView1
				.findViewById(R.id.email_login);
		email_login.setOnClickListener(this);
		dialog_back = (LinearLayout) contentView1
				.findViewById(R.id.dialog_back);
		dialog_back.setOnClickListener(this);
		
		layout_title = (LinearLayout) contentView1.findViewById(R.id.layout_title);
		line1 = contentView1.findViewById(R.id.line1);
		line_end = contentView1.findViewById(R.id.line_end);
       // Any flag other than "1", including null, keeps the title, lines and back row visible.
       if (from_flag!=null&&from_flag.length()>0&&from_flag.equals("1")) {
    	    layout_title.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);
			dialog_back.setVisibility(View.GONE);
		}
		popuWindow1 = new PopupWindow(contentView1,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		// Without a background drawable, an outside touch does not dismiss this popup.
		popuWindow1.setBackgroundDrawable(cd);

		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole window while the popup is open; the dismiss listener restores full
		// opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(true);
		// 设置可以获取焦点
		popuWindow1.setFocusable(true);
		// 更新popupwindow的状态
		popuWindow1.showAtLocation(((View) rootView.getParent()),
				Gravity.CENTER, 0, 0);
		popuWindow1.update();
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	
	/**
	 * Reads the default display's size in pixels into the two size fields.
	 */
	public void getDeviceMetoics() { DisplayMetrics metric = new
		  DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(
		  metric);
		    deviceHeight = metric.heightPixels; 
		    deviceWidth = metric.widthPixels;
		 }

	@Override
	public void onClick(View v) {
		// Handles the picker row and the popup rows; any other view id does nothing.
		switch (v.getId()) {
		case R.id.linner_network:
			showSingleChoiceWindow();
			break;
		case R.id.dialog_back:
			// popuWindow1 is only set by alertDialog, and this row exists only in a popup that
			// alertDialog built.
			popuWindow1.dismiss();
			break;
		case R.id.register_user:// 用户注册
			Intent in;
			// Chooses the register screen by the username field: null opens RegisterActivity with
			// no name; a name with "@", e.g. "a@b", opens EmailRegisterActivity; any other name
			// opens RegisterActivity. Both named cases pass the name as "regusername".
			if(username == null){
				in = new Intent(getApplicationContext(),
						RegisterActivity.class);
			}else if (username.contains("@")) {
				in = new Intent(getApplicationContext(),
						EmailRegisterActivity.class);
				in.putExtra("regusername", username);
			} else {
				in = new Intent(getApplicationContext(),
						RegisterActivity.class);
				in.putExtra("regusername", username);
			}
			if (domain != null && domain.length() > 0) {
				in.putExtra("domainString", domain);
			}
			startActivity(in);
			break;
		// Recover-password and code-login both open ForgetPwdActivity; only this row adds the
		// "forgetpwd" extra.
		case R.id.search_pwd:
			Intent it = new Intent(getApplicationContext(),
					ForgetPwdActivity.class);
			if (domain != null && domain.length() > 0) {
				it.putExtra("domainString", domain);
			}
			it.putExtra("forgetpwd", "forgetpwd");
			startActivity(it);
			break;
		case R.id.msgcode_login:
			Intent i = new Intent(getApplicationContext(),
					ForgetPwdActivity.class);
			if (domain != null && domain.length() > 0) {
				i.putExtra("domainString", domain);
			}
			startActivity(i);
			break;
		case R.id.email_login:
			Intent intent = new Intent(getApplicationContext(),
					EmailLoginActivity.class);
			if (domain != null && domain.length() > 0) {
				intent.putExtra("domainString", domain);
			}
			startActivity(intent);
			break;
		}

	}
	
	public void showSingleChoiceWindow() {
		// The picker is built once in initData, so the same list and OK listener are reused on
		// every opening.
		mSingleChoicePopWindow.show(true);
	}

}
