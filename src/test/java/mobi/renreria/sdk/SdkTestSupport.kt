package mobi.renreria.sdk

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.publisher.RenreriaAd
import mobi.renreria.sdk.publisher.RenreriaAdError
import mobi.renreria.sdk.publisher.RewardedInterstitialListener as PublisherRewardedListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import io.ktor.serialization.kotlinx.json.json

/** Runs the main looper (and lets IO threads work) until [done] holds, or fails after [maxMillis] of device time. */
fun runUntil(maxMillis: Long = 20_000, what: () -> String = { "" }, done: () -> Boolean) {
    var waited = 0L
    while (!done()) {
        if (waited > maxMillis) throw AssertionError("condition not met after ${maxMillis}ms ${what()}")
        Thread.sleep(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        waited += 20
    }
}

/** The host's activity; Robolectric gives an activity's base context no display, so the window manager's is used. */
class HostActivity : Activity() {
    @Suppress("DEPRECATION")
    override fun getDisplay(): android.view.Display = windowManager.defaultDisplay
}

/** A resumed activity, so the app counts as in the foreground. */
fun startedActivity(): Activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

/** A network adapter as the SDK drives it: loads fill unless told not to, shows run show/impression/click/hide. */
class FakeNetwork(var fills: Boolean = true) {
    var loads = 0
    var showFails = false

    val interstitials: InterstitialFactory = object : InterstitialFactory, MetaData by MetaData("9.9") {
        override fun create(activity: Activity, id: String, dynamicIds: Map<String, String>, listener: InterstitialListener): Result<Interstitial, String> {
            return Result.Success(object : Interstitial {
                override fun isAdLoadOperationAvailable() = true
                override fun load() { loads++; if (fills) listener.onLoad() else listener.onError() }
                override fun show() {
                    if (showFails) listener.onError() else { listener.onShow(); listener.onImpression(); listener.onClick(); listener.onHide() }
                }
                override fun destroy() = Unit
            })
        }
    }

    val rewarded: RewardedInterstitialFactory = object : RewardedInterstitialFactory, MetaData by MetaData("9.9") {
        override fun create(activity: Activity, id: String, dynamicIds: Map<String, String>, listener: RewardedInterstitialListener): Result<RewardedInterstitial, String> {
            return Result.Success(object : RewardedInterstitial {
                override fun isAdLoadOperationAvailable() = true
                override fun load() { loads++; if (fills) listener.onLoad() else listener.onError() }
                override fun show() {
                    listener.onShow(); listener.onImpression(); listener.onRewardedVideoStarted()
                    listener.onRewardedVideoCompleted(); listener.onEligibleForReward(); listener.onHide()
                }
                override fun destroy() = Unit
            })
        }
    }
}

/** Records an adapter ad's events by name ("load", "show", "impression", ...), as the SDK hears them. */
class AdapterEvents : InterstitialListener {
    val list = mutableListOf<String>()
    override fun onLoad() { list += "load" }
    override fun onError(error: mobi.renreria.sdk.internal.adapter.RenreriaAdError) { list += "error" }
    override fun onShow() { list += "show" }
    override fun onImpression() { list += "impression" }
    override fun onClick(clickType: mobi.renreria.sdk.internal.adapter.ClickType) { list += "click" }
    override fun onComplete() { list += "complete" }
    override fun onSkip() { list += "skip" }
    override fun onHide() { list += "hide" }
}

/** Records every publisher callback as "name:network" or "name:error". */
class RecordingListener : PublisherRewardedListener {
    val calls = CopyOnWriteArrayList<String>()
    override fun onAdLoadSuccess(ad: RenreriaAd) { calls += "loaded:${ad.networkName}" }
    override fun onAdLoadFailed(error: RenreriaAdError) { calls += "loadFailed:$error" }
    override fun onAdShowSuccess(ad: RenreriaAd) { calls += "shown:${ad.networkName}" }
    override fun onAdShowFailed(error: RenreriaAdError) { calls += "showFailed:$error" }
    override fun onAdHidden(ad: RenreriaAd) { calls += "hidden:${ad.networkName}" }
    override fun onAdClicked(ad: RenreriaAd) { calls += "clicked:${ad.networkName}" }
    override fun onRewardedVideoStarted(ad: RenreriaAd) { calls += "videoStarted" }
    override fun onRewardedVideoCompleted(ad: RenreriaAd) { calls += "videoCompleted" }
    override fun onUserRewarded(ad: RenreriaAd) { calls += "rewarded" }
}

/** A local HTTP server standing in for the ad servers; keeps "METHOD path body" of each request. */
class LocalServer(private val answer: (path: String, body: String) -> Pair<Int, String>) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = CopyOnWriteArrayList<String>()
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = ex.requestURI.toString()
            requests += "${ex.requestMethod} $path $body"
            val (status, text) = answer(path, body)
            val bytes = text.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun stop() = server.stop(0)
}

/** The port of the local server that the SDK's HTTP client talks to (objects keep the client they first got). */
@Volatile private var localPort = 0

private val localClient by lazy {
    io.ktor.client.HttpClient(io.ktor.client.engine.okhttp.OkHttp) {
        engine {
            addInterceptor { chain ->
                val req = chain.request()
                val url = req.url.newBuilder().scheme("http").host("127.0.0.1").port(localPort).build()
                chain.proceed(req.newBuilder().url(url).build())
            }
        }
        install(io.ktor.client.plugins.HttpTimeout)
        install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
            json(kotlinx.serialization.json.Json { isLenient = true; ignoreUnknownKeys = true })
        }
    }
}

/** Points the SDK's HTTP client at [server]: every request keeps its path and query but goes to the local server. */
fun useLocalServer(server: LocalServer) {
    localPort = server.port
    val field = mobi.renreria.sdk.internal.common.AppServiceLocator::class.java.getDeclaredField("httpClient\$delegate")
    field.isAccessible = true
    val lazy = field.get(null)
    val value = lazy.javaClass.getDeclaredField("_value")
    value.isAccessible = true
    value.set(lazy, localClient)
}

/** The host's part for SDK tests: app context, WorkManager and the app process in the foreground. */
fun sdkHost(activity: Activity) {
    mobi.renreria.sdk.internal.common.AppServiceLocator.appContext = activity.applicationContext
    if (!androidx.work.WorkManager.isInitialized()) {
        androidx.work.WorkManager.initialize(activity.applicationContext, androidx.work.Configuration.Builder().build())
    }
    val registry = androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry
    registry.currentState = androidx.lifecycle.Lifecycle.State.RESUMED
}
