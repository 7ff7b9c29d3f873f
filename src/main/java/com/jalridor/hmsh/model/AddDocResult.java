/*
 * Result holder with a success flag, message, docId, actiontoken and error text.
 */
package com.jalridor.hmsh.model;

public class AddDocResult {
    public Boolean isSuccess;
    public String message;
    public String docId;
    public String actiontoken;
    public String error;
}
