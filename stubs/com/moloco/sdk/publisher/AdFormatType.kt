// Stand-in for the Moloco SDK's ad format type (not served): the four formats the bid samples map.
package com.moloco.sdk.publisher

enum class AdFormatType { BANNER, MREC, INTERSTITIAL, REWARDED }
