/*
 * Declares an empty abstract class with no members or methods.
 */
package in.mellavo.admon.src.offerwall.offerwallNetworks.tapjoy;

public abstract class TapjoyOfferwallBase {
}
