/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package in.mellavo.admon.audio.odeeo;


public abstract class OdeeoBase  {

}
