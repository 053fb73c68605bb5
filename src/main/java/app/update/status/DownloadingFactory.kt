/*
 * Function object turning a code and description into a Status.Downloading; one instance is
 * shared.
 */
package app.update.status

class DownloadingFactory:
    (Int, String) -> Status.Downloading {
    companion object{
        val instance = DownloadingFactory()
    }

    override fun invoke(code: Int, description: String): Status.Downloading {
        return Status.Downloading(code,description)
    }


}
