package com.evtavio.sdk.data.models

/**
 * The views an ad is shown in; each kind of ad adds its own.
 */
abstract class AdConfiguration(val reportAdConfiguration: ReportAdConfiguration)
