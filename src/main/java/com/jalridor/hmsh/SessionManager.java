/*
 * Persists the app's login session and related settings in one private SharedPreferences file,
 * with every string read back through getUserDetails. The login methods set the logged-in flag and
 * store credentials. The three-argument overload also copies header and user fields out of a
 * LoginResult. The put and set methods each write a few keys through the one shared editor and
 * commit at the end. checkLogin and logoutUser read the flag and start LoginActivity. The flag
 * goes back to false only when logoutUser clears the whole file.
 */
package com.jalridor.hmsh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.jalridor.hmsh.model.LoginResult;

import java.util.HashMap;

public class SessionManager {
	/**
	 * Opened once in the constructor; every SessionManager built on a context with the same file
	 * name reads the same stored data.
	 */
	SharedPreferences pref;
	
	/**
	 * One editor is shared by all writers, so pending puts build up on it until the next commit in
	 * any method.
	 */
	SharedPreferences.Editor editor;
	
	Context _context;
	
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	int PRIVATE_MODE = 0;
	
    private static final String PREFER_NAME = "WorkFlowPref";
    
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    
    /**
     * Used both as a preference key and, in the two-argument login method, as the value stored
     * under that key.
     */
    public static final String KEY_SCOPEID = "3";
    public static final String KEY_IDUSER = "IdUser";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_DOMAIN = "Domain";
    /**
     * Stored under "USERNAME", a different key from KEY_USERNAME's "Username", because
     * SharedPreferences keys are case-sensitive.
     */
    public static final String KEY_LOGINNAME = "USERNAME";
    public static final String KEY_PASSWORD = "Password";
    public static final String KEY_USERNAME = "Username";
    public static final String KEY_HEADER_TITLE = "HeaderTitle";
    public static final String KEY_HEADER_ICON = "HeaderIcon";
	public static final String KEY_SESSIONID = "SessionId";
	public static final String KEY_HEADICON = "ICON";
	public static final String KEY_BG_ICON = "bgIcon";
	public static final String KEY_PUBLISHEDNAME = "Publishedname";
	public static final String KEY_MOBILE = "Mobile";
	public static final String KEY_TB_BG_COLOR = "TBBGColor";
	public static final String KEY_THEDATE = "TheDate";
    public static final String XMPP_DOMAIN = "xmppDomain";
    public static final String XMPP_HOST = "xmppHost";
    public static final String XMPP_PASSWORD = "xmppPassword";
    public static final String XMPP_PORT = "xmppPort";
    public static final String XMPP_USERNAME = "xmppUsername";
    public static final String KEY_DEVICEWIDTH = "devicewidth";
    public static final String KEY_DEVICEHEIGHT = "deviceheight";
    public static final String KEY_FIRST_PAGE_URL = "firstPageUrl";
    public static final String KEY_ASSIST_PAGE_URL = "assistPageUrl";
    public static final String IS_SET_PASSWORD = "isSetPassWord";
    public static final String LOGIN_TO_URL = "loginToUrl";
    public static final String KEY_NOREAD_DRAFT_NUM = "noReadDraftNum";
    public static final String USER_LOGIN_SN = "userLoginSn";
    public static final String TIMESTAMP = "timestamp";
    public static final String GEOLOCID = "geolocId";
    public static final String GEOLOCUUID = "geolocUuid";	
	
    // Constructor
    public SessionManager(Context context){
    	this._context = context;
    	pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
    /**
     * Create login session
     * */
    public void createUserLoginSession(String userName, String pwd, LoginResult loginResult){
        // Storing login value as TRUE
        editor.putString(SessionManager.KEY_SCOPEID, KEY_SCOPEID);
        // This overload writes no domain, so KEY_DOMAIN in getUserDetails stays at whatever was
        // stored before, or null.
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_USERNAME, userName);
        editor.putString(KEY_PASSWORD, pwd);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }
    
