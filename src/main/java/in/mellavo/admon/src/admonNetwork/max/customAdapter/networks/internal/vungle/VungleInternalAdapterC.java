/*
 * Declares an abstract class with no fields or methods, so it carries no state.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.vungle;

public abstract class VungleInternalAdapterC {
}
