// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk;

public class AdPosition {
    public enum IconPosition { TopLeft, TopCenter, TopRight, CenterLeft, CenterRight, BottomRight }
}
