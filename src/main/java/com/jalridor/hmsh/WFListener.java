/*
 * A callback interface to load the home page, open a URL, or run a keyword search.
 */
package com.jalridor.hmsh;

public interface WFListener {
	void loadHomepage();
	void loadUrl(String url);
	void search(String keyword);
}
