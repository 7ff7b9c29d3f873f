/*
 * Holds email, mobile, country code and signup method strings. UserIdentityVerifyRequest extends
 * this class.
 */
package com.jalridor.hmsh.model;

public class UserIdentityRequest {
	public String email;
	public String mobile;
	public String country_code;
	public String signup_method;
}
