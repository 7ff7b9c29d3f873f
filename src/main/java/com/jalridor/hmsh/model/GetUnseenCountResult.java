/*
 * Result with a success flag, a message and itemCount kept as a string.
 */
package com.jalridor.hmsh.model;

public class GetUnseenCountResult {
    public Boolean isSuccess;
    public String message;
    public String itemCount;// 聊天消息的个数，没有就是0
}
