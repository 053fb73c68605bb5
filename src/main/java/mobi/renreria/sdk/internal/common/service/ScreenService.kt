/*
 * Contract called like a function that suspends and returns screen data, or null.
 */
package mobi.renreria.sdk.internal.common.service

interface ScreenService {
    suspend operator fun invoke(): ScreenData?
}