    public void createUserLoginSession(String domain, String userName, String pwd, LoginResult loginResult){
    	// Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_DOMAIN, domain);
        editor.putString(KEY_USERNAME, userName);
        editor.putString(KEY_PASSWORD, pwd);
        
        try{
        	// Each field is read in its own try, so a null link in the getOther() chain skips only
        	// that key. Values from an earlier session stay under any skipped key. If a getter
        	// returns null, putString with null removes the key.
        	editor.putString(KEY_TB_BG_COLOR, loginResult.getOther().getNative_header().getHeader_background_color());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_HEADER_TITLE, loginResult.getOther().getNative_header().getHeader_title());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_HEADER_ICON, loginResult.getOther().getNative_header().getHeader_icon());
        }catch(Exception e){
        	
        }
        
        // The session id read is guarded like the others, so a missing getOther() still reaches
        // the commit below.
        try{
        	editor.putString(KEY_SESSIONID, loginResult.getOther().getSession_id());
        }catch(Exception e){
        	
        }
        
        try{
        	// The same guarding applies to the getUser() chain, so missing user data drops only
        	// the fields that come from it.
        	editor.putString(KEY_IDUSER, loginResult.getOther().getUser().getId_user());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_LOGINNAME, loginResult.getOther().getUser().getUsername());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_HEADICON, loginResult.getOther().getUser().getIcon());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_BG_ICON, loginResult.getOther().getUser().getBgIcon());
        }catch(Exception e){
        	
        }
        
        try{
        	editor.putString(KEY_PUBLISHEDNAME, loginResult.getOther().getUser().getPublishedname());
        }catch(Exception e){
        	
        }
        
        editor.commit();
    }
    
    public void putXmpploginInfo(String xmppDomain, String xmppHost, String xmppPort,
    		String xmppUserName, String xmppPassword){
    	// The arguments come in a different order from the puts, but each value is stored under
    	// its matching key. The port is kept as a string.
    	editor.putString(XMPP_DOMAIN, xmppDomain);
    	editor.putString(XMPP_HOST, xmppHost);
    	editor.putString(XMPP_PASSWORD, xmppPassword);
    	editor.putString(XMPP_PORT, xmppPort);
    	editor.putString(XMPP_USERNAME, xmppUserName);
    	editor.commit();
    }
    
    /**
     * Both sizes are stored as strings, and the caller does any number formatting.
     */
    public void putOtherInfo(String devWidth, String devHeight){
    	editor.putString(KEY_DEVICEHEIGHT, devHeight);
    	editor.putString(KEY_DEVICEWIDTH, devWidth);
    	editor.commit();
    }
    
    public void putSessionInfo(String type, String value){
    	
    	// The if blocks are separate, not chained. A type that matches none of the seven keys
    	// writes nothing, though commit still runs. A null type throws on equals. For example,
    	// putSessionInfo("Mobile", v) stores v under "Mobile".
    	if(type.equals(KEY_HEADICON)){
    		editor.putString(KEY_HEADICON, value);
    	}
    	
    	if(type.equals(KEY_LOGINNAME)){
    		editor.putString(KEY_LOGINNAME, value);
    	}
    	
    	if(type.equals(KEY_BG_ICON)){
    		editor.putString(KEY_BG_ICON, value);
    	}
    	
    	if(type.equals(KEY_EMAIL)){
    		editor.putString(KEY_EMAIL, value);
    	}
    	
    	if(type.equals(KEY_MOBILE)){
    		editor.putString(KEY_MOBILE, value);
    	}
    	
    	if(type.equals(KEY_THEDATE)){
    		editor.putString(KEY_THEDATE, value);
    	}
    	
    	// Because KEY_SCOPEID is the string "3", a type of "3" is what stores the scope value.
    	if(type.equals(KEY_SCOPEID)){
    		editor.putString(KEY_SCOPEID, value);
    	}
    	
    	editor.commit();
    }    
    
    public void putUrlToSession(String url, String urlKey){
    	
    	// Only the literals "firstPage" and "assistPage" are accepted. A null urlKey throws.
    	if(urlKey.equals("firstPage")){
    		editor.putString(KEY_FIRST_PAGE_URL, url);
    	}
    	
    	if(urlKey.equals("assistPage")){
    		editor.putString(KEY_ASSIST_PAGE_URL, url);
    	}
    	
    	editor.commit();
    	
    }
    
    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public boolean checkLogin(){
        // Check login status
        if(!this.isUserLoggedIn()){
             
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             
            // Add new Flag to start new Activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             
            // Staring Login Activity
            _context.startActivity(i);
            // Returns true when the user was not logged in and LoginActivity was just started, so
            // the caller can stop its own work.
            return true;
        }else{
        	// The user is logged in, so nothing is started.
        	return false;
        }
        
    }
    
    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Builds a new map on every call. Each key is always present in it, with null for entries
        // never stored or removed by a clear. Every key read here is written only as a string by
        // this class, so getString does not meet a mismatched type.
        HashMap<String, String> user = new HashMap<String, String>();
        
        user.put(KEY_DOMAIN, pref.getString(KEY_DOMAIN, null));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_PUBLISHEDNAME, pref.getString(KEY_PUBLISHEDNAME, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        user.put(KEY_TB_BG_COLOR, pref.getString(KEY_TB_BG_COLOR, null));
        user.put(KEY_HEADER_TITLE, pref.getString(KEY_HEADER_TITLE, null));
        user.put(KEY_HEADER_ICON, pref.getString(KEY_HEADER_ICON, null));
        user.put(KEY_SESSIONID, pref.getString(KEY_SESSIONID, null));
        user.put(KEY_IDUSER, pref.getString(KEY_IDUSER, null));
        user.put(KEY_LOGINNAME, pref.getString(KEY_LOGINNAME, null));
        user.put(KEY_HEADICON, pref.getString(KEY_HEADICON, null));
        user.put(KEY_BG_ICON, pref.getString(KEY_BG_ICON, null));
        
        user.put(XMPP_DOMAIN, pref.getString(XMPP_DOMAIN, null));
        user.put(XMPP_HOST, pref.getString(XMPP_HOST, null));
        user.put(XMPP_PASSWORD, pref.getString(XMPP_PASSWORD, null));
        user.put(XMPP_PORT, pref.getString(XMPP_PORT, null));
        user.put(XMPP_USERNAME, pref.getString(XMPP_USERNAME, null));
        
        user.put(KEY_DEVICEWIDTH, pref.getString(KEY_DEVICEWIDTH, null));
        user.put(KEY_DEVICEHEIGHT, pref.getString(KEY_DEVICEHEIGHT, null));
        
        user.put(KEY_FIRST_PAGE_URL, pref.getString(KEY_FIRST_PAGE_URL, null));
        user.put(KEY_ASSIST_PAGE_URL, pref.getString(KEY_ASSIST_PAGE_URL, null));
        
        // "1" or "0" as written by setIsSetPasswordToSession, or null if never set.
        user.put(IS_SET_PASSWORD, pref.getString(IS_SET_PASSWORD, null));
        user.put(LOGIN_TO_URL, pref.getString(LOGIN_TO_URL, null));
        
        user.put(KEY_NOREAD_DRAFT_NUM, pref.getString(KEY_NOREAD_DRAFT_NUM, null));
        user.put(USER_LOGIN_SN, pref.getString(USER_LOGIN_SN, null));
        user.put(TIMESTAMP, pref.getString(TIMESTAMP, null));
        
        user.put(GEOLOCID, pref.getString(GEOLOCID, null));
        user.put(GEOLOCUUID, pref.getString(GEOLOCUUID, null));
        
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_THEDATE, pref.getString(KEY_THEDATE, null));
        user.put(KEY_SCOPEID, pref.getString(KEY_SCOPEID, null));
        
        return user;
    }
    
    /**
     * Get stored Username, or null when not logged in
     * */
    public String getUsername(){
    	
    	// Reads the whole snapshot to return one entry. It is the "Username" key, not
    	// KEY_LOGINNAME.
    	if(this.isUserLoggedIn()){
    		HashMap<String, String> user = this.getUserDetails();
    		return user.get(KEY_USERNAME);
    	}
    	return null;
    }
    
    /**
     * Get stored Password, or null when not logged in
     * */
    public String getPassword(){
    	
    	// The same rule as getUsername: null whenever the login flag is false, even if a password
    	// is still stored.
    	if(this.isUserLoggedIn()){
    		HashMap<String, String> user = this.getUserDetails();
    		return user.get(KEY_PASSWORD);
    	}
    	return null;
    }
     
    /**
     * Clear session details
     * */
    public void logoutUser(){
        // A session that is no longer signed in was already ended: a later logout of the same one does nothing.
        if(!this.isUserLoggedIn()){
            // In this case values from putXmpploginInfo, putOtherInfo and the other writers stay
            // stored.
            return;
        }
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key in the file, not just the login ones. It is committed before
        // LoginActivity starts so that the new screen sees the cleared state.
        editor.commit();
         
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
        // The toast uses the stored context, which must be able to show UI when logout runs.
        Toast.makeText(_context, "Logout success", Toast.LENGTH_LONG).show(); 
           
        // Staring Login Activity
        _context.startActivity(i);
    }
    
    /**
     * Get login state
     * */
    public boolean isUserLoggedIn(){
        // False when the key is absent, for example on first run or after logoutUser has cleared
        // the file.
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
    
    public void setIsSetPasswordToSession(Boolean isSetPassword){
    	
    	// isSetPassword is a boxed Boolean, so passing null throws on unboxing.
    	if(isSetPassword){
    		editor.putString(IS_SET_PASSWORD, "1");
    	}else{
    		editor.putString(IS_SET_PASSWORD, "0");
    	}
    	
    	editor.commit();
    }
    
    public void setLoginToUrlToSession(String loginToUrl){
    	// Null or whitespace-only input leaves the earlier value in place. Input that passes is
    	// stored untrimmed, so " a " is kept as " a ".
    	if(loginToUrl!=null && loginToUrl.trim().length()>0){
    		editor.putString(LOGIN_TO_URL, loginToUrl);
    	}
    	editor.commit();
    }
    
    public void setPublishednameToSession(String publishedname){
    	// Uses the same blank check as setLoginToUrlToSession.
    	if(publishedname!=null && publishedname.trim().length()>0){
    		editor.putString(KEY_PUBLISHEDNAME, publishedname);
    	}
    	editor.commit();
    }
    
    public void putGeoIdToSession(String geoId, String geoUuid){
    	// The two IDs are checked separately, so a blank geoUuid still lets a valid geoId be
    	// stored.
    	if(geoId!=null && geoId.trim().length()>0){
    		editor.putString(GEOLOCID, geoId);
    	}
    	
    	if(geoUuid!=null && geoUuid.trim().length()>0){
    		editor.putString(GEOLOCUUID, geoUuid);
    	}
    	
    	editor.commit();
    }
    
    public void setNoReadDraftNumToSession(String noReadDraftNum){
    	// There is no blank check here, so null removes the entry and an empty string is stored as
    	// is.
    	editor.putString(KEY_NOREAD_DRAFT_NUM, noReadDraftNum);
    	editor.commit();
    }  
    
    public void doneMD5toSession(String user_login_sn, String timestamp){
    	// Both values are stored exactly as passed, with no checks.
    	editor.putString(USER_LOGIN_SN, user_login_sn);
    	editor.putString(TIMESTAMP, timestamp);
    	editor.commit();
    }    

}
