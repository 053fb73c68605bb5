package `in`.mellavo.admon

// The one-platform (Android) counterparts of the common module's platform factories.

fun getPlatform(): Platform = Platform_androidKt.getPlatform()

/** Shared instance for callers that only need the dispatcher. */
@get:JvmName("getSharedPlatform")
val platform: Platform by lazy { getPlatform() }

fun getAudioPlatform(): AudioPlatform = AndroidAudioPlatform()

@get:JvmName("getSharedAudioPlatform")
val audioPlatform: AudioPlatform by lazy { getAudioPlatform() }
