/*
 * Describes one ad impression as read-only values, with jsonRepresentation carrying the data as a
 * JSON string. Only publisherRevenue, abTestGroup and abTestId are nullable, so callers must
 * handle those being absent.
 */
package mobi.renreria.sdk.publisher

interface RenreriaImpressionData {
    val adFormatId: String
    val adFormatName: String
    val adUnitPriority: Int
    val renreriaSdkVersion: String
    val appVersion: String
    val country: String
    val currency: String
    val impressionId: String
    val jsonRepresentation: String
    val lat: Boolean
    val networkAdUnitId: String
    val networkAdUnitName: String
    val networkName: String
    val networkSdkVersion: String
    val networkType: String
    val placementId: String
    val placementName: String
    val precision: String
    val publisherRevenue: Double?
    val timestamp: String
    val abTestGroup: String?
    val abTestId: String?
}
