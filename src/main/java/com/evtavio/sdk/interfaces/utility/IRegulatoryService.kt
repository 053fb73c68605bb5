package com.evtavio.sdk.interfaces.utility

//this interface is used to define same properties and methods that a class should have
//when it is responsible for regulatory-related data management or operations, such as
//getting privacy strings, associated data
//with consent management, etc
internal interface IRegulatoryService {

    /**
     * Each privacy string is nullable, so callers must handle its absence.
     */
    val gppString: String?

    val tcString: String?

    val usPrivacyString: String?

    val coppaApplies: Boolean

    /**
     * gdprApplies below is nullable, so unknown stays distinct from false.
     */
    val contentRating: String?

    val gdprApplies: Boolean?

    var sendConsentStrings: Boolean
}
