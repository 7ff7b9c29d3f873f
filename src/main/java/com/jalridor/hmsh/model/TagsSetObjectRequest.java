/*
 * Names an object by user, goods, store and form document ids. It has two lists that start empty:
 * captions to add and tag ids to remove.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class TagsSetObjectRequest {
    public String userid;
    public String goods_id;
    public String stores_id;
    public String wfformdocid;
    public ArrayList<String> add_keywordcaptions = new ArrayList<>();
    public ArrayList<String> remove_keywordtagids = new ArrayList<>();

}
