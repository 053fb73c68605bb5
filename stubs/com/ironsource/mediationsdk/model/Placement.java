// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.model;

public class Placement {
}
