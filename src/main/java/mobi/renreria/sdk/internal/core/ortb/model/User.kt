/*
 * Serializable model whose only field, ext, is a required UserExt.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable
internal class User(
    val ext: UserExt
)
