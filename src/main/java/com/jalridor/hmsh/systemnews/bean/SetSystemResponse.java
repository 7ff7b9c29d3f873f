/*
 * Result of a set-read request: status code, message and success flag, all printed by toString.
 */
package com.jalridor.hmsh.systemnews.bean;

public class SetSystemResponse {
    public int status;
    public String message;
    public boolean isSuccess;

    @Override
    public String toString() {
        return "SetSystemResponse [status=" + status + ", message=" + message + ", isSuccess=" + isSuccess + "]";
    }
}
