/*
 * Declares an empty abstract class that has no members and cannot be instantiated.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost;

public abstract class ChartboostCacheBase {
}
