package com.jalridor.hmsh.entity;

/**
 * An empty body, for the calls that post one.
 */
public class BlankClass {
}
