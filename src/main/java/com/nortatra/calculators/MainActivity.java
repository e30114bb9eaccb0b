/*
 * Hosts the Capacitor web app and adds native behaviour around its WebView. A JavaScript object
 * exposes printing and system-bar theming to the page. The back handler first asks the page to
 * handle back, then falls back to WebView history, then requires a second press to exit. Bridge
 * methods are called from JavaScript off the UI thread, so each posts its work with runOnUiThread.
 */
package com.nortatra.calculators;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    /**
     * Time in elapsedRealtime milliseconds of the last back press that showed the exit toast; it
     * starts at 0, so the first press is treated as not recent.
     */
    private long lastBack = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // جسر JS ↔ الأندرويد
        getBridge().getWebView().addJavascriptInterface(new NativeBridge(), "MaraseelNative");

        // زر الرجوع
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView wv = getBridge().getWebView();
                // The script returns the page's __appBack result, or an empty string when that
                // function is undefined; the callback receives it JSON-encoded, so its quotes are
                // stripped next.
                wv.evaluateJavascript("window.__appBack ? window.__appBack() : ''", r -> {
                    // The result is a signal: "closed" means the page consumed the press, and any
                    // other value picks the toast language, e.g. "\"en\"" becomes en for English.
                    String lang = r == null ? "" : r.replace("\"", "");
                    if (lang.equals("closed")) return; // عالجت الصفحة الرجوع بنفسها
                    if (wv.canGoBack()) { wv.goBack(); return; }
                    long now = SystemClock.elapsedRealtime();
                    // A second press 1500 ms after the first exits; one 2500 ms later only resets
                    // the timer and shows the toast again.
                    if (now - lastBack < 2000) { finish(); }
                    else {
                        lastBack = now;
                        Toast.makeText(MainActivity.this,
                            lang.equals("en") ? "Press back again to exit" : "اضغط مرة أخرى للخروج",
                            Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // رابط الجسر — أسماء الدوال كما تُستدعى من JS
    private class NativeBridge {
        @JavascriptInterface
        public void print(String title) {
            runOnUiThread(() -> {
                WebView wv = getBridge().getWebView();
                String jobName = title;
                if (jobName == null || jobName.isEmpty()) jobName = "Al-Maraseel";
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                PrintAttributes attrs = new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .build();
                // The adapter prints the WebView's current content, with A4 passed as the default
                // media size.
                PrintDocumentAdapter adapter = wv.createPrintDocumentAdapter(jobName);
                printManager.print(jobName, adapter, attrs);
            });
        }

        @JavascriptInterface
        public void setTheme(boolean isDark, String bgColor) {
            runOnUiThread(() -> {
                WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                // Light bars mean dark icons, so a dark theme passes false to get light icons.
                c.setAppearanceLightStatusBars(!isDark);
                c.setAppearanceLightNavigationBars(!isDark);
                if (bgColor != null && !bgColor.isEmpty()) {
                    // Color.parseColor throws IllegalArgumentException for unrecognised strings;
                    // swallowing it leaves the background unchanged while the bar appearance above
                    // still applies.
                    try { getWindow().getDecorView().setBackgroundColor(Color.parseColor(bgColor)); }
                    catch (IllegalArgumentException ignored) {}
                }
            });
        }
    }
}
