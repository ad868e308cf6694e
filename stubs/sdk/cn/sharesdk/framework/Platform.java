// Stand-in for a ShareSDK sign-in platform (WeChat, QQ, Renren): it has no account, so it is never
// authorised, unless a test's own call to signIn gives it one.
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final PlatformDb db = new PlatformDb();

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null, null);
    }

    public PlatformDb getDb() {
        return db;
    }

    /** For tests only: the account this platform signs in with. */
    public void signIn(String userId, String userName, String gender, String icon) {
        db.set(userId, userName, gender, icon);
    }
}
