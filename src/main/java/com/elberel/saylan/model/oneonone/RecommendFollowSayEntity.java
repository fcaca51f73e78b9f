/*
 * Plain holder of three public strings and one public int, without methods.
 */
package com.elberel.saylan.model.oneonone;

public class RecommendFollowSayEntity {
    public String title;
    public String name;
    public String content;
    public int number;
}
