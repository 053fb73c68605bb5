/*
 * Final class whose private constructor leaves it impossible to instantiate.
 */
package in.mellavo.core.core_ps_sdk;

public final class AppResources {
    private AppResources() {
    }
}
