package com.elberel.saylan.common.event;

/**
 * Posted on the global bus by PayActivity after a top-up went through; listeners (the student
 * wallet) reload to show the new balance.
 */
public class AlipayEvent {
}
