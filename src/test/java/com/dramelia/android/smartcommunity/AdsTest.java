/*
 * Drives the app's ad handling under Robolectric against the backend's shared JSON state. Each
 * test that shows ads logs in, stores an ad configuration through switchTo, and waits until
 * AdSPUtils reflects it. It then launches a real activity and watches its views and the backend's
 * report arrays. count reads how many entries a report array holds, so a test compares a count
 * taken before an action with one taken after. The last test skips login and expects the launch
 * screen to finish at once with no ad.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.AdSPUtils;
import androidx.viewpager.widget.ViewPager;

import com.dramelia.android.smartcommunity.ui.LaunchActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvirio.SolvirioApplication;

import org.junit.Before;
import org.junit.Test;

/** J40: the ad switch from E38, the open-screen ad on the launch screen and its reports; no ads for WZ users. */
public class AdsTest extends AppTestBase {

    /**
     * Runs before each test, after the base class's reset: marks the app as not opened for the
     * first time and grants the storage and phone-state permissions up front.
     */
    @Before
    public void laterOpen() {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean("is_first_open", false).apply();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the ad configuration and makes AdManager load it. For example, switchTo("99", "99",
     * "3") stores open_screen 99 and a carousel of two entries, with businessType 99 and 3 and
     * status 0.
     */
    private static void switchTo(String openScreen, String... banners) {
        StringBuilder carousel = new StringBuilder();
        for (String b : banners) {
            // A comma goes before every entry except the first, which the still-empty builder
            // marks; no banners gives an empty carousel array.
            carousel.append(carousel.length() == 0 ? "" : ",").append("{\"businessType\":\"").append(b).append("\",\"status\":0}");
        }
        synchronized (backend.state()) {
            backend.state().add("adConfig", JsonParser.parseString(
                    "{\"open_screen\":\"" + openScreen + "\",\"carousel\":[" + carousel + "]}"));
        }
        // Callers then poll AdSPUtils with idleUntil until the stored values change, rather than
        // reading them straight away.
        AdManager.getInstance().initAdConfig();
    }

    /**
     * Size of the named array in the backend state, or 0 while that array has not been created.
     */
    private static int count(String list) {
        synchronized (backend.state()) {
            JsonArray a = backend.state().getAsJsonArray(list);
            return a == null ? 0 : a.size();
        }
    }

    @Test
    public void openScreenAdShowsCountsDownAndReportsItsExposure() throws InterruptedException {
        loginAs("13800000000", "123456");
        // Open-screen value "3" with one banner of type "3"; the waits check that the vendor
        // becomes AD_BRAND_GDT and that one banner status is stored.
        switchTo("3", "3");
        idleUntil(() -> AdConstants.AD_BRAND_GDT.equals(AdSPUtils.getOpenScreenVendor()));
        assertEquals(1, AdSPUtils.getBannerOpenStatus().size());

        LaunchActivity launch = launch(LaunchActivity.class, null);
        ViewGroup ad = launch.findViewById(R.id.splash_layout);
        View skip = launch.findViewById(R.id.skip_layout);
        idleUntil(() -> ad.getChildCount() > 0 && skip.getVisibility() == View.VISIBLE);

        Thread.sleep(1100); // the exposure is measured in whole seconds of the wall clock
        // Counted only after the sleep, so the increase waited for below comes from the click on
        // the ad view.
        int tasksBefore = count("taskDone");
        ad.getChildAt(0).performClick();
        idleUntil(() -> count("taskDone") > tasksBefore);

        // Taken after the click, so the report read at this index below is the one that follows
        // the launch screen finishing.
        int reportsBefore = count("adCensus");
        idleUntil(() -> nextStarted() != null || launch.isFinishing());
        assertTrue(launch.isFinishing());
        idleUntil(() -> count("adCensus") > reportsBefore);
        synchronized (backend.state()) {
            JsonObject report = backend.state().getAsJsonArray("adCensus").get(reportsBefore).getAsJsonObject();
            assertEquals(AdConstants.AD_TYPE_GDT, report.get("vendor").getAsString());
        }
    }

    @Test
    public void ownOpenScreenShowsNothingAndGoesOn() {
        loginAs("13800000000", "123456");
        // Value "99" gives AD_BRAND_OWN; the launch screen then adds no ad view and starts
        // SplashActivity.
        switchTo("99", "3");
        idleUntil(() -> AdConstants.AD_BRAND_OWN.equals(AdSPUtils.getOpenScreenVendor()));
        LaunchActivity launch = launch(LaunchActivity.class, null);
        idleUntil(launch::isFinishing);
        assertEquals(0, ((ViewGroup) launch.findViewById(R.id.splash_layout)).getChildCount());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeBannersShowTheOwnAndVendorBannersAndReportDisplays() {
        loginAs("13800000000", "123456");
        // One own and one vendor banner, so the home pager must show two pages and a display
        // report must follow.
        switchTo("99", "99", "3");
        idleUntil(() -> AdSPUtils.getBannerOpenStatus().size() == 2);
        int reportsBefore = count("adCensus");
        MainActivity main = launch(MainActivity.class, null);
        ViewPager banners = main.findViewById(R.id.top_banner_layout);
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2 && banners.isShown());
        idleUntil(() -> count("adCensus") > reportsBefore);
    }

    @Test
    public void wzUserGetsNoAds() {
        // No login here, so after the base class reset AdManager reports a WZ user, and the launch
        // screen must already be finishing when setup returns, with no ad view and the skip
        // control hidden.
        assertTrue(AdManager.getInstance().isWzUser());
        LaunchActivity launch = launch(LaunchActivity.class, null);
        assertTrue(launch.isFinishing());
        assertEquals(0, ((ViewGroup) launch.findViewById(R.id.splash_layout)).getChildCount());
        assertFalse(launch.findViewById(R.id.skip_layout).isShown());
    }
}
