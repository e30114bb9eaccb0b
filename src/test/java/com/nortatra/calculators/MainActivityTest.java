/*
 * Robolectric tests that drive MainActivity through the launcher intent and check its start page,
 * its "MaraseelNative" JavaScript interface, its back-press handling, its printing and its
 * system-bar theming. Native calls go through the interface object found by reflection. Back
 * presses are completed by feeding a page answer to the last JavaScript evaluation callback.
 * Printing is captured by a shadow PrintManager whose static fields keep the most recent job.
 */
package com.nortatra.calculators;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingPrintManager.class)
public class MainActivityTest {

    // Robolectric has no print service: this records the job.
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so each print call overwrites the values left by any earlier call or test.
         */
        static String jobName;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
            jobName = name;
            attributes = attrs;
            return null;
        }
    }

    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        var context = RuntimeEnvironment.getApplication();
        var intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The real launcher intent is passed so the test fails if the manifest stops routing
        // launch to MainActivity.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = activity.getBridge().getWebView();
    }

    private void callNative(String name, Object... args) throws Exception {
        // Invokes every public method with this name, so the arguments must fit each such method
        // or invoke throws.
        Object bridge = shadowOf(webView).getJavascriptInterface("MaraseelNative");
        for (var method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) { method.setAccessible(true); method.invoke(bridge, args); }
        }
    }

    private void back(String pageAnswer) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back handling waits for the page's JavaScript result; this hands it that result as the
        // quoted JSON string the page would return.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
    }

    @Test
    public void launchShowsStartPageWithNativeBridge() throws Exception {
        assertEquals("file:///android_asset/public/index.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves the loaded URL points at a packaged file; the stream is closed
        // at once.
        activity.getAssets().open("public/index.html").close();
        assertNotNull(shadowOf(webView).getJavascriptInterface("MaraseelNative"));
    }

    @Test
    public void backGoesToPageThenHistory() {
        // A "closed" answer means the page handled back itself, so nothing else should happen.
        back("\"closed\"");
        shadowOf(webView).pushEntryToHistory("a");
        shadowOf(webView).pushEntryToHistory("b");
        back("\"ar\"");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // Advances Robolectric's clock well past any earlier press so the first press starts a
        // fresh exit window.
        SystemClock.sleep(10_000);
        back("\"en\"");
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // At exactly 2000 ms the window has lapsed, so this press warns again; a null answer gives
        // the Arabic text.
        SystemClock.sleep(2000);
        back(null);
        assertEquals("اضغط مرة أخرى للخروج", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 1999 ms is still inside the window, so this press finishes the activity.
        SystemClock.sleep(1999);
        back("\"ar\"");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void printUsesTitleOrFallbackOnA4() throws Exception {
        callNative("print", "Invoice");
        assertEquals("Invoice", RecordingPrintManager.jobName);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
        callNative("print", "");
        assertEquals("Al-Maraseel", RecordingPrintManager.jobName);
        // The cast passes one null argument instead of a null varargs array.
        callNative("print", (Object) null);
        assertEquals("Al-Maraseel", RecordingPrintManager.jobName);
    }

    @Test
    public void setThemeSetsBarsAndValidBackground() throws Exception {
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        callNative("setTheme", false, "#ffffff");
        assertEquals(light, bars.getSystemBarsAppearance() & light);
        callNative("setTheme", true, "#121212");
        assertEquals(0, bars.getSystemBarsAppearance() & light);
        // Invalid and empty colours must leave the last valid background, 0xff121212, in place.
        callNative("setTheme", true, "bad");
        callNative("setTheme", true, "");
        assertEquals(0xff121212, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }
}
