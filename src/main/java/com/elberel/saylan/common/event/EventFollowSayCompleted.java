package com.elberel.saylan.common.event;

/**
 * Posted on the global bus when a follow-say is uploaded (uploadSuccess), and by
 * ChallagerCommentActivity back to the ranking page when something changed there.
 */
public class EventFollowSayCompleted {
    // something changed and the ranking page should refresh
    public boolean flag;
    // a teacher evaluation was completed
    public boolean evalateCompleted;
    // the user followed (read after) this record
    public boolean followFolloyRead;
    // a follow-say recording was uploaded
    public boolean uploadSuccess;
}
