/*
 * Adds a single id string to the fields inherited from BaseResult.
 */
package com.jalridor.hmsh.model;

public class UserIdentityResult extends BaseResult {

	public String id;
}
