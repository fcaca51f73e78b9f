/*
 * Holds a single public mutable username string and nothing else.
 */
package com.elberel.saylan.model.oneonone;

public class PurchaseRecordEntity {
    public String username;
}
