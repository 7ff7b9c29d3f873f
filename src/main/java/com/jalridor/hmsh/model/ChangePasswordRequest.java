/*
 * Carries old, new and confirm password strings as an MD5Entity subclass.
 */
package com.jalridor.hmsh.model;

import com.jalridor.hmsh.md5.MD5Entity;

public class ChangePasswordRequest extends MD5Entity{
    public String old_password;
    public String new_password;
    public String confirm_password;
}
