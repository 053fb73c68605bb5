package com.evtavio.sdk.managers.exceptions

/**
 * An Open Measurement step failed.
 */
class EvtavioOpenMeasurementException(message: String) : Exception(message)
