/*
 * Holds two public mutable strings, name and status, with no behaviour attached.
 */
package com.elberel.saylan.model.oneonone;

public class Native1on1Entity {

    public String name;
    public String status;

}
