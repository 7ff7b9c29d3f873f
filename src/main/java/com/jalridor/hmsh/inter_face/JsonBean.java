package com.jalridor.hmsh.inter_face;

/**
 * Marks an object that is sent or received as JSON (CommonField.jsonBean holds the last one).
 */
public interface JsonBean {
}
