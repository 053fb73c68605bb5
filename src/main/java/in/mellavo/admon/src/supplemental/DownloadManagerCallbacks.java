package in.mellavo.admon.src.supplemental;

import org.json.JSONObject;

/**
 * Results of DownloadManagerUtil: a download saves the file, a load reads it back as JSON.
 * Each call answers on the main thread.
 */
public interface DownloadManagerCallbacks {
    void onFileLoadSuccess(JSONObject data);

    void onFileLoadFailure();

    void onFileDownloadSuccess();

    void onFileDownloadFailure();
}
