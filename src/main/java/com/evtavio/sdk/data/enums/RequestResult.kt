package com.evtavio.sdk.data.enums

/**
 * Why a network call failed; the ordinal is the error code of Resource.Failed.
 */
enum class RequestResult { Timeout, Failed }
