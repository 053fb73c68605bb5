// Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (the Flutter engine
// is a host). It keeps a static registry of the handlers the app sets, by channel name, in order.
// LAUNCHER HOOK: MethodChannel.deliverDartCall(String channel, String method, String jsonArgs)
// delivers a Dart call (arguments: a JSON object, a JSON value or empty) to the first handler the
// app registered on that channel (the main engine's), prints the reply and returns it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MethodChannel {
    private static final Map<String, List<MethodCallHandler>> HANDLERS = new LinkedHashMap<>();
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        synchronized (HANDLERS) {
            List<MethodCallHandler> list = HANDLERS.computeIfAbsent(name, k -> new ArrayList<>());
            if (handler != null) list.add(handler);
        }
    }

    public static String deliverDartCall(String channel, String method, String jsonArgs) {
        MethodCallHandler handler;
        synchronized (HANDLERS) {
            List<MethodCallHandler> list = HANDLERS.get(channel);
            handler = list == null || list.isEmpty() ? null : list.get(0);
        }
        if (handler == null) {
            System.out.println("[flutter reply] " + method + ": no handler on " + channel);
            return null;
        }
        Object args = null;
        try {
            if (jsonArgs != null && !jsonArgs.trim().isEmpty())
                args = fromJson(new JSONTokener(jsonArgs.trim()).nextValue());
        } catch (Exception e) {
            args = jsonArgs;
        }
        final String[] reply = {"(no reply)"};
        handler.onMethodCall(new MethodCall(method, args), new Result() {
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = "error " + code + " " + message;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        System.out.println("[flutter reply] " + method + ": " + reply[0]);
        return reply[0];
    }

    // JSON as Flutter's standard codec hands it to Java: maps, lists, boxed values.
    private static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(o.get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(fromJson(((JSONArray) v).get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
