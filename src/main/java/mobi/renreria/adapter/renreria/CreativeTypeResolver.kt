/*
 * Classifies ad markup with case-insensitive substring checks and falls back to static.
 */
package mobi.renreria.adapter.renreria

object CreativeTypeResolver {
    enum class CreativeType { VAST, MRAID, STATIC, UNKNOWN }

    fun resolve(adm: String): CreativeType =
        when {
            // This check runs first, so markup that holds both markers resolves to VAST.
            adm.contains("<VAST", ignoreCase = true) ->
                CreativeType.VAST

            adm.contains("mraid.js", ignoreCase = true) ->
                CreativeType.MRAID

            else -> CreativeType.STATIC
        }
}
