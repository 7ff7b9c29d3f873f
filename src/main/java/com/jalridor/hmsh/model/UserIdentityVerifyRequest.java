/*
 * Adds a verify_id and a code to the fields inherited from UserIdentityRequest.
 */
package com.jalridor.hmsh.model;

public class UserIdentityVerifyRequest extends UserIdentityRequest{
	public String verify_id;
	public String code;
}
