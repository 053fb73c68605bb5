// Stand-in for io.odeeo.sdk.callbackData.ImpressionData (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk.callbackData;

public class ImpressionData {
}
