/*
 * Checks what one start yields on each kind of device: the page address, the bridge, the
 * orientation, whether the shared Cast context exists, and which PlayerView holds the player on
 * one set-top model. Device traits are set through shadows before the Launch.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import androidx.media3.ui.PlayerView;
import org.robolectric.RuntimeEnvironment;

import com.example.teste123.standin.ShadowCastContext;
import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void phoneLoadsThePageWithTheBridgeInPortraitAndJoinsCast()
    {
        Launch app = new Launch();
        assertEquals("https://mid.streambox.example/Customers/app/v3.newapp/", app.page.getLastLoadedUrl());
        assertNotNull(app.bridge);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
        // On a phone the Cast context must hold the options from CastOptionsProvider, whose
        // receiver is the default media receiver.
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
                ShadowCastContext.sharedInstance().getCastOptions().getReceiverApplicationId());
    }

    @Test
    public void activityRecreatedFromASavedStateStartsAgain()
    {
        Launch app = new Launch();
        // recreate destroys the activity and builds a new one from saved state, so the new
        // activity is fetched again from the controller and must load the start page again.
        app.controller.recreate();
        WebView webView = app.controller.get().findViewById(R.id.webview);
        assertEquals("https://mid.streambox.example/Customers/app/v3.newapp/", shadowOf(webView).getLastLoadedUrl());
        app.controller.pause();
    }

    @Test
    public void tvBoxIsLandscapeWithoutCast()
    {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        Launch app = new Launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.activity.getRequestedOrientation());
        // Without a touchscreen no Cast context may exist at all.
        assertNull(ShadowCastContext.sharedInstance());
    }

    @Test
    public void infomir4410PlaysOnTheSecondPlayerView()
    {
        // On an Infomir MAG4410 the player must be on player_view2, with player_view hidden and
        // holding no player.
        ShadowBuild.setManufacturer("Infomir");
        ShadowBuild.setModel("MAG4410");
        Launch app = new Launch();
        PlayerView first = app.activity.findViewById(R.id.player_view);
        PlayerView second = app.activity.findViewById(R.id.player_view2);
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertNull(first.getPlayer());
        assertNotNull(second.getPlayer());
    }
}
