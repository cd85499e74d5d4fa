/*
 * Checks which activity an ad click starts by registering fake resolvers for URLs. The test then
 * reads the intent Robolectric records, and in the last case builds the started WebViewActivity to
 * check the page it loads and that its close button finishes it.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.pelvator.ads.api.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A click opens the deep link, else the browser, else WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {
    /**
     * The Robolectric application that receives every startActivity call, so each started intent
     * can be read back from its shadow.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With this flag, starting an intent that no registered activity resolves throws instead
        // of passing silently. Every fallback chosen must therefore have a real target.
        shadowOf(app).checkActivities(true);
    }

    /**
     * Registers an outside activity for ACTION_VIEW on exactly this URI, so resolving that view
     * intent finds a handler.
     */
    void installAppFor(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void deepLinkWhenAnAppHandlesIt() {
        installAppFor("shop://item/7");
        // Both links resolve here, so the deep link must win over the landing page.
        installAppFor("http://landing");
        ClickActionUtils.openDeepLink(app, "shop://item/7", "http://landing");
        assertEquals("shop://item/7", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void browserWhenNoAppHandlesTheDeepLink() {
        installAppFor("http://landing");
        ClickActionUtils.openDeepLink(app, "shop://item/7", "http://landing");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://landing", started.getDataString());
    }

    @Test
    public void webViewActivityWithoutABrowser() {
        // The deep link is empty and no resolver is registered, so neither the deep link nor a
        // browser can be chosen.
        ClickActionUtils.openDeepLink(app, "", "http://landing");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The landing URL must travel in the intent and reach the activity's WebView.
        assertEquals("http://landing", shadowOf(page.webView).getLastLoadedUrl());
        page.closeButton.performClick();
        assertEquals(true, page.isFinishing());
    }
}
