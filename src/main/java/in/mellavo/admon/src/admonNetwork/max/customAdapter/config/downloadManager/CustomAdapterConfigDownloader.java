package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.downloadManager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the custom adapter config JSON from the server on a repeating schedule and keeps the
 * latest copy in app storage, where the next load call reads it.
 */
public class CustomAdapterConfigDownloader {
    static String fileNameToDownload = "custom_adapter_wc_v2_0.json";
    /**
     * Seconds between the end of one scheduled download and the start of the next: 15 * 60 = 900
     * s.
     */
    static int jsonRefreshInterval = 15 * 60;

    private static RequestQueue requestQueue;

    /**
     * <p>Downloads custom adapter config from server. </br>
     * Calls the functions to save the downloaded data.</p>
     * @param context context
     * @param jsonURL JSON file url
     */
    private static void downloadCustomAdapterConfig(Context context, String jsonURL){
        try{
            // One Volley queue is built on first use and shared by every download. The request is
            // asynchronous, so this method returns before any response arrives.
            RequestQueue queue;
            synchronized (CustomAdapterConfigDownloader.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                queue = requestQueue;
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    jsonURL, null,
                    response -> {
                        // completion handler
                        Log.d("admon", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download success");
                        Track.trackCounter("ad_tracking_dev","ps_custom_adapter","json_download_success","","","","","","");
                        // The response only reaches the file here. CustomAdapterController picks
                        // it up on a later loadCustomAdapterConfigFromFile call.
                        saveCustomAdapterConfigToFile(context, response);
                    },
                    error -> {
                        // error handler
                        String error_string = error.getMessage();
                        Log.d("admon", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download failed: " + error_string);
                        in.mellavo.common.Track.trackCounter("ad_tracking_dev","ps_custom_adapter","json_download_error",error_string,jsonURL,"","","","");
                    });
            queue.add(jsonObjReq);
        } catch (Exception e){
            // Only failures while building or queuing the request land here; network failures go
            // to the error handler above.
            Analytics.logException(e);
        }
    }

    /**
     * <p>Generate custom adapter config json file url.</p>
     * @param runtimeId runtime id
     * @param companyRuntimeVersion company runtime version
     * @return custom_adapter_wc_v2_0.json file url
     */
    private static String getCustomAdapterConfigURL(int runtimeId, String companyRuntimeVersion) {
        // Example: runtimeId 12 and version "3" give .../runtime/12/3/custom_adapter_wc_v2_0.json.
        return "https://config.example/core_web/runtime/" + runtimeId + "/" + companyRuntimeVersion + "/" + fileNameToDownload;
    }

    /**
     * <p>Load custom adapter config data from local json file.</p>
     * @param context context
     * @param runtimeId runtimeId
     * @param companyRuntimeVersion companyRuntimeVersion
     */
    public static void loadCustomAdapterConfigFromFile(Context context, int runtimeId, String companyRuntimeVersion) {
        // Reads the saved file and hands the parsed JSON to CustomAdapterController, then starts
        // the periodic download whether or not the file exists or parses.
        FileInputStream fis = null;
        try {
            // Open file
            fis = context.openFileInput("custom_adapter_wc_v2.json");

            // Reading file
            BufferedReader r = null;
            r = new BufferedReader(new InputStreamReader(fis));
            StringBuilder jsonStr = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                // Line breaks are put back between lines; the JSON parser ignores them either way.
                jsonStr.append(line).append("\n");
            }
            r.close();

            JSONObject jsonObject;
            jsonObject = new JSONObject(jsonStr.toString());
            CustomAdapterController.getInstance().setCustomAdapterConfig(jsonObject);
        } catch (FileNotFoundException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: file not found while reading: "+e.getMessage());
        } catch (IOException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in reading file from local: "+e.getMessage());
        } catch (JSONException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in parsing JSON file with error: "+ e.getMessage());
        } finally {
            // Closing Stream
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Could do nothing
                    Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error closing file input stream: " + e.getMessage());
                }
            }

            // Scheduling sits in finally so that a first launch with no saved file still gets a
            // download. Each call starts its own scheduler, so further calls add more repeating
            // downloads.
            scheduleDownloadCustomAdapterConfig(runtimeId, companyRuntimeVersion);
        }
    }

    /**
     * <p>Saves custom adapter config data from a json object to a local json file.</p>
     * @param context context
     * @param jsonObject JSON data downloaded from server
     */
    private static void saveCustomAdapterConfigToFile(Context context, JSONObject jsonObject) {
        // MODE_PRIVATE truncates, so each successful download replaces the whole previous file.
        // The name must match the one loadCustomAdapterConfigFromFile opens.
        FileOutputStream outputStream = null;
        try {
            // Open file
            outputStream = context.openFileOutput("custom_adapter_wc_v2.json", Context.MODE_PRIVATE);

            // Writing data
            outputStream.write(jsonObject.toString().getBytes());

            Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: JSON data saved to file: custom_adapter_wc_v2.json");
        } catch (IOException e) {
            Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error in saving JSON data to file: "+e.getMessage());
        } finally {
            // Closing Stream
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Could do nothing
                    Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error closing file output stream: " + e.getMessage());
                }
            }
        }
    }

    /**
     * <p>Schedule download JSON data from server.</p>
     * @param runtimeId input value runtime id
     * @param companyRuntimeVersion input value company runtime version
     */
    private static void scheduleDownloadCustomAdapterConfig(int runtimeId, String companyRuntimeVersion) {
        try {
            // The first run comes after 10 s, and later runs 900 s after the previous one
            // finishes. The context comes from Mediation at each run, not from the loader's
            // caller.
            Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(() -> {
                // actual task
                Log.d("admon", "mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: download call made now");
                downloadCustomAdapterConfig(Mediation.getInstance().getMActivity(), getCustomAdapterConfigURL(runtimeId, companyRuntimeVersion));
            }, 10, jsonRefreshInterval, TimeUnit.SECONDS);            //10s delay before the first run
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in scheduling the json download call: "+e));
        }
    }
}
