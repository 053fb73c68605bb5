/*
 * Function object turning a code and description into a Status.Installed; instance is shared.
 */
package app.update.status

class InstalledFactory:
    (Int, String) -> Status.Installed {
    companion object{
        val instance = InstalledFactory()
    }

    override fun invoke(code: Int, description: String): Status.Installed {
        return Status.Installed(code,description)
    }


}
