/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.elberel.saylan.model.oneonone;

public class CourseEntity {
}
