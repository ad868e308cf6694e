// Stand-in for ShareSDK's store of a platform's signed-in account.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId, userName, userGender, userIcon;

    void set(String userId, String userName, String userGender, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
