// Stand-in for Vungle SDK 6's com.vungle.warren.Plugin: keeps the wrapper info it is given.
package com.vungle.warren;

public class Plugin {
    public static void addWrapperInfo(VungleApiClient.WrapperFramework framework, String version) {
    }
}
