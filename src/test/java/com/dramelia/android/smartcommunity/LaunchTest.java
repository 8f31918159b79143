/*
 * Checks the consent dialog shown on first open. Agreeing starts the splash screen and finishes
 * the launch screen, and the splash screen then shows its register and login buttons. Refusing
 * finishes the launch screen and starts nothing.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dramelia.android.smartcommunity.ui.LaunchActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1/J2: the first-open consent leads to the splash screen with its register and login buttons; refusing closes. */
public class LaunchTest extends AppTestBase {

    @Test
    public void agreeingOpensSplashWithItsButtons() {
        LaunchActivity launch = launch(LaunchActivity.class, null);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_btn).performClick();
        // The splash screen is built from the very intent the launch screen started.
        Intent next = nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        SplashActivity splash = launch(SplashActivity.class, next);
        View buttons = splash.findViewById(R.id.buttons);
        // The buttons appear after a delay, so the test polls for them.
        idleUntil(() -> buttons.getVisibility() == View.VISIBLE);
        assertTrue(splash.findViewById(R.id.register).isShown());
        assertTrue(splash.findViewById(R.id.login).isShown());
    }

    @Test
    public void refusingClosesTheApp() {
        LaunchActivity launch = launch(LaunchActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_agree_btn).performClick();
        assertTrue(launch.isFinishing());
        assertEquals(null, nextStarted());
    }
}
