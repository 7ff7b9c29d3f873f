/*
 * Request body asking for a registration code, with the country code, mobile number, email and
 * signup_method, each filled only through its setter.
 */
package com.jalridor.hmsh.entity;

public class UserRegisterCodeRequest {
	private String country_code;
	private String mobile;
	private String email;
	private String signup_method;

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setSignup_method(String signup_method) {
		this.signup_method = signup_method;
	}
}
