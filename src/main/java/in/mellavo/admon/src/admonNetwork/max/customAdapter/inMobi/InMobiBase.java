/*
 * Declares an empty abstract class that has no members or behaviour of its own.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.inMobi;

public abstract class InMobiBase {
}
