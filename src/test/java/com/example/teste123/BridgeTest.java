/*
 * Drives the JavaScript bridge of MainActivity and the activity's own handlers, then reads the
 * effects back from Robolectric shadows: loaded URLs, evaluated scripts, window flags and started
 * intents. Each test gets its activity and bridge from a new Launch. Device traits are set through
 * ShadowBuild, ShadowSystemProperties and the package manager before the Launch they are meant to
 * affect, because the tests only read them from a launch made afterwards.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest
{
    private static final String MAIN_URL = "https://mid.streambox.example/Customers/app/v3.newapp/";

    @Test
    public void deviceFactsOfAPhoneAndOfAFiberhomeBox()
    {
        // A known ANDROID_ID is written before launching, and an ordinary phone must report it
        // unchanged as its device ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Launch phone = new Launch();
        assertEquals("a1b2c3d4", phone.bridge.getDeviceID());
        assertFalse(phone.bridge.isFiberHomeSTB());
        assertFalse(phone.bridge.isDeviceTv());

        // With manufacturer Fiberhome and ro.boot.mac set, the next launch must report the MAC
        // with colons turned into dashes (AA:BB:CC:00:11:22 becomes AA-BB-CC-00-11-22) and count
        // as a TV.
        ShadowBuild.setManufacturer("Fiberhome");
        ShadowSystemProperties.override("ro.boot.mac", "AA:BB:CC:00:11:22");
        Launch box = new Launch();
        assertEquals("AA-BB-CC-00-11-22", box.bridge.getDeviceID());
        assertTrue(box.bridge.isFiberHomeSTB());
        assertTrue(box.bridge.isDeviceTv());
    }

    @Test
    public void screenControlFromThePage()
    {
        Launch app = new Launch();
        // "landscape" maps to sensor landscape, which lets the device use either landscape side,
        // and "portrait" maps to fixed portrait.
        app.bridge.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.activity.getRequestedOrientation());
        app.bridge.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());

        app.bridge.setFullScreen(true);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        app.bridge.setFullScreen(false);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        app.bridge.setBackgroundColor("#FF0000");
        // The colour lands on the root ConstraintLayout as a ColorDrawable, so #FF0000 must equal
        // Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) app.activity.findViewById(R.id.ConstraintLayout).getBackground()).getColor());

        // Navigating elsewhere first shows that tryReload goes back to the main address instead of
        // reloading the current page.
        app.webView.loadUrl("about:blank");
        app.bridge.tryReload();
        assertEquals(MAIN_URL, app.page.getLastLoadedUrl());

        app.bridge.exitApp();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void tvBoxStaysLandscape()
    {
        // Without a touchscreen the device counts as a TV box, and a portrait request from the
        // page must leave sensor landscape in place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        Launch app = new Launch();
        app.bridge.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.activity.getRequestedOrientation());
    }

    @Test
    public void backKeySendsEscapeToThePage()
    {
        Launch app = new Launch();
        // Both the down and the up event are sent; the page must then receive a script that raises
        // an Escape key event.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(app.page.getLastEvaluatedJavascript().contains("e.key = 'Escape';e.keyCode = 27;"));
    }

    @Test
    public void pageErrorShowsTheAppsOwnPageOnlyWhenThePageSaysFalse() throws Exception
    {
        // The page's answer to onReceivedError decides the outcome: "null" leaves the main address
        // as the last load, and only "false" loads the bundled index.html.
        Launch app = new Launch();
        receivedError(app, "null");
        assertEquals(MAIN_URL, app.page.getLastLoadedUrl());
        receivedError(app, "false");
        assertEquals("file:///android_asset/index.html", app.page.getLastLoadedUrl());

        try (InputStream in = app.activity.getAssets().open("index.html"))
        {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("onclick=\"Bridge.tryReload()\""));
        }
    }

    /**
     * Feeds one failed request to the activity's WebViewClient, checks that the description
     * reaches window.onReceivedError behind a typeof guard, then answers the script callback with
     * pageAnswer.
     */
    private static void receivedError(Launch app, String pageAnswer)
    {
        // WebResourceRequest is an interface, so a dynamic proxy builds one: getUrl returns the
        // main address, every boolean method returns true (isForMainFrame included), and all
        // others return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(MAIN_URL) : method.getReturnType() == boolean.class ? true : null);
        WebResourceError error = new WebResourceError()
        {
            @Override
            public int getErrorCode()
            {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription()
            {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        app.page.getWebViewClient().onReceivedError(app.webView, request, error);
        assertEquals("if(typeof window.onReceivedError == \"function\"){window.onReceivedError(\"net::ERR_NAME_NOT_RESOLVED\")}",
                app.page.getLastEvaluatedJavascript());
        // Robolectric never runs page scripts, so the callback it captured is invoked by hand with
        // the answer.
        app.page.getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
    }

    @Test
    public void openUrlOpensTheAddressInAnotherApp()
    {
        Launch app = new Launch();
        // The package argument is given, but only the action, data, browsable category and
        // NEW_TASK flag are checked; the flag is masked since others may be set too.
        app.bridge.openURL("https://www.example.org/promo", "com.android.chrome");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.org/promo"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
