package com.jalridor.hmsh.entity;

/**
 * The body of addDoc, which nothing calls.
 */
public class AddDocRequest {
}
