/*
 * Lets the signed-in user either set a first password or change an existing one, on one screen
 * whose mode is held in isSetPassword. onCreate reads the session values, builds a Retrofit
 * service with logging off and picks the mode from the stored "isSetPassWord" value through
 * showHideOldPwsView. It then calls getIsSetPassword, whose callback can switch the mode later.
 * The submit button runs the checks in onClick, and only if they all pass does changePassword send
 * the request. On success the session flag is set to true, the screen closes, and when it was
 * opened from login it starts ChatNewActivity.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.ValidatorUtil;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.md5.MD5Entity;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.ChangePasswordRequest;
import com.jalridor.hmsh.model.IsSetPasswordResult;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePwdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ChangePwdActivity.class.getSimpleName();
    private Intent intent;
    public Context context;
    private LinearLayout submit_btn;
    private String endpoint;
    private SessionManager session;
    private WPService restService;// WP接口
    private LinearLayout back_actionBar,title_linner;
    private String sessionId;
    private String id_user;
    private String user_login_sn;
    private String headIcon;
    private String timeStamp;
    private String loginName;

    private String domain;
    private String tip;

    /**
     * Raw flag from the session or server: only "0" selects set-password mode, and any other
     * value, null included, selects change mode.
     */
    private String is_set_password;

    private String strOldPwd;
    private String strNewPwd;
    private String strNewPwd2;


    private TextView tv_number;
    private EditText old_pwd;
    private EditText new_pwd;
    private EditText new_pwd2;
    private WaitDialog waitDialog;

    private LinearLayout ll_oldPwd,ll_tip;

    /**
     * This is set by showHideOldPwsView, which first runs in onCreate from the session value and
     * again when the isSetPassword request succeeds.
     */
    private Boolean isSetPassword = false;

    private TextView title;
    /**
     * Intent extra; only the exact value "login" makes a successful save open ChatNewActivity.
     */
    private String fromlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        waitDialog = new WaitDialog(this);

        intent = getIntent();
        intent.getStringExtra("text");
        fromlogin = intent.getStringExtra("fromlogin");
        String actionBarTitle = intent.getStringExtra("actionBarTitle");
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common2);
        title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);

        session = new SessionManager(getApplicationContext());
        // This session "Domain" value is the base URL for both this adapter and the one built in
        // getIsSetPassword.
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        loginName = session.getUserDetails().get("USERNAME");
        headIcon = session.getUserDetails().get("ICON");
        id_user = session.getUserDetails().get("IdUser");
        user_login_sn = session.getUserDetails().get("userLoginSn");
        timeStamp =  session.getUserDetails().get("timestamp");


        // 该接口用于提交密码，不记录请求内容
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
                .build();
        // Only changePassword uses this service; getIsSetPassword builds a separate adapter with
        // an interceptor.
        restService = restAdapter.create(WPService.class);

        back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
        back_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number.setText(session.getUserDetails().get("USERNAME"));

        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        new_pwd2 = (EditText) findViewById(R.id.new_pwd2);


        ll_oldPwd = (LinearLayout) findViewById(R.id.ll_oldPwd);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

        // showHideOldPwsView decides from this value; the server's answer replaces it.
        is_set_password = session.getUserDetails().get("isSetPassWord");
        showHideOldPwsView(title);

        // The callback runs after onCreate returns. If the request fails, the mode from the
        // session value stays in effect.
        getIsSetPassword(sessionId);



        submit_btn = (LinearLayout)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
    }


    /**
     * Maps is_set_password onto the title, the isSetPassword mode and the visible rows. For
     * example, "0" gives the Set_Password title, isSetPassword false, the old-password row hidden
     * and the tip row shown, while "1" or null gives Change_Password, with the old-password row
     * shown and the tip hidden.
     */
    private void showHideOldPwsView(TextView title) {
        if (is_set_password != null && is_set_password.equals("0")) {
            title.setText(getString(R.string.Set_Password));
            isSetPassword = false;
        } else {
            title.setText(getString(R.string.Change_Password));
            isSetPassword = true;
        }
        if (isSetPassword == false) {
            ll_oldPwd.setVisibility(View.GONE);
            ll_tip.setVisibility(View.VISIBLE);
        } else {
            ll_oldPwd.setVisibility(View.VISIBLE);
            ll_tip.setVisibility(View.GONE);
        }
    }





    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; the action-bar back button has its own listener
        // that just finishes.
        switch (v.getId()) {
            case R.id.submit_btn:
                // Trimming means a field of only spaces counts as empty, and outer spaces are
                // never part of the password that is sent.
                strOldPwd = old_pwd.getText().toString().trim();
                strNewPwd = new_pwd.getText().toString().trim();
                strNewPwd2 = new_pwd2.getText().toString().trim();

                // 判断文本输入框是否合法

                if(isSetPassword == false){
                    if (strNewPwd2.length() == 0 || strNewPwd.length() == 0) {
                        Toast.makeText(this,
                                this.getString(R.string.please_enter_something_about),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                    if (!ValidatorUtil.isCorrectPwd(strNewPwd) ||
                        !ValidatorUtil.isCorrectPwd(strNewPwd2)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.Password_must_be),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                    if (strOldPwd.equals(strNewPwd)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.New_password_is_consistent_with_old),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                    if (!strNewPwd.equals(strNewPwd2)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.Confirm_new_passwords_do_not_match),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                }
                else{

                    // Change mode also needs the old password to be non-empty.
                    if (strOldPwd.length() == 0 ||strNewPwd2.length() == 0 || strNewPwd.length() == 0) {
                        Toast.makeText(this,
                                this.getString(R.string.please_enter_something_about),
                                Toast.LENGTH_LONG).show();
                        return ;

                    }
                    ValidatorUtil.isCorrectPwd(strOldPwd);
                    if (!ValidatorUtil.isCorrectPwd(strNewPwd) ||
                            !ValidatorUtil.isCorrectPwd(strNewPwd2)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.Password_must_be),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                    // For example, old "abc123" and new "abc123" are rejected here, before the two
                    // new fields are compared.
                    if (strOldPwd.equals(strNewPwd)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.New_password_is_consistent_with_old),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                    if (!strNewPwd.equals(strNewPwd2)) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.Confirm_new_passwords_do_not_match),
                                Toast.LENGTH_LONG).show();
                        return ;
                    }
                }

                changePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the wait dialog, then sends the request. Each callback path closes the dialog again:
     * failure, null body, success, server refusal and the exception handler.
     */
    public void changePassword() {
        waitDialog.startProgressDialog(this.getString(R.string.doing_now));
        System.out.println("发出Rest请求");
        ChangePasswordRequest request = new ChangePasswordRequest();
        // The old password is sent only in change mode; set mode sends an empty string.
        if(isSetPassword == true){
            request.old_password = strOldPwd;
        }else{
            request.old_password = "";
        }

        request.new_password = strNewPwd;
        request.confirm_password = strNewPwd2;
        // The request is passed to AndroidMethod.doneMd5 with the session after all three password
        // fields are filled.
        AndroidMethod.doneMd5(session,request);
        restService.changePassword(sessionId,request, new Callback<BaseResult>() {
            @Override
            public void failure(RetrofitError error) {
                waitDialog.stopProgressDialog();
                Toast.makeText(ChangePwdActivity.this, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(BaseResult baseResult, Response response) {
                if (baseResult != null) {

                    try {
                        if (baseResult.isSuccess) {

                            // This records in the session that a password now exists, so the next
                            // opening of the screen starts in change mode even before the server
                            // check returns.
                            session.setIsSetPasswordToSession(true);


                            Toast.makeText(ChangePwdActivity.this,
                                    ChangePwdActivity.this.getString(R.string.change_pwd_success), Toast.LENGTH_LONG).show();


                            // The new activity starts only when this screen was opened from login,
                            // and this screen finishes in either case.
                            if(fromlogin!= null &&fromlogin.equals("login")){
                                Intent i = new Intent(getApplicationContext(),ChatNewActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // Add new Flag to start new Activity
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }

                            waitDialog.stopProgressDialog();
                            finish();

                        }
                        else{
                            waitDialog.stopProgressDialog();
                            // The server refused the change, so its message is shown and the
                            // screen stays open for another try.
                            Toast.makeText(ChangePwdActivity.this, baseResult.message, Toast.LENGTH_SHORT).show();
                        }

                    }
                    catch(Exception e){
                        // An exception inside the success branch closes the dialog, and shows the
                        // server message prefixed with "error" only when that message is
                        // non-empty.
                        waitDialog.stopProgressDialog();
                        if (baseResult.message != null && baseResult.message.length() > 0) {

                            Toast.makeText(ChangePwdActivity.this, "error"+baseResult.message, Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    // A null body closes the dialog with no message, and the screen stays open.
                    waitDialog.stopProgressDialog();
                }
            }
        });
    }



    /**
     * Asks the server whether a password is set. This call uses its own adapter without request
     * logging and with a logging interceptor. Failures are ignored.
     */
    private void getIsSetPassword(String sessionId) {

        RestAdapter retrofit = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(getRequestInterceptor("LoginRequest Header: "))
                .setEndpoint(endpoint)
                .build();


        WPService service = retrofit.create(WPService.class);

        // The entity carries no fields of its own here; the only request data is what
        // AndroidMethod.doneMd5 adds from the session.
        MD5Entity request = new MD5Entity();
        AndroidMethod.doneMd5(session, request);



        service.isSetPassword(sessionId, request,new Callback<IsSetPasswordResult>() {

            @Override
            public void success(IsSetPasswordResult restResult, Response response) {
                try {

                    // The result is written to the session and read back as a string before
                    // showHideOldPwsView runs. If restResult is null, the NullPointerException is
                    // swallowed and the current mode stays.
                    session.setIsSetPasswordToSession(restResult.isSetPassword);
                    is_set_password = session.getUserDetails().get("isSetPassWord");
                    showHideOldPwsView(title);

                } catch (Exception e) {
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }



    /**
     * Returns an interceptor that logs msg followed by the request facade's toString at debug
     * level, once for each request sent through the adapter it is attached to.
     */
    public RequestInterceptor getRequestInterceptor(final String msg){
        return new RequestInterceptor(){


            @Override
            public void intercept(RequestFacade request) {
                Log.d(TAG, msg + request.toString());

            }


        };
    }
}
