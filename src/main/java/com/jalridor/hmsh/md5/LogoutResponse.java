package com.jalridor.hmsh.md5;

import com.jalridor.hmsh.rest.LoginResponse;

/**
 * The logout reply: errorCode and errorMsg, as LoginResponse reads them.
 */
public class LogoutResponse extends LoginResponse {
}
