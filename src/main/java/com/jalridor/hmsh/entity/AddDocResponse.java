package com.jalridor.hmsh.entity;

/**
 * The reply of addDoc, which nothing calls.
 */
public class AddDocResponse {
}
