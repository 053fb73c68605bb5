/*
 * Function object turning a code and description into a Status.Pending; instance is shared.
 */
package app.update.status

class PendingFactory:
    (Int, String) -> Status.Pending {
    companion object{
        val instance = PendingFactory()
    }

    override fun invoke(code: Int, description: String): Status.Pending {
        return Status.Pending(code,description)
    }
}
