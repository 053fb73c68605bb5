/*
 * Sealed set of update states, each holding an integer code; subclasses add nothing, so only the
 * subclass type tells states apart.
 */
package app.update.status

/**
 * description is a bare constructor parameter, not a property, so it is not stored or readable
 * afterwards.
 */
sealed class Status(val code: Int, description: String){
    /**
     * version is computed on each read and always equals code.
     */
    val version get() = code
    companion object

    class Available (code: Int,description: String):Status(code,description)
    class Downloading (code: Int,description: String):Status(code,description)
    class Installed (code: Int,description: String):Status(code,description)
    class Failed(code: Int,description: String): Status(code,description)
    class Cancelled (code: Int,description: String):Status(code,description)
    class Pending (code: Int,description: String):Status(code,description)
    class Paused(code: Int,description: String): Status(code,description)
    class Unknown(code: Int,description: String): Status(code,description)
    class Error(code: Int,description: String): Status(code,description)
}
