/*
 * Function object turning a code and description into a Status.Failed; instance is shared.
 */
package app.update.status

class FailedFactory:
    (Int, String) -> Status.Failed {
    companion object{
        val instance = FailedFactory()
    }
    override fun invoke(code: Int, description: String): Status.Failed {
        return Status.Failed(code,description)
    }
}
