/*
 * Adds a single nullable Boolean, isSetPassword, to the fields inherited from BaseResult.
 */
package com.jalridor.hmsh.model;

public class IsSetPasswordResult extends BaseResult{
    public Boolean isSetPassword;
}
