package co.mellavo.crux_sdk_android.configProvider

/** The SDK's configuration: the game's settings (null until initialiseSDKConfig). */
class SDKConfig(var g: GlobalSettings?)
