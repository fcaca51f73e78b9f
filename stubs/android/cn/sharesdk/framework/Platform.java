/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.*, which no registry serves). Sign-in and share
 * services are not rebuilt: every sign-in or share reports to the listener that it did not go
 * through, since no account is authorised here, so the app's own failure path runs.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public String getDevinfo(String key) {
        return null;
    }

    /**
     * The flag is ignored in this stub; ShareSDK's Platform turns single sign-on through the
     * installed client off when it is true.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Asks for the user's authorisation: none is given here. */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " account authorised"));
        }
    }

    /** Shares to the platform: no client is installed here. */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException("no " + name + " client to share with"));
        }
    }

    /** The user's tokens once authorised; empty here. */
    public static class PlatformDb {
        public String getUserId() {
            return null;
        }

        public String getToken() {
            return null;
        }
    }

    /** What a share sends. */
    public static class ShareParams extends HashMap<String, Object> {
        public void setShareType(int type) {
            put("shareType", type);
        }

        public void setImageData(Object bitmap) {
            put("imageData", bitmap);
        }

        public void setImageUrl(String url) {
            put("imageUrl", url);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setTitleUrl(String url) {
            put("titleUrl", url);
        }
    }
}
