// Stand-in for the Flutter embedding's io.flutter.plugin.common.BasicMessageChannel (the Flutter
// engine is a host). Each message the app sends to Dart is printed ("[flutter message] <engine>
// <channel>: <message>") and kept in SENT as "<engine> <message>" (engine: its Dart entry point).
package io.flutter.plugin.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BasicMessageChannel<T> {
    public static final List<String> SENT = new CopyOnWriteArrayList<>();
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StringCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        SENT.add(messenger + " " + message);
        System.out.println("[flutter message] " + messenger + " " + name + ": " + message);
    }
}
