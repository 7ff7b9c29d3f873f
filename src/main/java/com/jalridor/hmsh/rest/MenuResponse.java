package com.jalridor.hmsh.rest;

/**
 * The reply of getLeftMenus (getLeftPanel.php), which nothing calls.
 */
public class MenuResponse {
}
