/*
 * Declares typed access to stored preferences; each type pairs a setter taking a nullable value
 * with a getter taking a default and returning a nullable result.
 */
package com.evtavio.sdk.interfaces.utility

//this interface defines all methods and objects which are required in
//sharedPreferencesUtility
internal interface ISharedPreferencesUtility {
    fun setSharedPreferencesString(key: String, value: String?)
    fun getSharedPreferencesNullableString(key: String, defaultValue: String): String?
    fun setSharedPreferencesInt(key: String, value: Int?)
    fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int?
    fun setSharedPreferencesFloat(key: String, value: Float?)
    fun getSharedPreferencesNullableFloat(key: String, defaultValue: Float): Float?
    fun setSharedPreferencesLong(key: String, value: Long?)
    fun getSharedPreferencesNullableLong(key: String, defaultValue: Long): Long?
    fun revertToDefaultConfigurationForCriticalValues()
    /**
     * Lists can only be read here, because no matching setter is declared.
     */
    fun getSharedPreferencesNullableList(key: String, defaultValue: List<String>): List<String>?
}
