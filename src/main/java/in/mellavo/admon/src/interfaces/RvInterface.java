/*
 * Contract for appending cached unit names to a given string.
 */
package in.mellavo.admon.src.interfaces;

public interface RvInterface {
    String appendRvCachingAdUnitNames(String adUnitNames);
}
