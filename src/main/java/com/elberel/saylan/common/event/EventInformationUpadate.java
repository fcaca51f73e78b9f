package com.elberel.saylan.common.event;

/**
 * Posted on the global bus after the user edits the profile; one flag per edited item.
 */
public class EventInformationUpadate {
    // new name is in SP "USER_NAME"
    public boolean updateUsername;
    // avatar uploaded, reload /dir/face/<USER36ID>
    public boolean updateProfile;
    // new gender is in SP "GENDER"
    public boolean updateGender;
    // identity changed, see userHonor
    public boolean updateIdentify;
    // honors separated by spaces
    public String userHonor;
}
