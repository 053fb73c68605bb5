package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.view.View
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd

//this interface defines all methods and objects which are required in
//uiManager
internal interface IUiManager {
    /**
     * Listeners receive the banner, the ad and six views positionally, so argument order must stay
     * consistent.
     */
    var onBannerDisplayed: MutableList<((CompanionBanner?, View?, InternalAudioAd?, View?, View?, View?, View?, View?) -> Unit)>
    /**
     * Configuration may be null.
     */
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}
