package com.jalridor.hmsh.rest;

/**
 * The reply of getTabs (getTab.php), which nothing calls.
 */
public class TabResponse {
}
