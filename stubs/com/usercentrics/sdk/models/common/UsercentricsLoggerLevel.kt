// Stand-in for the Usercentrics consent SDK (a consent UI service, not served): it answers from the
// options it is given, keeps the consent choices on the device, and its banner takes the choice that
// UsercentricsBanner.nextInteraction holds (the host plays the user).
package com.usercentrics.sdk.models.common

enum class UsercentricsLoggerLevel { NONE, DEBUG }
