// Stand-in for a ShareSDK sign-in platform (WeChat, QQ, Renren): its sign-in service has no account,
// so authorize() fails, unless a test's own call to signIn gives the service one.
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private String[] account;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Signs in through the platform's service and keeps its account; false when it has none. */
    public boolean authorize() {
        if (account != null) {
            db.set(account[0], account[1], account[2], account[3]);
        }
        return isAuthValid();
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /**
     * Ignores removeCookie, unlike the real one, which then also clears cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null, null);
    }

    public PlatformDb getDb() {
        return db;
    }

    /** For tests only: the account this platform's sign-in service holds (null for none). */
    public void signIn(String userId, String userName, String gender, String icon) {
        account = userId == null ? null : new String[]{userId, userName, gender, icon};
    }
}
