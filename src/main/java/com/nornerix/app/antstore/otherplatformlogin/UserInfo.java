/*
 * Holds a third-party user's gender, avatar, name and note; only the note has a getter here.
 */
package com.nornerix.app.antstore.otherplatformlogin;

/**
 * 第三方平台的用户资料, userNote为平台的用户id(openid)
 */
public class UserInfo {
    /**
     * Only two values exist, and userGender stays null until setUserGender is called.
     */
    public enum Gender { MALE, FEMALE }

    private Gender userGender;
    private String userIcon;
    private String userName;
    private String userNote;

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNote(String userNote) {
        this.userNote = userNote;
    }

    public String getUserNote() {
        return userNote;
    }
}
