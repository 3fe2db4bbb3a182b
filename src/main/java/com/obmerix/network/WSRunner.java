package com.obmerix.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obmerix.api.KifiAPI;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.notifications.NotificationModels;
import com.obmerix.models.MessageModel;
import com.obmerix.models.UserModel;
import com.obmerix.storage.UserStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import lib.core.Model;
import lib.core.ModelCollection;

import okio.Buffer;
import okio.BufferedSource;

import timber.log.Timber;

/**
 * Keeps one OkHttp websocket open while connection is allowed. It reconnects with backoff on close
 * or failure, pings 10 s after each pong, and queues commands until the socket can take them.
 */
public class WSRunner implements WebSocketListener {
    private static final int WEBSOCKET_NORMAL_CLOSE_CODE = 1000;
    private static final long PING_QUEUE_DELAY = 10000;
    private static final long RECONNECT_DELAY = 1000;
    private long reconnectDelay = RECONNECT_DELAY;
    private Context context;
    private boolean connecting = false;
    /**
     * lock guards connectionAllowed, connecting, busRegistered, webSocket and wsHandler. These are
     * touched from the main thread, the OkHttp callback thread and wsSendThread.
     */
    private final Object lock = new Object();
    private Handler handler;
    private LinkedBlockingQueue<String> queuedMessages = new LinkedBlockingQueue<String>();
    private boolean connectionAllowed = false;
    private boolean busRegistered = false;
    private WebSocket webSocket;
    /**
     * A new wsSendThread is created for each connection attempt. A non-null wsHandler means an
     * attempt or connection is live, and tryConnect returns early while it is set.
     */
    private Handler wsHandler;

    public WSRunner(Context context) {
        this.context = context;
        // Bound to the constructing thread's looper, so reconnect attempts run on that thread.
        this.handler = new Handler();
    }

