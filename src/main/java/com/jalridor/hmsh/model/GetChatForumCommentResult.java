package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class GetChatForumCommentResult {
    public Boolean isSuccess;//是否成功
    public String message;//返回信息


    /**
     * Not initialised, so it stays null until set.
     */
    public ArrayList<Comment> chatList;
    // The news screens read the same list as commentArray or items, result 1 as done, and error.
    public ArrayList<Comment> commentArray;
    public ArrayList<Comment> items;
    public int result;
    public Error error;

    public static class Error {
        public String description;
    }

    public static class Comment {
        public String id;
        public String dateTime;
        public String username;
        public String userid;
        public String message;
        public String userIcon;
    }

    /**
     * Holds its own chatList; no field in this class refers to Other.
     */
    public static class Other {
        public ArrayList<Comment> chatList;
    }
}
