package `in`.mellavo.admon.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object CoroutineManager {
    /**
     * At most two coroutines from defaultScope run at the same time.
     */
    private val limitedThreadPoolContext = Dispatchers.Default.limitedParallelism(2)
    /**
     * IO_THREAD_POOL_SIZE is a const, so it is inlined here even though it is declared further
     * down.
     */
    private val limitedIOThreadPoolContext = Dispatchers.IO.limitedParallelism(IO_THREAD_POOL_SIZE)

    /**
     * Java callers see getIOScope() instead of the default getIoScope().
     */
    @get:JvmName("getIOScope")
    val ioScope = CoroutineScope(limitedIOThreadPoolContext + SupervisorJob())
    val defaultScope = CoroutineScope(limitedThreadPoolContext + SupervisorJob())

    private const val IO_THREAD_POOL_SIZE = 4
    private const val MAX_IO_THREAD_POOL_SIZE = IO_THREAD_POOL_SIZE * 2
    private const val MAX_THREAD_POOL_SIZE = 4

    private var isInitialized = true
    // For tracking current limits

    private var currentThreadPoolSize = DEFAULT_THREAD_POOL_SIZE

    // Simple configuration - use defaults for most cases
    private const val DEFAULT_THREAD_POOL_SIZE = 1
    /**
     * Launches a coroutine in the default scope for non-blocking waiting tasks.
     */
    fun launchDefault(block: suspend CoroutineScope.() -> Unit): Job {
        // After defaultScope is cancelled, this returns an already-cancelled Job and the block
        // never runs.
        return defaultScope.launch(block = block)
    }

    /**
     * Launches a coroutine in the IO scope for network and disk I/O operations.
     */
    fun launchIO(block: suspend CoroutineScope.() -> Unit): Job {
        // After ioScope is cancelled, this returns an already-cancelled Job and the block never
        // runs.
        return ioScope.launch(block = block)
    }

    /**
     * Cancels all operations in the IO dispatcher.
     */
    fun cancelIOOperations() {

        // Cancel the scope that manages all IO operations
        ioScope.cancel()
        Logger.d("AdmonCoroutineManager: All I/O operations cancelled")
    }

    /**
     * Cancels all operations in the default dispatcher.
     */
    fun cancelDefaultOperations() {

        // Cancel the scope that manages all computational operations
        defaultScope.cancel()
        Logger.d("AdmonCoroutineManager: All computational operations cancelled")
    }

    /**
     * Returns false once either scope has been cancelled or shutdown has run.
     */
    fun isActive(): Boolean = isInitialized && ioScope.isActive && defaultScope.isActive

    /**
     * Gets status information about the coroutine manager.
     */
    fun getStatus(): String {
        return "CoroutineManager Status: " +
                "Initialized=$isInitialized, " +
                "IO Scope Active=${ioScope.isActive}, " +
                "Default Scope Active=${defaultScope.isActive}"
    }

    fun shutdown() {
        try {
            // Cancel all operations in this manager's scopes
            // This ensures we don't cancel other parts of the app's/SDK coroutines
            ioScope.cancel()
            defaultScope.cancel()

            // Only shutdown clears this flag. Nothing here restores it or recreates the scopes.
            isInitialized = false
            Logger.d("AdmonCoroutineManager: All operations cancelled and manager shutdown")
        } catch (e: Exception) {
            Logger.d("AdmonCoroutineManager: Error during shutdown: ${e.message}")
        }
    }
}
