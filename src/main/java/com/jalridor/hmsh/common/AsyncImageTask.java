/*
 * Loads Drawables from URLs on background threads and caches them by URL through soft references,
 * so the garbage collector can drop them under memory pressure. loadImage returns a cached
 * Drawable at once. Otherwise it returns null and later passes the result, with the index i
 * unchanged, to the callback on the thread that made the call.
 */
package com.jalridor.hmsh.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageTask {
	
	private Map<String, SoftReference<Drawable>> imageMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	public Drawable loadImage(final int i, final String imageUrl, final ImageCallback callback) {
		// A URL whose reference was cleared, or whose earlier download gave null, falls through
		// and is fetched again.
		if (imageMap.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageMap.get(imageUrl);
			Drawable d = softReference.get(); 
			if(d != null)
				return d;
		}
		// The Handler binds to the calling thread's Looper, so loadImage must be called from a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler() {
	        public void handleMessage(Message message) {
	            callback.imageLoaded((Drawable) message.obj, i); 
	        }
		};
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageByUrl(imageUrl);
				// A failed download stores a reference to null, and the callback then receives
				// null.
				imageMap.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
			}	
		}.start();
		return null;
	}
		
    /**
     * Any failure is printed and gives null, and the stream is closed whenever it was opened.
     */
    public static Drawable loadImageByUrl(String url) { 
		InputStream inputStream = null; 
		try { 
			URL URL = new URL(url); 
			inputStream = (InputStream) URL.getContent(); 
			Drawable d = Drawable.createFromStream(inputStream, "src"); 
			return d; 
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		finally { 
			if (inputStream != null) 
				try { 
					inputStream.close();	
				} catch (IOException e) { 
					e.printStackTrace();
				}
		}
		return null; 
	}
	
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable, int i);
	}
}
