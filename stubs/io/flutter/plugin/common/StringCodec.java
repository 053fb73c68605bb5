// Stand-in for the Flutter embedding's io.flutter.plugin.common.StringCodec (the Flutter engine is a host).
package io.flutter.plugin.common;

public final class StringCodec {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
