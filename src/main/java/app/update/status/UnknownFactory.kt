/*
 * Function object turning a code and description into a Status.Unknown; instance is shared.
 */
package app.update.status

class UnknownFactory:
    (Int, String) -> Status.Unknown {
    companion object{
        val instance = UnknownFactory()
    }

    override fun invoke(code: Int, description: String): Status.Unknown {
        return Status.Unknown(code,description)
    }
}
