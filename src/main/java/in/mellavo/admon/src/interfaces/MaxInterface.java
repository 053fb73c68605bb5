/*
 * Contract that takes Dart calls and session data through a Flutter MethodCall, returns session
 * data as JSON, and opens a debugger.
 */
package in.mellavo.admon.src.interfaces;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public interface MaxInterface {
    void updateSessionDataReceivedFromDart(MethodCall call);

    JSONObject getSessionData(JSONObject session_json);
    boolean handleDartCall(MethodCall call);

    void showMediationDebugger();
}
