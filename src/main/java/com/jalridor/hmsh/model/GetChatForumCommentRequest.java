/*
 * Request naming a document by docId and a comment type by forumnotetypeid.
 */
package com.jalridor.hmsh.model;

public class GetChatForumCommentRequest {
    public String docId;
    public String forumnotetypeid;//留言的类型id
}
