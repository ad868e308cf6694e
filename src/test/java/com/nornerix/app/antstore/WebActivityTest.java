/*
 * Checks that WebActivity, started with a url extra and js set to true, loads exactly that URL
 * into its WebView with JavaScript turned on.
 */
package com.nornerix.app.antstore;

import android.content.Intent;
import android.webkit.WebView;

import com.nornerix.app.antstore.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheGivenUrlWithJavaScript() {
        TestSupport.start();
        // The doubled slash in the path must reach the WebView unchanged, because the assertion
        // compares the exact string.
        String url = "http://wap.campus.example//wap/about.aspx?id=4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("js", true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_detail);
        // The shadow reports the last URL that was given to loadUrl.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
