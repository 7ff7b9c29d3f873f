/*
 * Plain result holder; isSuccess is a boxed Boolean, so it may be null.
 */
package com.jalridor.hmsh.model;

public class AddCollectionResult {
    public Boolean isSuccess;
    public String message;
    public String collect_id;
}
