/*
 * Sends log lines over a WebSocket using one static config shared by all callers. Both log
 * overloads route to send, which does nothing until a URL is configured. After that it writes tag
 * and msg onto the shared payload and queues the payload's JSON text with RxWebSocket.asyncSend.
 */
package com.zalvorix.netlogutil;

import android.text.TextUtils;

import com.dhh.websocket.RxWebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class NetLogUtil {

    private static final NetLogConfig logConfig = new NetLogConfigImpl();

    public static NetLogConfig getConfig() {
        return logConfig;
    }

    public static void log(String msg) {
        send(null, msg);
    }

    public static void log(String tag, String msg) {
        send(tag, msg);
    }

    private static void send(String tag, String msg) {
        String url = logConfig.getUrl();
        //没有配置地址时，剔除消息发送
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject json;
        try {
            json = logConfig.getSendJson();
            // Callers on several threads share the payload, so filling and sending it holds its
            // lock.
            synchronized (json) {
                // From log(msg) the tag is null, and putting null removes the key, so a tag left
                // by an earlier call is not sent again.
                json.put("tag", tag);
                json.put("msg", msg + "\n");
                RxWebSocket.asyncSend(url, json.toString());
            }
        } catch (JSONException ignored) {
        }
    }

    public interface NetLogConfig {
        NetLogConfig configUrl(String url);

        NetLogConfig configAccount(String account);

        NetLogConfig configFileName(String fileName);

        String getUrl();

        String getAccount();

        String getFileName();

        JSONObject getSendJson();

    }
}
