/*
 * Fills a HeaderModel when invoked: step becomes 1 and the service is stored. DownloadInfo takes
 * the version of the first Downloading status, or 0 for a null list or no match. With versions 4
 * then 7, it takes 4.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.HeaderModel
import app.update.status.Status

internal class TaskInfoMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (HeaderModel) -> Unit {
    override fun invoke(state: HeaderModel) {
        state.step = 1
        state.downloadInfo = statuses?.firstOrNull { it is Status.Downloading }?.version ?: 0
        state.service = service
    }
}
