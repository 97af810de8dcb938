/*
 * Gathers what the tests need from one fresh start of MainActivity: the controller for lifecycle
 * steps, the activity, its WebView, that WebView's shadow and the object registered on the page as
 * "Bridge". Each instance starts a new activity, so device settings must change before
 * constructing one.
 */
package com.example.teste123;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

// Inicia a MainActivity como o launcher do aparelho: pela intent MAIN/LAUNCHER do manifesto
final class Launch
{
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    final ShadowWebView page;
    final MainActivity.JavaScriptInterface bridge;

    Launch()
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.teste123");
        // setup() runs create, start, postCreate, resume and visible, so the page load and bridge
        // registration are done when the constructor returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        page = shadowOf(webView);
        bridge = (MainActivity.JavaScriptInterface) page.getJavascriptInterface("Bridge");
    }
}
