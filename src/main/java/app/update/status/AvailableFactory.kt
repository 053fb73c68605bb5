/*
 * Function object turning a code and description into a Status.Available; instance is shared.
 */
package app.update.status

class AvailableFactory:
    (Int, String) -> Status.Available {
    companion object{
        val instance = AvailableFactory()
    }

    override fun invoke(code: Int, description: String): Status.Available {
        return Status.Available(code,description)
    }


}
