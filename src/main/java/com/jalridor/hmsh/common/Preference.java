/*
 * Wraps one private SharedPreferences file named by the caller, storing and reading string values
 * by key. Every write or removal commits at once, so each call blocks until the change is written.
 */
package com.jalridor.hmsh.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference{
		public Context ctx;
		public SharedPreferences sp = null;
		public SharedPreferences.Editor editor;
		
		public Preference(Context context, String fileName) {
			this.ctx = context;
			// sp is always null when the constructor runs, so the file and editor are always
			// opened here.
			if (sp == null) {
				this.sp = this.ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				this.editor = sp.edit();
			}
		}
	    
	    public void putString(String docid,String username)
	    {
	    	this.editor.putString(docid, username);
	    	this.editor.commit();
	    }
	    
	    public String getString(String docid)
	    {
	    	// Returns null when the key was never stored or has been removed.
	    	return sp.getString(docid, null);
	    }
	    
	    public void deleteString()
	    {
	    	this.editor.remove("weifasong");
	    	this.editor.commit();
	    }

	    public void clear(String docid)
	    {
	    	this.editor.remove(docid);
	    	this.editor.commit();
	    }

}
