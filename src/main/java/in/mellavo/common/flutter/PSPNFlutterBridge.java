package in.mellavo.common.flutter;

import in.mellavo.pspn.XPromoIgniteHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Dart calls for the pspn (cross-promo) module that the engine operator does not route itself.
 * Returns false for a method it does not know, so the caller can answer notImplemented.
 */
public class PSPNFlutterBridge {
    private static final String DT_IGNITE = "dtignite";

    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        if (DT_IGNITE.equals(call.method)) {
            XPromoIgniteHandler.handleDartCall(call, result);
            return true;
        }
        return false;
    }
}
