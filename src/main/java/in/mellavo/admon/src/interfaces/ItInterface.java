/*
 * Contract that returns a string of caching ad unit names without taking input.
 */
package in.mellavo.admon.src.interfaces;

public interface ItInterface {
    String appendItCachingAdUnitNames();
}
