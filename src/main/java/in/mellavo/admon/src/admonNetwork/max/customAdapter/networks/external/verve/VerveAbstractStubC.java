/*
 * Declares an empty abstract class that holds no fields or methods.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.verve;

public abstract class VerveAbstractStubC {}
