package com.elberel.saylan.common.event;

/**
 * Posted on the global bus when the buying state of a course changes.
 */
public class CourseStatusEvent {
    // the course was bought: CourseDetailStudentActivity switches to the pay page
    public boolean jump2Pay;
}
