package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation

//this interface is used to define a set of methods or properties that a class
//implementing this interface must provide. It serves as a contract for any class that
//aims to collect or retrieve device information
internal interface DeviceInformationCollector {
    /**
     * Model and network type may be null; carrier name and orientation are always present.
     */
    val deviceModel: String?
    val carrierName: String
    val networkType: Bandwidth?
    val deviceOrientation: Orientation
}
