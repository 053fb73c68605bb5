// Stand-in for Vungle SDK 6's com.vungle.warren.VungleApiClient (only its WrapperFramework enum).
package com.vungle.warren;

public class VungleApiClient {
    public enum WrapperFramework { vunglehbs }
}
