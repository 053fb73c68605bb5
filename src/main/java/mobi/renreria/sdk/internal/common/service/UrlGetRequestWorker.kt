package mobi.renreria.sdk.internal.common.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import mobi.renreria.sdk.internal.common.AppServiceLocator

/** Sends one GET to the "url" of its input (trackers, burl, reward callbacks); a failed try is retried. */
internal class UrlGetRequestWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val url = inputData.getString("url") ?: return Result.failure()
        AppServiceLocator.setAppContextOnMainThread(applicationContext)
        return try {
            if (AppServiceLocator.httpClient.get(url).status.isSuccess()) Result.success() else Result.retry()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
