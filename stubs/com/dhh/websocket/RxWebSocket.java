// Stand-in for the RxWebSocket library (not served): get(url) opens an OkHttp websocket as an
// RxJava Observable of the text messages it receives; disposing closes it. asyncSend(url, text)
// sends on the socket open for that url and drops the text when none is open.
package com.dhh.websocket;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class RxWebSocket {

    private static final String TAG = "RxWebSocket";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    private RxWebSocket() {
    }

    public static Observable<String> get(final String url) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final WebSocket webSocket = client.newWebSocket(new Request.Builder().url(url).build(),
                        new WebSocketListener() {
                            @Override
                            public void onOpen(WebSocket webSocket, Response response) {
                                sockets.put(url, webSocket);
                            }

                            @Override
                            public void onMessage(WebSocket webSocket, String text) {
                                emitter.onNext(text);
                            }

                            @Override
                            public void onClosing(WebSocket webSocket, int code, String reason) {
                                webSocket.close(code, reason);
                            }

                            @Override
                            public void onClosed(WebSocket webSocket, int code, String reason) {
                                sockets.remove(url, webSocket);
                                emitter.onComplete();
                            }

                            // A failed socket completes the Observable instead of erroring, so
                            // callers subscribing without an error handler are not crashed.
                            @Override
                            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                                Log.w(TAG, "websocket " + url + " failed: " + t);
                                sockets.remove(url, webSocket);
                                emitter.onComplete();
                            }
                        });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        sockets.remove(url, webSocket);
                        webSocket.close(1000, null);
                    }
                });
            }
        });
    }

    /**
     * With no socket open for the url, the text is dropped here. The library instead opens a
     * socket for it, sends the text and then closes the socket.
     */
    public static void asyncSend(String url, String text) {
        WebSocket webSocket = sockets.get(url);
        if (webSocket != null) {
            webSocket.send(text);
        }
    }
}
