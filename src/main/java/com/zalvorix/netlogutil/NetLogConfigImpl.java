/*
 * Keeps the network log settings. configUrl drops any earlier RxWebSocket subscription and
 * subscribes for the new URL when it is non-empty. configAccount and configFileName copy their
 * values into one shared JSON payload. NetLogUtil later adds tag and msg to that same object
 * before each send, so these keys go out with every message.
 */
package com.zalvorix.netlogutil;

import android.text.TextUtils;

import com.dhh.websocket.RxWebSocket;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

class NetLogConfigImpl implements NetLogUtil.NetLogConfig {
    private String url;
    private String account;
    private String fileName;
    private JSONObject sendJson = new JSONObject();
    private Disposable disposable;

    @Override
    public NetLogUtil.NetLogConfig configUrl(String url) {
        // Disposing first means the previous subscription does not stay open when the URL is
        // changed or cleared.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        this.url = url;
        // A null or empty URL stops here with no new subscription, and NetLogUtil also treats that
        // as logging switched off.
        if (!TextUtils.isEmpty(this.url)) {
            try {
                disposable = RxWebSocket.get(this.url)
                        .subscribe();
            } catch (Exception e) {
            }
        }
        return this;
    }

    @Override
    public NetLogUtil.NetLogConfig configAccount(String account) {
        this.account = account;
        try {
            sendJson.put("account", getAccount());
        } catch (JSONException e) {
        }
        return this;
    }

    @Override
    public NetLogUtil.NetLogConfig configFileName(String fileName) {
        this.fileName = fileName;
        try {
            sendJson.put("file_name", getFileName());
        } catch (JSONException e) {
        }
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public JSONObject getSendJson() {
        return sendJson;
    }
}
