/*
 * Service whose suspend invoke operator lets callers fetch AdPrivacyData with a function-call
 * syntax.
 */
package mobi.renreria.sdk.internal.common.service

internal interface AdPrivacyService {
    suspend operator fun invoke(): AdPrivacyData
}
