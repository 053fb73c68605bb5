/*
 * Callback contract for a download: success gets a non-null parsed JSON element, and failure gets
 * an error message that may be null.
 */
package in.mellavo.admon.util;

import kotlinx.serialization.json.JsonElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadManagerCallback {
    void onSuccess(@NotNull JsonElement json);
    void onFailure(@Nullable String error);
}
