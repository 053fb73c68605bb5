/*
 * Android-backed implementations of the SDK's app lifecycle, user agent, ad privacy, orientation
 * and resumed-activity services. Several read AppServiceLocator.appContext. The user agent and the
 * advertising data are each computed once per instance and then reused.
 */
package mobi.renreria.sdk.internal.common.service

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebSettings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import mobi.renreria.sdk.internal.common.AppServiceLocator

/** Suspends until the app process is in the foreground (started). */
internal object AndroidAppLifecycleService : AppLifecycleService {
    /**
     * Runs on Main because Lifecycle observers must be added and removed on the main thread.
     */
    override suspend fun awaitAppResume() = withContext(Dispatchers.Main) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // When the process is already started, it returns without registering an observer.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@withContext
        suspendCancellableCoroutine<Unit> { cont ->
            val observer = object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // The observer removes itself on the first onStart, so it resumes the caller
                    // once and is not kept afterwards.
                    lifecycle.removeObserver(this)
                    // The isActive check skips resuming when the caller was cancelled before
                    // onStart arrived.
                    if (cont.isActive) cont.resume(Unit)
                }
            }
            lifecycle.addObserver(observer)
            // If the waiting caller is cancelled, the observer is removed.
            cont.invokeOnCancellation { lifecycle.removeObserver(observer) }
        }
    }
}

/** The system WebView's user agent, else the JVM's http.agent. */
internal class WebBrowserUserAgentService : UserAgentService {
    /**
     * Computed on the first call and cached. If WebSettings throws, the http.agent property is
     * used instead, and an empty string when that is unset.
     */
    private val agent by lazy {
        runCatching { WebSettings.getDefaultUserAgent(AppServiceLocator.appContext) }.getOrNull()
            ?: System.getProperty("http.agent").orEmpty()
    }
    override fun invoke(): String = agent
}

/**
 * The advertising id and limit-ad-tracking flag from Play services' advertising-id client, asked
 * once (a blocking call, made off the main thread); when that fails, the all-zero id that Android
 * gives when the user limits ad tracking.
 */
internal class GoogleAdPrivacyService : AdPrivacyService {
    /**
     * LAZY: the lookup starts at the first invoke(). Every later call awaits the same Deferred and
     * gets the same result, including the fallback after a failure.
     */
    private val data = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.LAZY) {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(AppServiceLocator.appContext)
            // When the client returns a null id, ZERO_ID is used, keeping the reported tracking
            // flag.
            AdPrivacyData(info.id ?: ZERO_ID, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            // Any exception is reported as ZERO_ID with ad tracking limited.
            AdPrivacyData(ZERO_ID, true)
        }
    }

    override suspend fun invoke(): AdPrivacyData = data.await()

    private companion object {
        const val ZERO_ID = "00000000-0000-0000-0000-000000000000"
    }
}

internal object DeviceOrientationServiceImpl : DeviceOrientationService {
    /**
     * Any orientation other than landscape, including undefined, is reported as "portrait".
     */
    override fun orientation(): String =
        if (AppServiceLocator.appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
}

/** Tracks the resumed activity through the application's lifecycle callbacks. */
internal class ActivityLifecycleServiceImpl(app: Application) : ActivityLifecycleService {
    /**
     * null while none of the app's activities is resumed.
     */
    private val resumed = MutableStateFlow<Activity?>(null)
    override val currentResumedActivity: StateFlow<Activity?> = resumed

    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed.value = activity }
            // Clears only when the paused activity is, by identity, the one recorded, so a pause
            // of another activity leaves the current one in place.
            override fun onActivityPaused(activity: Activity) { if (resumed.value === activity) resumed.value = null }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    override suspend fun awaitActivityResume(activity: Activity) {
        // Returns at once when this exact activity instance is already the resumed one.
        resumed.first { it === activity }
    }
}
