package app.update.status

/**
 * The feature types that the service's version() lists. ActionHost picks each feature's Status by the
 * ordinal, so the order stays.
 */
enum class SdkFeature {
    APP_DETAILS,
    CANCEL_TASK,
    TASK_INFO,
    INSTALL,
    INVENTORY,
    APP_LIST,
    PERFORM_ACTION,
    AUTHENTICATION,
    LOGGING,
}
