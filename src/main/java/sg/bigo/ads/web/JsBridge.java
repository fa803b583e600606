/*
 * Receives messages that page JavaScript sends through postMessage, parses them as JSON and
 * resolves the "c" command to a message type. Each result is wrapped in a BridgeMessage and handed
 * to TaskExecutor as a BridgeTask, so handling does not run on the thread that invoked the
 * JavaScript interface.
 */
package sg.bigo.ads.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import sg.bigo.ads.log.Logger;
import sg.bigo.ads.task.TaskExecutor;

public final class JsBridge {
    public final WebPageHost host;

    public JsBridge(WebPageHost webPageHost) {
        this.host = webPageHost;
    }

    @JavascriptInterface
    public void postMessage(String str) {
        JSONObject json;
        BridgeMessage bridgeMessage = null;
        // Empty or unparsable input is logged and dropped, so no task is queued.
        if (TextUtils.isEmpty(str)) {
            Logger.log("H5Bridge", "H5TempBridge postMessage ignored: empty json");
        } else {
            try {
                json = new JSONObject(str);
            } catch (Throwable ignored) {
                Logger.log("H5Bridge", "H5TempBridge postMessage ignored: invalid json=".concat(String.valueOf(str)));
                return;
            }
            Logger.log("H5Bridge", " postMessage json=".concat(String.valueOf(str)));
            String command = JsonUtils.getString(json, "c", "");
            // Resolve the message type from the command name; 36 when nothing matches.
            int i = 36;
            for (int type : ResourceTypes.values(36)) {
                if (TextUtils.equals(MessageTypes.nameOf(type), command)) {
                    i = type;
                    break;
                }
            }
            bridgeMessage = new BridgeMessage(i, command, json);
        }
        if (bridgeMessage == null) {
            return;
        }
        // Queued with no delay; the task receives this bridge and the parsed message.
        TaskExecutor.execute(2, null, new BridgeTask(this, bridgeMessage), 0L);
    }
}
