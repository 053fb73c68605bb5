/*
 * Returns a fresh AndroidPlatform from each getPlatform call, with no caching.
 */
package in.mellavo.admon;

import org.jetbrains.annotations.NotNull;

public final class Platform_androidKt {
    @NotNull
    public static final Platform getPlatform() {
        return new AndroidPlatform();
    }
}
