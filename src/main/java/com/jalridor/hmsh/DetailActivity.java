package com.jalridor.hmsh;

import com.special.ResideMenu.WebActivity;

/**
 * The goods or store page that a store customer-service chat links to (extra "url"). The app's
 * in-app browser, WebActivity, shows such pages with the session cookie, so this name runs
 * through it.
 */
public class DetailActivity extends WebActivity {
}
