/*
 * Request holder naming a document by docId, plus a type string.
 */
package com.jalridor.hmsh.model;

public class AnswerFriendRequest {
    public String docId;
    public String type;
}
