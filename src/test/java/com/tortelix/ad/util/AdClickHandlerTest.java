/*
 * Exercises AdClickHandler.handleClick for each displayType, pointing the ad's URLs at a
 * LocalServer. Type 1 fills the click macros and opens AdActivity. Type 2 starts DownUtil or
 * launches the installed app; with autoInstall it first asks the click URL for a download link.
 * Type 3 tries the deep link in description and falls back to the landing page. Started activities
 * and services are read from the application shadow, and each report list is checked through the
 * server's recorded requests.
 */
package com.tortelix.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.module.AdActivity;
import com.tortelix.ad.module.DownUtil;
import com.tortelix.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Every ad starts with adId set to the landing URL; tests that need macros in the URL
     * overwrite it.
     */
    private AdModel ad(int displayType) {
        AdModel ad = new AdModel();
        ad.displayType = displayType;
        ad.adId = server.url("/landing");
        return ad;
    }

    /**
     * Registers an activity named packageName.Main with the given filter, so that matching intents
     * resolve during the test.
     */
    private void addActivity(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Takes the next started service, checks that it is DownUtil, and unpacks the ad from the
     * bundle layout DownUtilTest builds.
     */
    private AdModel sentToDownUtil() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownUtil.class.getName(), service.getComponent().getClassName());
        return service.getBundleExtra("test").getParcelable("AD_ENTITY");
    }

    @Test
    public void landingPageClickReplacesMacrosAndOpensAdActivity() {
        AdModel ad = ad(1);
        ad.adId = server.url("/landing?x=__DOWN_X_INT__&t=__CLICK_TIME__");
        ad.rewardUrls = Collections.singletonList(server.url("/click?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y_INT__"));
        ad.muteUrls = Collections.singletonList(server.url("/deeplink?t=__CLICK_TIME__&x=__UP_X__"));

        // The press is at (1.5, 2.5) and the release at (3.5, 4.5). The _INT_ macros take the
        // truncated value: __DOWN_X_INT__ becomes 1 and __UP_Y_INT__ becomes 4, while __DOWN_X__
        // keeps 1.5. __CLICK_TIME__ becomes digits.
        AdClickHandler.handleClick(app, ad, 1.5f, 2.5f, 3.5f, 4.5f);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("URL"), started.getStringExtra("URL").matches(".*/landing\\?x=1&t=\\d+"));
        AdModel sent = started.getBundleExtra("ADENTITY").getParcelable("ADENTITY");
        assertEquals(ad.adId, sent.adId);
        // The muteUrls entry is checked on the ad itself, so the replaced URL is stored back in
        // the ad.
        assertTrue(ad.muteUrls.get(0), ad.muteUrls.get(0).matches(".*/deeplink\\?t=\\d+&x=3.5"));
        // The reward URL is requested with all four coordinate macros filled.
        server.await("/click?dx=1.5&dy=2.5&ux=3.5&uy=4");
    }

    @Test
    public void downloadClickStartsDownUtilOrLaunchesTheInstalledApp() {
        AdModel ad = ad(2);
        ad.packageName = "com.game.installed";
        // The package is not installed, so the click hands the ad to DownUtil.
        AdClickHandler.handleClick(app, ad, 0, 0, 0, 0);
        assertEquals(ad.adId, sentToDownUtil().adId);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.game.installed";
        // Once the package is installed and has a launcher activity, the same click launches that
        // activity and reports openedUrls instead.
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity("com.game.installed", launcher);
        ad.openedUrls = new ArrayList<>(Collections.singletonList(server.url("/opened")));
        AdClickHandler.handleClick(app, ad, 0, 0, 0, 0);
        assertEquals("com.game.installed.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        server.await("/opened");
    }

    @Test
    public void autoInstallAsksTheClickUrlAndDownloadsItsDstlink() {
        // The landing URL answers with a click answer whose clickid is C42 and whose dstlink is
        // the apk URL.
        server.serve("/landing", "{\"ret\":0,\"data\":{\"clickid\":\"C42\",\"dstlink\":\"" + server.url("/game.apk") + "\"}}");
        AdModel ad = ad(2);
        ad.autoInstall = true;
        ad.firstTrackUrls = new ArrayList<>(Collections.singletonList(server.url("/start?id=__CLICKID__")));

        AdClickHandler.handleClick(app, ad, 0, 0, 0, 0);

        // The click URL is fetched off the main thread, so the looper is idled until DownUtil has
        // been started.
        LocalServer.until(() -> shadowOf(app).peekNextStartedService() != null);
        AdModel sent = sentToDownUtil();
        // The ad passed on has the dstlink as its adId, and __CLICKID__ in firstTrackUrls is
        // replaced by C42.
        assertEquals(server.url("/game.apk"), sent.adId);
        assertEquals(server.url("/start?id=C42"), sent.firstTrackUrls.get(0));
    }

    @Test
    public void deepLinkOpensWhenItResolvesElseTheLandingPage() {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("shop");
        addActivity("com.shop.app", view);
        AdModel ad = ad(3);
        ad.description = "shop://item/7";
        ad.uninstallUrls = Collections.singletonList(server.url("/deeplink-ok"));
        AdClickHandler.handleClick(app, ad, 0, 0, 0, 0);
        assertEquals("shop://item/7", shadowOf(app).getNextStartedActivity().getDataString());
        // A deep link that resolves reports uninstallUrls.
        server.await("/deeplink-ok");

        AdModel other = ad(3);
        other.description = "nowhere://item/7";
        other.replayUrls = Collections.singletonList(server.url("/deeplink-failed"));
        AdClickHandler.handleClick(app, other, 0, 0, 0, 0);
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        server.await("/deeplink-failed");
    }
}
