// Stand-in for the UID2 client SDK (not served). It keeps the current identity in SharedPreferences and
// generates one by POSTing the hashed email to the operator server given to init() (a stand-in on this
// machine): {base}/v2/token/client-generate answers {"status":"success","body":{"advertising_token",..}}
// or {"status":"optout"}.
package com.zenlaren

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenlaren.data.IdentityRequest
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class UID2Manager private constructor(private val context: Context, private val serverUrl: String) {
    data class UID2Identity(val advertisingToken: String, val refreshToken: String, val identityExpires: Long)

    enum class IdentityStatus { NO_IDENTITY, ESTABLISHED, EXPIRED, OPT_OUT }

    sealed class GenerateIdentityResult {
        object Success : GenerateIdentityResult()
        class Error(val ex: Throwable) : GenerateIdentityResult()
    }

    private val prefs = context.getSharedPreferences("uid2_identity", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())
    private var initialized = false

    var currentIdentity: UID2Identity? = null
        private set
    var currentIdentityStatus = IdentityStatus.NO_IDENTITY
        private set

    /** Called (on the main thread) once the stored identity is loaded. */
    var onInitialized: (() -> Unit)? = null
        set(value) {
            field = value
            if (initialized && value != null) main.post { value() }
        }

    private fun load() {
        currentIdentityStatus = IdentityStatus.valueOf(prefs.getString("status", IdentityStatus.NO_IDENTITY.name)!!)
        currentIdentity = prefs.getString("identity", null)?.let {
            val o = JSONObject(it)
            UID2Identity(o.getString("advertising_token"), o.getString("refresh_token"), o.getLong("identity_expires"))
        }
        // The refresh token is never used here, so an expired identity stays EXPIRED; the real
        // UID2 client refreshes the identity with it.
        if (currentIdentity != null && currentIdentity!!.identityExpires < System.currentTimeMillis()) {
            currentIdentityStatus = IdentityStatus.EXPIRED
        }
        initialized = true
        main.post { onInitialized?.invoke() }
    }

    fun setIdentity(identity: UID2Identity) {
        currentIdentity = identity
        currentIdentityStatus =
            if (identity.identityExpires < System.currentTimeMillis()) IdentityStatus.EXPIRED else IdentityStatus.ESTABLISHED
        prefs.edit()
            .putString("status", currentIdentityStatus.name)
            .putString(
                "identity",
                JSONObject().put("advertising_token", identity.advertisingToken).put("refresh_token", identity.refreshToken)
                    .put("identity_expires", identity.identityExpires).toString(),
            ).apply()
    }

    /** The token of an established identity, else null. */
    fun getAdvertisingToken(): String? =
        currentIdentity?.takeIf { currentIdentityStatus == IdentityStatus.ESTABLISHED }?.advertisingToken

    fun generateIdentity(
        request: IdentityRequest,
        subscriptionId: String,
        publicKey: String,
        onResult: (GenerateIdentityResult) -> Unit,
    ) {
        Thread {
            val result = try {
                // The payload goes out as plain JSON here; the real UID2 client encrypts it with
                // the given public key before posting.
                val conn = URL(serverUrl.trimEnd('/') + "/v2/token/client-generate").openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.outputStream.use {
                    it.write(
                        JSONObject().put(request.type, request.value).put("subscription_id", subscriptionId)
                            .put("public_key", publicKey).toString().toByteArray(),
                    )
                }
                if (conn.responseCode != 200) throw IllegalStateException("operator answered HTTP ${conn.responseCode}")
                val answer = JSONObject(conn.inputStream.bufferedReader().readText())
                when (answer.getString("status")) {
                    "success" -> answer.getJSONObject("body").let {
                        main.post {
                            setIdentity(UID2Identity(it.getString("advertising_token"), it.getString("refresh_token"), it.getLong("identity_expires")))
                        }
                        GenerateIdentityResult.Success
                    }
                    "optout" -> {
                        main.post {
                            currentIdentity = null
                            currentIdentityStatus = IdentityStatus.OPT_OUT
                            prefs.edit().putString("status", IdentityStatus.OPT_OUT.name).remove("identity").apply()
                        }
                        GenerateIdentityResult.Success
                    }
                    else -> throw IllegalStateException("operator answered ${answer.getString("status")}")
                }
            } catch (e: Exception) {
                GenerateIdentityResult.Error(e)
            }
            main.post { onResult(result) }
        }.start()
    }

    companion object {
        private var instance: UID2Manager? = null

        @JvmStatic
        fun init(context: Context, serverUrl: String) {
            if (instance == null) instance = UID2Manager(context.applicationContext, serverUrl).also { it.load() }
        }

        @JvmStatic
        fun getInstance(): UID2Manager = instance ?: throw IllegalStateException("UID2Manager not initialized")
    }
}
