package `in`.mellavo.admon.adSources.admob

/** Told once a mediation SDK has finished initialising. */
interface MediationInitCallback {
    fun onInitialized()
}
