/*
 * Function object turning a code and description into a Status.Error; instance is shared.
 */
package app.update.status

class ErrorFactory:
    (Int, String) -> Status.Error {
    companion object{
        val instance = ErrorFactory()
    }

    override fun invoke(code: Int, description: String): Status.Error {
        return Status.Error(code,description)
    }


}
