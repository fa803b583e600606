package com.iab.omid.library.applovin.webviewclient;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.applovin.attestation.c;
import com.iab.omid.library.applovin.internal.g;
import com.iab.omid.library.applovin.internal.j;

/**
 * Helper class to manage OMID WebViewClient injection
 */
public class OmidWebViewHelper {

    /**
     * Wraps the WebView's current WebViewClient for OMID handling
     *
     * @param webview the WebView to inject WebViewClient into
     */
    public static void injectWebViewClient(WebView webview) {
        // When this check is false, the WebView keeps its current client unchanged.
        boolean omidJsLoaded = c.a(g.b().a()).b();
        if (omidJsLoaded) {
            // The existing client, which may be null, is handed to the wrapper instead of being
            // dropped.
            WebViewClient currentWebViewClient = webview.getWebViewClient();
            webview.setWebViewClient(new b(currentWebViewClient));
        }
    }

    /**
     * Helper method to handle omid-native URLs
     *
     * @param url the url to parse and handle
     * @return true if URL was handled and should not be loaded
     */
    public static boolean handleOmidUrl(String url) {
        // The prefix test is only a quick filter, and the parsed scheme must equal "omid-native"
        // exactly. For example, "omid-native-x:foo" returns false, and parse errors also give
        // false.
        if (url != null && url.startsWith("omid-native")) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("omid-native".equals(scheme)) {
                    j.b(uri);
                    return true;
                }
            } catch (Exception e) {
                // No-op
            }
        }

        return false;
    }
}
