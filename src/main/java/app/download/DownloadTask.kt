/*
 * Describes a task that fetches a URL into a destination path, exposing the result file and an
 * optional domain URL provider.
 */
package app.download

import download.DomainUrlProvider
import rs.core.file.FilePath
import rs.core.task.Task

abstract class DownloadTask(protected var url: String, val destinationPath: String) :
    Task() {
    var resultFile: FilePath? = null
    var manual: Boolean = false
    var domainUrlProvider: DomainUrlProvider? = null
}
