/*
 * Stand-in for the Parse LiveQuery Android client, whose library no registry here serves: a small
 * working replacement with only the members the app calls. It speaks the live-query protocol of
 * parse-server over a websocket (OkHttp, which the Parse SDK brings) to the server the Parse SDK
 * was initialised with, and hands each UPDATE event to its callback on the main thread.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ParseLiveQueryClient {

    public static class Factory {
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClient();
        }
    }

    private static final OkHttpClient httpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<? extends ParseObject>> subscriptions = new HashMap<>();
    /** Messages held back until the server has answered "connected". */
    private final List<String> pending = new ArrayList<>();
    private WebSocket webSocket;
    private boolean connected;
    private int nextRequestId = 1;

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
        int requestId = nextRequestId++;
        subscriptions.put(requestId, handling);
        try {
            ParseQuery.State<T> state = query.getBuilder().build();
            JSONObject where = state.toJSON(PointerEncoder.get()).optJSONObject("where");
            send(withSession(new JSONObject()
                    .put("op", "subscribe")
                    .put("requestId", requestId)
                    .put("query", new JSONObject()
                            .put("className", state.className())
                            .put("where", where == null ? new JSONObject() : where))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return handling;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        for (Integer requestId : new ArrayList<>(subscriptions.keySet())) {
            if (subscriptions.get(requestId).query == query) {
                subscriptions.remove(requestId);
                try {
                    send(new JSONObject().put("op", "unsubscribe").put("requestId", requestId));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        connected = false;
        pending.clear();
    }

    private JSONObject withSession(JSONObject message) throws JSONException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            message.put("sessionToken", user.getSessionToken());
        }
        return message;
    }

    private void send(JSONObject message) throws JSONException {
        if (webSocket == null) {
            connect();
        }
        if (connected) {
            webSocket.send(message.toString());
        } else {
            pending.add(message.toString());
        }
    }

    private void connect() throws JSONException {
        final String connectMessage = withSession(new JSONObject()
                .put("op", "connect")
                .put("applicationId", ParsePlugins.get().applicationId())
                .put("clientKey", ParsePlugins.get().clientKey())).toString();
        Request request = new Request.Builder().url(ParseRESTCommand.server.toString()).build();
        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send(connectMessage);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                onServerMessage(socket, text);
            }
        });
    }

    private synchronized void onServerMessage(WebSocket socket, String text) {
        if (socket != webSocket) {
            return;
        }
        try {
            JSONObject message = new JSONObject(text);
            String op = message.getString("op");
            if (op.equals("connected")) {
                connected = true;
                for (String held : pending) {
                    socket.send(held);
                }
                pending.clear();
            } else if (op.equals("update")) {
                final SubscriptionHandling<ParseObject> handling =
                        (SubscriptionHandling<ParseObject>) subscriptions.get(message.getInt("requestId"));
                if (handling != null) {
                    JSONObject json = message.getJSONObject("object");
                    final ParseObject object = ParseObject.fromJSON(json, json.getString("className"), ParseDecoder.get());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handling.onUpdate(object);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            PLog.e("ParseLiveQueryClient", "Unreadable live query message: " + text, e);
        }
    }
}
