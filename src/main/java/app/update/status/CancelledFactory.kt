/*
 * Function object turning a code and description into a Status.Cancelled; instance is shared.
 */
package app.update.status

class CancelledFactory:
    (Int, String) -> Status.Cancelled {
    companion object{
        val instance = CancelledFactory()
    }

    override fun invoke(code: Int, description: String): Status.Cancelled {
        return Status.Cancelled(code,description)
    }
}
