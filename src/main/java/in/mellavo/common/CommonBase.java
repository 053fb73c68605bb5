/*
 * Abstract base type in the common package, with no members or behavior.
 */
package in.mellavo.common;

public abstract class CommonBase {}
