/*
 * Keeps the Ignite service handle and lazily built singletons in static fields and maps lifecycle
 * hooks onto them. onCreate initialises the SDK and connects, onStart and onStop register and
 * unregister the broadcast receiver for update job actions, and onDestroy disconnects. If init
 * throws on the first call, igniteService stays null and connect and disconnect do nothing. The
 * callback and receiver are reused, so disconnect and unregister get the same objects that connect
 * and register were given. Each SDK call sits in a try block that sends exceptions to
 * Analytics.logException.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;

/**
 * Wraps the Digital Turbine Ignite SDK used for app auto updates.
 * */
public class PSDTIgniteSdkWrapper {

    /**
     * Static, so one handle is shared by every caller in the process and lasts beyond any single
     * activity instance.
     */
    public static IIgniteService igniteService;
    public static PSDTIgniteConnectionCallback psDTIgniteConnectionCallbackObj;
    public static PSDTAutoUpdateReceiver psDTAutoUpdateReceiverObj;

    /**
     * Built from the application context on first use and reused afterwards, so register and
     * unregister go through the same wrapper even when different Contexts are passed.
     */
    public static ContextWrapper contextWrapperObj;

    public static void onCreate(Context context){
        try {
            igniteService = IgniteServiceSdk.INSTANCE.init(context,
                    "YOUR_IGNITE_APP_TOKEN", "",
                    true);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // This call runs even after a failed init; connectToIgnite checks for a null handle
        // itself.
        connectToIgnite();
    }

    public static void onDestroy(){
        disconnectToIgnite();
    }

    public static void onStart(Context context){
        registerUpdateJobListener(context);
    }

    public static void onStop(Context context){
        unregisterUpdateJobListener(context);
    }

    public static void connectToIgnite() {
        try {
            if(igniteService != null){
                // The lazily created callback is reused, so a later disconnect passes this same
                // instance.
                PSDTIgniteConnectionCallback psDtIgniteConnectionCallbackObj = getPSDtIgniteConnectionCallbackObj();
                igniteService.connect(psDtIgniteConnectionCallbackObj);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void disconnectToIgnite() {
        try {
            if(igniteService != null){
                igniteService.disconnect(getPSDtIgniteConnectionCallbackObj());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static PSDTIgniteConnectionCallback getPSDtIgniteConnectionCallbackObj() {
        // Created on first request and kept; later calls return the same object.
        if(psDTIgniteConnectionCallbackObj == null){
            psDTIgniteConnectionCallbackObj = new PSDTIgniteConnectionCallback();
        }
        return psDTIgniteConnectionCallbackObj;
    }

    public static PSDTAutoUpdateReceiver getPSDTAutoUpdateReceiverObj() {
        if(psDTAutoUpdateReceiverObj == null){
            PSDTAutoUpdateReceiver psDTAutoUpdateReceiver = new PSDTAutoUpdateReceiver();
            psDTAutoUpdateReceiverObj = psDTAutoUpdateReceiver;
        }
        return psDTAutoUpdateReceiverObj;
    }

    public static boolean getIsDTAutoUpdateEnabled() {
        try {
            // The flag is read from the SDK singleton, not from igniteService. If this read or the
            // tracking call throws, the method returns false.
            boolean isEnabled = com.welsavel.ignite.cl.aidl.IgniteServiceSdk.INSTANCE.getIsAutoUpdateEnabled();
            Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                    PSConstants.TRACK_PERMISSION_STATUS, "" + isEnabled,
                    "", "", "", "");
            if (isEnabled){
                Log.d("WordBliss","Ignite getIsDTAutoUpdateEnabled true");
                return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss","Ignite getIsDTAutoUpdateEnabled false");
        return false;
    }

    public static void setIsDTAutoUpdateEnabled(String logVal) {
        try{
            // Only the exact lowercase text "true" enables; any other string, including "True",
            // disables. A null logVal throws inside the try and is logged, and the setting is left
            // unchanged.
            com.welsavel.ignite.cl.aidl.IgniteServiceSdk.INSTANCE.setAutoUpdateEnabled(logVal.equals("true") ? true : false);
            Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                    PSConstants.TRACK_IGNITE_AUTO_UPDATE_ENABLED, "" + logVal,
                    "", "", "", "");
        } catch(Exception e) {
            Analytics.logException(e);
        }
    }

    public static void registerUpdateJobListener(Context context){
        try {
            IntentFilter intentFilter = new IntentFilter();
            // These four actions match the cases in PSDTAutoUpdateReceiver.onReceive; an action
            // added here also needs a case there, otherwise it is received and ignored.
            intentFilter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED");
            intentFilter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED");
            intentFilter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS");
            intentFilter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_FAILED");
            getContextWrapperObj(context).registerReceiver(getPSDTAutoUpdateReceiverObj(), intentFilter);
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    public static void unregisterUpdateJobListener(Context context){
        try{
            // Android throws IllegalArgumentException when the receiver is not registered; the
            // catch logs it, so onStop without a prior onStart does not crash.
            getContextWrapperObj(context).unregisterReceiver(getPSDTAutoUpdateReceiverObj());
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    public static ContextWrapper getContextWrapperObj(Context context) {
        if(contextWrapperObj == null){
            // Only the first Context passed is used; later ones are ignored because the wrapper is
            // cached.
            contextWrapperObj =  new ContextWrapper(context.getApplicationContext());
        }
        return contextWrapperObj;
    }

}
