/*
 * Stand-in for the Umeng update SDK (com.umeng.update), a discontinued update service that no
 * registry serves: the details of a new version. The stand-in never finds one, so none is made.
 */
package com.umeng.update;

public class UpdateResponse {
}
