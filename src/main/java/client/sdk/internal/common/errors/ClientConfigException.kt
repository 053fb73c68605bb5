package client.sdk.internal.common.errors

/** The host app's manifest lacks the Ignite client id. */
class ClientConfigException(message: String) : RuntimeException(message)
