/*
 * Implements Platform for Android: initialize only writes a debug log, the platform name is fixed,
 * and coroutine work is sent to the IO dispatcher held in one field.
 */
package in.mellavo.admon;

import android.util.Log;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public final class AndroidPlatform implements Platform {
    @NotNull
    private final CoroutineDispatcher dispatcher = Dispatchers.getIO();

    @Override
    public void initialize() {
        Log.d("Admon", "Initialize Android");
    }

    @Override
    @NotNull
    public CoroutineDispatcher getCoroutineDispatcher() {
        return dispatcher;
    }

    /**
     * Returns the same instance as getCoroutineDispatcher; both read the one field.
     */
    @NotNull
    public final CoroutineDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    @NotNull
    public String getPlatformName() {
        return "Android";
    }
}
