package com.jalridor.hmsh.entity;

/**
 * The reply of deleteContact; its body is not read.
 */
public class DelContactResponse {
}