    public void start() {
        // Resets the backoff so that starting after earlier failures does not wait up to 16 s.
        reconnectDelay = RECONNECT_DELAY;
        synchronized (lock) {
            connectionAllowed = true;
            if(!busRegistered) {
                busRegistered = true;
                Utils.webSocketBus().register(this);
            }
            // connecting is cleared only in onOpen. While it stays true, further start calls leave
            // reconnection to the backoff loop.
            if(webSocket == null && !connecting) {
                connecting = true;
                tryConnect();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            connectionAllowed = false;
            if(busRegistered) {
                busRegistered = false;
                Utils.webSocketBus().unregister(this);
            }
            if(wsHandler != null) {
                // Closing and quitting are posted to wsSendThread, so sends already queued there
                // go out first. Quitting its looper ends that thread.
                wsHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (webSocket != null) {
                                try {
                                    webSocket.close(WEBSOCKET_NORMAL_CLOSE_CODE, "client_close");
                                } catch (IOException ioe) {
                                    Timber.e(ioe, ioe.getMessage());
                                }
                            }
                        }
                        Looper.myLooper().quit();
                    }
                });
                handler.removeCallbacks(reconnectRunnable);
            }
        }
    }

    @Override
    public void onOpen(WebSocket ws, Request request, Response response) throws IOException {
        Timber.d( "Websocket Info: " + response.code() + ", " + response.body() + ", " + response.message() + ", " + response.toString() );
        synchronized (lock) {
            // A connection that completes after stop() is closed at once rather than kept.
            if(!connectionAllowed) {
                try {
                    ws.close(WEBSOCKET_NORMAL_CLOSE_CODE, "client_close");
                } catch (IOException ioe) {
                    Timber.e(ioe, ioe.getMessage());
                }
            } else {
                webSocket = ws;

                Timber.d( "Websocket Opened");
                reconnectDelay = RECONNECT_DELAY;

                connecting = false;
                if(wsHandler != null) {
                    wsHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first ping goes out immediately. The server's "pong" then
                            // flushes queued messages and schedules the next ping.
                            ping();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onMessage(BufferedSource payload, WebSocket.PayloadType payloadType) throws IOException {
        String message = payload.readUtf8();
        payload.close();
        Timber.d( "Websocket received message:" + message);
        handleMessage(message);
    }

    @Override
    public void onPong(Buffer payload) {
    }

    @Override
    public void onClose(int code, String reason) {
        Timber.d("Websocket Closed");
        cleanUpAndReconnect();
    }

    @Override
    public void onFailure(IOException e) {
        Timber.e("Websocket Error: ", e.getMessage());
        cleanUpAndReconnect();
    }

    private void cleanUpAndReconnect() {
        synchronized (lock) {
            wsHandler = null;
            webSocket = null;
            if(connectionAllowed) {
                reconnect();
            }
        }
    }

    private void queuePing() {
        synchronized (lock) {
            if(wsHandler != null) {
                wsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ping();
                    }
                }, PING_QUEUE_DELAY);
            }
        }
    }

    private void ping() {
        synchronized (lock) {
            websocketSend("[\"ping\"]");
        }
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            tryConnect();
        }
    };

    /**
     * The delay doubles after each scheduling up to a 16 s cap: 1, 2, 4, 8, 16, 16… seconds.
     */
    private void reconnect() {
        // Removing first keeps at most one reconnect pending.
        handler.removeCallbacks(reconnectRunnable);
        handler.postDelayed(reconnectRunnable, reconnectDelay);
        if(reconnectDelay < RECONNECT_DELAY * 16) {
            reconnectDelay *= 2;
        }
    }


    void tryConnect() {
        synchronized (lock) {
            if(!connectionAllowed) {
                return;
            }
            if(wsHandler != null) {
                return;
            }
            HandlerThread thread = new HandlerThread("wsSendThread");
            thread.start();
            // wsHandler is set under the lock before connecting, so concurrent tryConnect calls
            // return early.
            wsHandler = new Handler(thread.getLooper());
        }

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ArrayList<String> cookies = UserStorage.get(context.getApplicationContext()).getArrayList("COOKIES", String.class);
        if (cookies.size() == 0) {
            reconnect();
        }
        Request.Builder builder = new Request.Builder()
                .url(KifiAPI.ELIZA_WS + "/m/1/eliza/ws?version=" + pInfo.versionName);
        builder.header("User-Agent", "android");

        // keep only the name=value part of each stored cookie
        String cookiestr = "";
        for (String cookie : cookies) {
            // Keeps text up to and including the first ";". For example, "sid=abc; Path=/" becomes
            // "sid=abc;". A cookie with no ";" gets one added.
            String finalCookie = cookie.indexOf(";") < 0 ? cookie + ";" : cookie.substring(0,cookie.indexOf(";")+1);
            cookiestr += finalCookie + " ";
        }
        builder.header("Cookie", cookiestr.replace("\"", ""));
        WebSocketCall call = WebSocketCall.create(lib.core.Request.client, builder.build());
        call.enqueue(this);
    }

    private void send(final String message) {
        synchronized (lock) {
            // Otherwise the message waits in queuedMessages, which drains only when a "pong"
            // arrives.
            if(connectionAllowed && webSocket != null && wsHandler != null) {
                wsHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        websocketSend(message);
                    }
                });
            } else {
                queuedMessages.offer(message);
            }
        }
    }

    private void websocketSend(String message) {
        synchronized (lock) {
            if(webSocket != null) {
                try {
                    webSocket.sendMessage(WebSocket.PayloadType.TEXT, new Buffer().writeUtf8(message));
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                }
            }
        }
    }

    /**
     * For example, ("mute_thread", "abc") yields ["mute_thread","abc"].
     */
    private String constructKifiMessage(String ... strs) {
        JsonArray json = new JsonArray();
        for(String str : strs) {
            json.add(new JsonPrimitive(str));
        }
        return json.toString();
    }

    @Subscribe
    public void onDisconnectRequested(WebSocketEvents.Disconnect e) {
        stop();
    }

    @Subscribe
    public void onSetAllNotificationsRead(WebSocketEvents.SetAllMessagesRead e) {
        send(constructKifiMessage("set_all_notifications_visited", e.id));
    }

    @Subscribe
    public void onRequestUnreadCount(WebSocketEvents.RequestUnreadCount e) {
        send(constructKifiMessage("get_unread_notifications_count"));
    }

    @Subscribe
    public void onMuteThread(WebSocketEvents.SetMuteThread e) {
        send(constructKifiMessage("mute_thread", e.id));
    }

    @Subscribe
    public void OnUnmuteThread(WebSocketEvents.SetUnmuteThread e) {
        send(constructKifiMessage("unmute_thread", e.id));
    }

    @Subscribe
    public void onSetMessageRead(WebSocketEvents.SetMessageRead e) {
        // Null ids, and ids containing TEMP_MESSAGE_ID, are never sent to the server.
        if (e.id != null && !e.id.contains("TEMP_MESSAGE_ID")) {
            send(constructKifiMessage("set_message_read", e.id));
        }
    }

    @Subscribe
    public void onSetMessageUnread(WebSocketEvents.SetMessageUnread e) {
        if (e.id != null && !e.id.contains("TEMP_MESSAGE_ID")) {
            send(constructKifiMessage("set_message_unread", e.id));
        }
    }

    private void requestUnreadCount() {
        send(constructKifiMessage("get_unread_notifications_count"));
    }

    /**
     * Server frames are JSON arrays whose first element names the operation. Unparseable frames
     * and empty arrays are ignored.
     */
    private void handleMessage(String message) {
        Timber.d("Message: " + message);
        JsonParser jsonParser = new JsonParser();
        JsonArray json;
        try {
            json = jsonParser.parse(message).getAsJsonArray();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            return;
        }
        if(json.size() == 0) {
            return;
        }
        String op = json.get(0).getAsString();

        if("denied".equals(op)){
            // 30000 is above the 16 s cap, so it is not doubled. It stays until start() or onOpen
            // resets it.
            reconnectDelay = 30000;
        } else if("hi".equals(op)) {
            requestUnreadCount();
        } else if("pong".equals(op)) {
            // Each flushed message goes back through send, which posts it to wsHandler once the
            // socket is open.
            while(queuedMessages.size() > 0) {
                String messageToSend = queuedMessages.poll();
                send(messageToSend);
            }
            // Pings continue only while pongs keep arriving, 10 s after each one.
            queuePing();
        } else if("message".equals(op)) {
            try {
                String threadId = json.get(1).getAsString();
                JsonObject messageObj = json.get(2).getAsJsonObject();
                MessageModel msg = Model.Unpack(MessageModel.class, messageObj);
                // pack doesn't work with the date format
                msg.time = Utils.DateFormatter().parse(messageObj.get("createdAt").getAsString()).getTime();
                Utils.webSocketBus().post(new WebSocketEvents.MessageReceived(threadId, msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestUnreadCount();
        } else if("notification".equals(op)) {
            JsonObject n = json.get(1).getAsJsonObject();
            NotificationModels.NotificationModel notif = Model.Unpack(NotificationModels.NotificationModel.class, n);
            if(notif != null) {
                Utils.webSocketBus().post(new WebSocketEvents.NotificationReceived(notif));
            }
            requestUnreadCount();
        } else if("message_read".equals(op)) {
            try {
                // For read and unread frames, the thread id is at index 2 and the message id at
                // index 4.
                String threadId = json.get(2).getAsString();
                String messageId = json.get(4).getAsString();
                Utils.webSocketBus().post(new WebSocketEvents.MessageRead(threadId, messageId));
                requestUnreadCount();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } else if("message_unread".equals(op)) {
            try {
                String threadId = json.get(2).getAsString();
                String messageId = json.get(4).getAsString();
                Utils.webSocketBus().post(new WebSocketEvents.MessageUnread(threadId, messageId));
                requestUnreadCount();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } else if("all_notifications_visited".equals(op)) {
            UserStorage.get(context).putInt("UNREAD_NOTIF_COUNT", 0);
            Utils.webSocketBus().post(new WebSocketEvents.AllMessagesRead());
            requestUnreadCount();
        } else if("unread_notifications_count".equals(op)) {
            try {
                // A malformed count is logged, and the stored count is left unchanged.
                int unreadCount = json.get(1).getAsInt();
                UserStorage.get(context).putInt("UNREAD_NOTIF_COUNT", unreadCount);
                Utils.webSocketBus().post(new WebSocketEvents.UnreadCount(unreadCount));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } else if ("thread_participants".equals(op)) {
            String threadId = json.get(1).getAsString();
            ModelCollection<UserModel> p = ModelCollection.Unpack(UserModel.class, json.get(2));
            ArrayList<UserModel> participants = new ArrayList<UserModel>();
            participants.addAll(p);
            Utils.webSocketBus().post(new WebSocketEvents.ThreadParticipants(threadId, participants));
            requestUnreadCount();
        }

    }
}
