/*
 * Robolectric tests of AdActivity's landing page: a URL is loaded with mixed content refused, the
 * page title fills the title bar, links to installed apps are opened and reported once, and
 * downloads start DownUtil. Content that is not a URL is loaded as HTML and a missing URL fails
 * the launch. The find helpers search the view tree depth-first and are shared with
 * AdActivityVideoTest.
 */
package com.tortelix.ad.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.AdClickHandler;
import com.tortelix.ad.widget.TouchWebView;
import com.tortelix.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    static TextView findText(View view, String text) {
        // Matches the displayed text exactly, not as a substring.
        return find(view, TextView.class, found -> text.equals(found.getText().toString()));
    }

    /**
     * Checks the view itself before its children, so the first match in depth-first order wins;
     * null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the launch intent AdActivity reads: the content under URL and the ad model inside a
     * Bundle under ADENTITY.
     */
    static Intent landingIntent(String url, AdModel ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("URL", url);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ADENTITY", ad);
        intent.putExtra("ADENTITY", bundle);
        return intent;
    }

    @Test
    public void landingPageLoadsShowsTitleOpensAppLinksAndDownloads() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AdModel ad = new AdModel();
            // The open report goes to the local server, so the test can await it and count it.
            ad.uninstallUrls = Collections.singletonList(server.url("/opened"));
            AdActivity activity = Robolectric.buildActivity(AdActivity.class,
                    landingIntent(server.url("/page"), ad)).setup().get();
            TouchWebView webView = find(activity.getWindow().getDecorView(), TouchWebView.class);
            assertEquals(server.url("/page"), shadowOf(webView).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "商品详情");
            // The first TextView in the tree is expected to be the title bar.
            assertEquals("商品详情", find(activity.getWindow().getDecorView(), TextView.class).getText().toString());

            Application app = RuntimeEnvironment.getApplication();
            ComponentName target = new ComponentName("com.other.app", "com.other.app.Main");
            // Registers an activity with an otherapp-scheme filter so the deep link resolves to an
            // installed app.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("otherapp");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
            // A static flag that outlives a single test; clearing it lets this test see the first
            // report.
            AdClickHandler.deepLinkOpenReported = false;
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "otherapp://item/1"));
            // The second link proves the report is not repeated: /opened is counted exactly once
            // further down.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "otherapp://item/2"));
            assertEquals("otherapp", shadowOf(activity).getNextStartedActivity().getScheme());
            server.await("/opened");

            // A download with the package MIME type must start the DownUtil service, carrying the
            // ad in a bundle under test with the download URL as adId.
            shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", "application/vnd.android.package-archive", 10);
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(DownUtil.class.getName(), service.getComponent().getClassName());
            AdModel sent = service.getBundleExtra("test").getParcelable("AD_ENTITY");
            assertEquals(server.url("/app.apk"), sent.adId);
            assertEquals(1, server.count("/opened"));
        }
    }

    @Test
    public void contentThatIsNotAUrlIsLoadedAsHtml() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class,
                landingIntent("<p>广告</p>", new AdModel())).setup().get();
        TouchWebView webView = find(activity.getWindow().getDecorView(), TouchWebView.class);
        // Content that is not a URL must go through loadDataWithBaseURL, not loadUrl.
        assertEquals("<p>广告</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noUrlIsRefused() {
        // A null URL makes setup throw, with exactly this message.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(AdActivity.class, landingIntent(null, new AdModel())).setup());
        assertEquals("url can't be blank", e.getMessage());
    }
}
