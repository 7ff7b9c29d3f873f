package com.jalridor.hmsh.entity;

/**
 * The body of historyGet, which nothing calls.
 */
public class HistoryRequest {
}
