/*
 * Serves custom-scheme requests from a WebView page through a resource loader, and reports page
 * load and page errors to a listener. shouldInterceptRequest parses each URL and passes it to
 * handleResourceRequest. A URL with scheme "bigoscheme" and host "resource_request" is matched by
 * its "type" query to a resource kind and by its "url" query to a target. The host's pageFinished
 * flag, set in onPageFinished, is checked in onReceivedError so that errors arriving after the
 * page finished are not reported.
 */
package sg.bigo.ads.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

import sg.bigo.ads.delivery.ResourceLoader;
import sg.bigo.ads.render.AdPageListener;
import sg.bigo.ads.task.TaskExecutor;
import sg.bigo.ads.webview.WebViewClientBase;

public final class BridgeWebViewClient extends WebViewClientBase {
    public final WebPageHost host;
    public final PageListener pageListener;
    public final JSONObject adData;

    public BridgeWebViewClient(WebPageHost webPageHost, JSONObject jsonObject, AdPageListener adPageListener) {
        this.host = webPageHost;
        this.adData = jsonObject;
        this.pageListener = adPageListener;
    }

    /**
     * Returning null here makes shouldInterceptRequest return null, so the WebView loads that URL
     * itself.
     */
    public final WebResourceResponse handleResourceRequest(Uri uri) throws UnsupportedEncodingException {
        if (TextUtils.equals(uri.getScheme(), "bigoscheme")) {
            if (TextUtils.equals(uri.getHost(), "resource_request")) {
                ResourceLoader resourceLoader = this.host.resourceLoader;
                if (resourceLoader == null) {
                    return null;
                }
                String queryParameter = uri.getQueryParameter("type");
                // 7 is the fallback when no type name equals the "type" query, including when the
                // query is absent; a kind matching no case below ends in null.
                int i = 7;
                for (int type : ResourceTypes.values(7)) {
                    if (TextUtils.equals(ResourceTypeNames.nameOf(type), queryParameter)) {
                        i = type;
                        break;
                    }
                }
                String queryParameter2 = uri.getQueryParameter("url");
                // Skips decoding when the value is empty; if decoding fails, the value read from
                // the query is kept.
                if (!TextUtils.isEmpty(queryParameter2)) {
                    try {
                        queryParameter2 = URLDecoder.decode(queryParameter2, "UTF-8");
                    } catch (Throwable ignored) {
                    }
                }
                switch (ResourceTypes.ordinal(i)) {
                    case 0:
                        // The data request also schedules PageFinishFallback. The reply is a
                        // script whose body is the ad data's JSON text, so adData {"id":1} yields
                        // window.bigo_ad_data = {"id":1}.
                        TaskExecutor.execute(2, null, new PageFinishFallback(this), 0L);
                        return new WebResourceResponse("application/javascript", "UTF-8", new ByteArrayInputStream(String.format("window.bigo_ad_data = %1$s", this.adData.toString()).getBytes("UTF-8")));
                    case 1:
                        return resourceLoader.loadImage(queryParameter2);
                    case 2:
                        return resourceLoader.loadVideo(queryParameter2);
                    case 3:
                        return resourceLoader.loadScript(queryParameter2);
                    case 4:
                        return resourceLoader.loadStyle(queryParameter2);
                    case 5:
                        return resourceLoader.loadFile(queryParameter2);
                }
            }
        }
        return null;
    }

    @Override // sg.bigo.ads.webview.WebViewClientBase
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Set before notifying, so any onReceivedError that follows is ignored.
        this.host.pageFinished.set(true);
        PageListener listener = this.pageListener;
        if (listener != null) {
            listener.onPageLoaded(this.host.webView);
        }
    }

    @Override // sg.bigo.ads.webview.WebViewClientBase
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (this.host.pageFinished.get() || this.pageListener == null) {
            return;
        }
        // A missing error object is reported with code -1 and a fixed message.
        if (webResourceError == null) {
            this.pageListener.onPageError(this.host.webView, -1, "onReceivedError");
            return;
        }
        // Concatenating with "" turns a null description into "null" instead of throwing.
        String str = "" + webResourceError.getDescription();
        this.pageListener.onPageError(this.host.webView, webResourceError.getErrorCode(), str);
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        // Any exception from parsing or loading, including the encoding exception, falls back to
        // the default handling.
        try {
            return handleResourceRequest(Uri.parse(str));
        } catch (Throwable ignored) {
            return super.shouldInterceptRequest(webView, str);
        }
    }

    @Override // sg.bigo.ads.webview.WebViewClientBase
    public final void handleRenderProcessGone(RenderProcessGoneDetail detail) {
    }
}
