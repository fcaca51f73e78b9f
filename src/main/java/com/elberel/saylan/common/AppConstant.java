package com.elberel.saylan.common;

/**
 * Flags shared by the screens while the app runs.
 */
public class AppConstant {
    /** Set once the user has joined the spring-festival bonus. */
    public static boolean BONUSHASJOIN = false;
    /** Whether the home header should jump to the morning reading. */
    public static boolean JUMPTOREADING = false;
}
