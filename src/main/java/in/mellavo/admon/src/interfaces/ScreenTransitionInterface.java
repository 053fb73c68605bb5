/*
 * Contract for appending screen-transition unit names to a given string.
 */
package in.mellavo.admon.src.interfaces;

public interface ScreenTransitionInterface {
    String appendScreenTransitionAdUnitNames(String adUnitNames);
}
