/*
 * Value types the Ignite client exchanges: application descriptors, list wrappers, response
 * classes and progress classes. Each response passes partnerMetadata up to Response except
 * AppListResponse, which starts with it null; progress classes share a taskId and an Int progress.
 */
package com.welsavel.ignite.cl.aidl.client.models

/** Base of every response: partnerMetadata is echoed from the request's metadata. */
abstract class Response(var partnerMetadata: String? = null)

data class Version(val versionName: String, val versionCode: Int)

data class Session(val token: String)

/**
 * Every field defaults to null, so an instance can carry just an id, a file URI or a package name;
 * uri simply returns initialFileUri.
 */
data class Application(
    val applicationId: String? = null,
    val initialFileUri: String? = null,
    val packageName: String? = null,
) {
    /** Metadata key under which an install-by-file request keeps its file info. */
    val uri: String? get() = initialFileUri
}

data class ApplicationListData(val applications: List<Application>)

data class ApplicationPackageListData(val packages: List<Application>)

/** One element of a batch install request: {"data": application}. */
data class ApplicationRequestData(val data: Application)

class AppListResponse(val applications: List<Application>) : Response()

/**
 * packages may contain nulls and taskId is required here, whereas AppDetailsResponse allows a null
 * taskId.
 */
class AppsPackagesResponse(val packages: List<String?>, val taskId: String, partnerMetadata: String?) :
    Response(partnerMetadata)

class AppDetailsResponse(val applications: List<Application>, val taskId: String?, partnerMetadata: String?) :
    Response(partnerMetadata)

class TaskInfoResponse(val taskId: String, val status: String?, val progress: Int?, partnerMetadata: String?) :
    Response(partnerMetadata)

class PerformActionResponse(val packageName: String?, val actionType: String?, val taskId: String?, partnerMetadata: String?) :
    Response(partnerMetadata)

class InstallationResponse(val taskId: String, val result: Application, partnerMetadata: String?) :
    Response(partnerMetadata)

data class TaskInfo(val taskId: String, val packageName: String? = null)

open class Progress(val taskId: String, val progress: Int, val partnerMetadata: String? = null)

class InstallationProgress(
    taskId: String,
    progress: Int,
    val action: String?,
    partnerMetadata: String?,
    val application: Application?,
) : Progress(taskId, progress, partnerMetadata)

/**
 * Nested form of installation progress, with value and action grouped under progress;
 * InstallationProgress holds the same action and application flat beside taskId.
 */
data class InstallationProgressData(val progress: ProgressValue, val application: Application?) {
    data class ProgressValue(val value: Int, val action: String?)
}
