/*
 * Logs one Firebase Analytics event, ad_impression_shown, for a shown ad: the ad unit's id, name
 * and serving network, plus the publisher revenue passed in, sent as a string.
 */
package `in`.mellavo.admon.multiMediation.placementController

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.model.adUnitModel.AdUnit

fun sendImpressionInfoToFirebase(
    adUnit: AdUnit,
    publisherRevenue: Double
) {
    // The !! throws a NullPointerException if AndroidData.context has not been set before this is
    // called.
    val firebaseAnalytics = FirebaseAnalytics.getInstance(AndroidData.context!!)

    val params = Bundle().apply {
        putString("adunit_id", adUnit.adUnitId)
        putString("adunit_name", adUnit.name)
        putString("publisher_revenue", publisherRevenue.toString())
        putString("currency", "")
        putString("network_name", adUnit.networkServed)
        putString("precision", "")
    }

    firebaseAnalytics.logEvent("ad_impression_shown", params)
}
