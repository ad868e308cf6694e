// Stand-in for ShareSDK's one-key share panel: it has no platform to share to, so show() says so, naming what it was asked to share.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored here, unlike the real panel.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Toast.makeText(context, "没有可分享的平台: " + title + "\n" + (text != null ? text : url), Toast.LENGTH_SHORT).show();
    }
}
