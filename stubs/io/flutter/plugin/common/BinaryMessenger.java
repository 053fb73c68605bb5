// Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (the Flutter engine is a host).
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
