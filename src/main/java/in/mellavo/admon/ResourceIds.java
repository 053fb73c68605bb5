/*
 * Empty holder class; the private constructor blocks creating instances.
 */
package in.mellavo.admon;

public final class ResourceIds {

    private ResourceIds() {}
}
