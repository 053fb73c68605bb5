/*
 * Queues fire-and-forget requests for URLs through WorkManager, so they run only once a network is
 * connected. send validates the URL, packs it into worker input Data under the "url" key, then
 * enqueues a one-time UrlGetRequestWorker. URLs that fail validation or cannot be packed are
 * logged and dropped without being queued.
 */
package mobi.renreria.sdk.internal.common.service

import android.util.Log
import android.util.Patterns
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

internal class PersistentHttpRequestImpl(private val workManager: WorkManager) :
    PersistentHttpRequest {
    /**
     * Data.Builder.build throws when the serialized payload exceeds WorkManager's size limit, so
     * an overly long URL is logged and yields null.
     */
    private fun getAsData(url: String): Data? = try {
        Data.Builder()
            .put("url", url)
            .build()
    } catch (e: Exception) {
        Log.e("Renreria", e.message + ". Url: $url")
        null
    }

    /**
     * matches() must cover the whole string, so text with anything around a URL is rejected.
     */
    private fun isValidUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches().also {
        if (it.not()) Log.e("Renreria", "URL is invalid. $url")
    }

    override fun send(url: String) {
        if (isValidUrl(url).not()) return
        getAsData(url)?.let {
            // With linear backoff and a 10000 ms base, retries requested by the worker wait about
            // 10, 20, 30 seconds and so on.
            workManager.enqueue(
                OneTimeWorkRequest.Builder(UrlGetRequestWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10_000,
                        TimeUnit.MILLISECONDS
                    )
                    .setInputData(it)
                    .build()
            )
        }
    }
}
