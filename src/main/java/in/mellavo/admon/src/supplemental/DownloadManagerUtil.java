package in.mellavo.admon.src.supplemental;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.common.Analytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads JSON files with Volley into app-private storage and reads them back on a background
 * thread. Every load result is delivered on the main thread.
 */
public class DownloadManagerUtil {

    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Uses a single thread, so loads run one at a time in the order they were submitted.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * This function intended to provide a standardized way of downloading JSON files from a specified URL and saving them locally with a given filename. Using the Volley library for network requests
     *
     * @param context  The application context needed for network requests and file operations.
     * @param url      The URL of the JSON file to be downloaded.
     * @param fileName The desired filename for the saved JSON file.
     */

    public static void downloadJsonFile(Context context, String url, final String fileName, DownloadManagerCallbacks downloadManagerCallbacks) {
        try {
            // A new Volley queue is created for every download.
            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> {
                        Log.d("WordBliss", "mediation log: successfully download file " + fileName);
                        // The file is saved before success is reported, so a load started from
                        // onFileDownloadSuccess reads the new content.
                        saveJsonFile(context, response, fileName);
                        queue.stop();
                        downloadManagerCallbacks.onFileDownloadSuccess();
                    },
                    error -> {
                        // Any Volley error, including a body that is not a JSON object, ends here,
                        // and nothing is written.
                        queue.stop();
                        downloadManagerCallbacks.onFileDownloadFailure();
                        Log.d("WordBliss", "mediation log: failed to download file " + fileName + " " + error.getMessage());
                    });
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Exceptions while building the request are only logged, and neither callback runs.
            Analytics.logException(e);
        }
    }

    /**
     * This function is designed for loading JSON data from a local file with the given name and provides a callback mechanism for handling successful file load or failure.
     *
     * @param context The application context required for file operations.
     */

    public static void loadJsonFile(Context context, String fileName, final DownloadManagerCallbacks downloadManagerCallbacks) {
        // File reading and JSON parsing stay off the caller's thread. Results are posted back
        // through mainThreadHandler.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis = null;
                try {
                    fis = context.openFileInput(fileName);
                    byte[] buffer = new byte[fis.available()];
                    int bytesRead = -1;

                    StringBuilder stringBuilder = new StringBuilder();
                    while ((bytesRead = fis.read(buffer)) > 0) {
                        String data = new String(buffer, 0, bytesRead);
                        stringBuilder.append(data);
                    }
                    // A missing file, a read error or invalid JSON each posts onFileLoadFailure
                    // instead of onFileLoadSuccess.
                    JSONObject loadedJson = new JSONObject(stringBuilder.toString());
                    mainThreadHandler.post(() -> {
                        downloadManagerCallbacks.onFileLoadSuccess(loadedJson);
                    });
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is a subclass of IOException, so its catch must stay
                    // before the IOException one.
                    Log.d("WordBliss", "mediation log: file " + fileName + " not found while reading: " + e.getMessage());
                    mainThreadHandler.post(downloadManagerCallbacks::onFileLoadFailure);
                } catch (IOException e) {
                    Log.d("WordBliss", "mediation log: error in reading file " + fileName + " from local: " + e.getMessage());
                    mainThreadHandler.post(() -> {
                        downloadManagerCallbacks.onFileLoadFailure();
                    });
                } catch (JSONException e) {
                    Log.d("WordBliss", "mediation log: error in parsing JSON file " + fileName + " " + e.getMessage());
                    mainThreadHandler.post(() -> {
                        downloadManagerCallbacks.onFileLoadFailure();
                    });
                } finally {
                    // Close the FileInputStream in a finally block to ensure it's closed even if an exception occurs
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Log.d("WordBliss", "mediation log: error closing file " + fileName + " input stream: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Saving the JSON data on local.
     * @param context The application context required for file operations.
     * @param jsonObject JSON data, which we download from given URL.
     * @param fileName Name of the file on which JSON data will be saved.
     */
    private static void saveJsonFile(Context context, JSONObject jsonObject, String fileName) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file with this name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(jsonObject.toString().getBytes());
            Log.d("WordBliss","mediation log: Data saved to file: " + fileName);
        } catch (IOException e) {
            // Write errors are only logged, and the caller is not told.
            Log.d("WordBliss", "mediation log: error while saving the data in file " + fileName + " " + e.getMessage());
        } finally {
            // Close the FileOutputStream in a finally block to ensure it's closed even if an exception occurs
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("WordBliss", "mediation log: error closing file " + fileName + " output stream: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Gives package-private access to the shared main-looper handler.
     */
    static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
}
