package client.sdk.internal.remote.api.service.impl

import android.content.ServiceConnection

/** Listens to the binding of the Ignite service. */
interface ApiListener : ServiceConnection
