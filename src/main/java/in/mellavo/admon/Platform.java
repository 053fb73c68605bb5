/*
 * Declares what a platform supplies: a startup hook, a coroutine dispatcher and a name.
 */
package in.mellavo.admon;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public interface Platform {
    void initialize();
    @NotNull
    CoroutineDispatcher getCoroutineDispatcher();
    @NotNull
    String getPlatformName();
}
