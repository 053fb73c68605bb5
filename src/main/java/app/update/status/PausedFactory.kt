/*
 * Function object turning a code and description into a Status.Paused; instance is shared.
 */
package app.update.status

class PausedFactory:
    (Int, String) -> Status.Paused {
    companion object{
        val instance = PausedFactory()
    }
    override fun invoke(code: Int, description: String): Status.Paused {
        return Status.Paused(code,description)
    }
}
