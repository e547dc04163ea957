/*
 * Holds the single app-data repository that all its callers share.
 */
package yo.lib.model.repository

import yo.lib.model.appdata.AppdataRepository

object YoRepository {
    private val appDataRepository = AppdataRepository()

    fun getAppDataRepository(): AppdataRepository = appDataRepository
}
