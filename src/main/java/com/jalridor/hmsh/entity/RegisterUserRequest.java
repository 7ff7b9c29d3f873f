/*
 * A plain holder of eight String values with matching accessors and no validation or defaults, so
 * any field that is never set stays null.
 */
package com.jalridor.hmsh.entity;

public class RegisterUserRequest {
	private String scopeid;
	private String id;
	/**
	 * login_time_stamp is a String, not a number or date, so callers format and parse it
	 * themselves.
	 */
	private String login_time_stamp;
	private String code;
	private String signup_method;
	private String email;
	private String mobile;
	/**
	 * email, mobile and country_code are independent fields; nothing here requires any of them to
	 * be present.
	 */
	private String country_code;
	public String getScopeid() {
		return scopeid;
	}
	public void setScopeid(String scopeid) {
		this.scopeid = scopeid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogin_time_stamp() {
		return login_time_stamp;
	}
	public void setLogin_time_stamp(String login_time_stamp) {
		this.login_time_stamp = login_time_stamp;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSignup_method() {
		return signup_method;
	}
	public void setSignup_method(String signup_method) {
		this.signup_method = signup_method;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCountry_code() {
		return country_code;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	
	
	

}
