/*
 * Supplies fixed sample bid-request JSON bodies and a matching set of HTTP headers, with the body
 * chosen by ad format. A caller holding a Ktor HttpRequestBuilder calls
 * testPlacementIdRequestBody. That call appends a fixed header set to the builder through
 * addTestHeaders, then returns the JSON text that getTestBidRequest picks for the format. The body
 * is only returned, not attached, so the caller still places it in the request and aims the
 * request at testPlacementIdApiUrl. All data here is compile-time constant text and the object
 * keeps no mutable state; the only thing any call changes is the builder it runs on.
 */
package com.moloco.sdk.adapter.bid

import com.moloco.sdk.publisher.AdFormatType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders

/**
 * Singleton holder for the samples. testPlacementIdRequestBody is declared inside this object,
 * which makes it a member extension: it is reachable only with BidRequestSamples as dispatch
 * receiver. Callers can get that through with(BidRequestSamples) {
 * builder.testPlacementIdRequestBody(format) } or by importing that member from the object. The
 * private samples are const, so their + concatenations are folded into single string constants at
 * compile time, and no JSON is assembled at run time.
 */
public object BidRequestSamples {

    /**
     * Banner sample: one impression holding only a banner object, with the single size 320 by 50
     * given both in format and as w and h, instl 0, rwdd 0 and a floor of 0.0001 USD. In its
     * metric list, session_depth equals the sum of the per-format depths: 12 + 97 + 4308 + 0 + 0 =
     * 4417. The same holds in the other samples, so keep that sum when editing one value. The
     * user-agent value is split over two literals with the separating space at the end of the
     * first, which yields exactly one space in the joined text.
     */
    private const val bannerBidRequest: String = "{\n" +
        "    \"app\": {\n" +
        "      \"bundle\": \"com.example.paintinggame\",\n" +
        "      \"cat\": [\n" +
        "        \"IAB9-30\"\n" +
        "      ],\n" +
        "      \"content\": {},\n" +
        "      \"ext\": {\n" +
        "        \"orientation_lock\": \"portrait\"\n" +
        "      },\n" +
        "      \"id\": \"APP_ID_1\",\n" +
        "      \"name\": \"Sample Painting\",\n" +
        "      \"publisher\": {\n" +
        "        \"ext\": {\n" +
        "          \"installed_sdk\": {\n" +
        "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
        "            \"sdk_version\": {\n" +
        "              \"major\": 11,\n" +
        "              \"micro\": 4,\n" +
        "              \"minor\": 4\n" +
        "            }\n" +
        "          }\n" +
        "        },\n" +
        "        \"id\": \"PUBLISHER_ID_1\",\n" +
        "        \"name\": \"Sample Studio\"\n" +
        "      },\n" +
        "      \"storeurl\": \"https://play.google.com/store/apps/details?id=com.example.paintinggame\",\n" +
        "      \"ver\": \"2.1.6\"\n" +
        "    },\n" +
        "    \"at\": 1,\n" +
        "    \"badv\": [\n" +
        "      \"advertiser01.example\"\n" +
        "    ],\n" +
        "    \"bcat\": [\n" +
        "      \"IAB26-4\",\n" +
        "      \"IAB26-2\",\n" +
        "      \"IAB25-6\",\n" +
        "      \"IAB25-5\",\n" +
        "      \"IAB25-4\",\n" +
        "      \"IAB25-3\",\n" +
        "      \"IAB25-1\",\n" +
        "      \"IAB25-7\",\n" +
        "      \"IAB8-18\",\n" +
        "      \"IAB26-3\",\n" +
        "      \"IAB26-1\",\n" +
        "      \"IAB8-5\",\n" +
        "      \"IAB25-2\",\n" +
        "      \"IAB11-4\"\n" +
        "    ],\n" +
        "    \"device\": {\n" +
        "      \"carrier\": \"att\",\n" +
        "      \"connectiontype\": 6,\n" +
        "      \"devicetype\": 4,\n" +
        "      \"dnt\": 0,\n" +
        "      \"ext\": {},\n" +
        "      \"geo\": {\n" +
        "        \"country\": \"USA\",\n" +
        "        \"ext\": {\n" +
        "          \"isp\": \"AT&T Wireless\",\n" +
        "          \"org\": \"AT&T Wireless\"\n" +
        "        },\n" +
        "        \"ipservice\": 3,\n" +
        "        \"lat\": 38.0000,\n" +
        "        \"lon\": -90.0000,\n" +
        "        \"long\": -90.0000,\n" +
        "        \"region\": \"mo\",\n" +
        "        \"type\": 2\n" +
        "      },\n" +
        "      \"h\": 2400,\n" +
        "      \"hwv\": \"t2q\",\n" +
        "      \"ifa\": \"00000000-0000-0000-0000-000000000001\",\n" +
        "      \"ip\": \"203.0.113.1\",\n" +
        "      \"js\": 1,\n" +
        "      \"language\": \"en\",\n" +
        "      \"lmt\": 0,\n" +
        "      \"make\": \"samsung\",\n" +
        "      \"model\": \"SM-G996U\",\n" +
        "      \"os\": \"Android\",\n" +
        "      \"osv\": \"12.0.0\",\n" +
        "      \"ppi\": 420,\n" +
        "      \"pxratio\": 2.625,\n" +
        "      \"ua\": \"Mozilla/5.0 (Linux; Android 12; SM-G996U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " +
        "Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
        "      \"w\": 1080\n" +
        "    },\n" +
        "    \"id\": \"40a072be40167e9d881c6745e7b712920987a5b8\",\n" +
        "    \"imp\": [\n" +
        "      {\n" +
        "        \"banner\": {\n" +
        "          \"api\": [\n" +
        "            3,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"battr\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            5,\n" +
        "            8,\n" +
        "            9,\n" +
        "            14,\n" +
        "            17\n" +
        "          ],\n" +
        "          \"btype\": [\n" +
        "            1,\n" +
        "            4\n" +
        "          ],\n" +
        "          \"format\": [\n" +
        "            {\n" +
        "              \"h\": 50,\n" +
        "              \"w\": 320\n" +
        "            }\n" +
        "          ],\n" +
        "          \"h\": 50,\n" +
        "          \"id\": \"1\",\n" +
        "          \"pos\": 1,\n" +
        "          \"w\": 320\n" +
        "        },\n" +
        "        \"bidfloor\": 0.0001,\n" +
        "        \"bidfloorcur\": \"USD\",\n" +
        "        \"displaymanager\": \"applovin\",\n" +
        "        \"displaymanagerver\": \"11.4.4\",\n" +
        "        \"exp\": 14400,\n" +
        "        \"ext\": {},\n" +
        "        \"id\": \"1\",\n" +
        "        \"instl\": 0,\n" +
        "        \"metric\": [\n" +
        "          {\n" +
        "            \"type\": \"session_depth_rewarded\",\n" +
        "            \"value\": 12,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_full\",\n" +
        "            \"value\": 97,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_banner\",\n" +
        "            \"value\": 4308,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_medium_rectangle\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_native\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth\",\n" +
        "            \"value\": 4417,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_duration\",\n" +
        "            \"value\": 1205,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          }\n" +
        "        ],\n" +
        "        \"rwdd\": 0,\n" +
        "        \"secure\": 1,\n" +
        "        \"tagid\": \"fef0aa4e24de7b3d:\"\n" +
        "      }\n" +
        "    ],\n" +
        "    \"regs\": {\n" +
        "      \"ext\": {\n" +
        "        \"ccpa\": 0,\n" +
        "        \"gdpr\": 0,\n" +
        "        \"us_privacy\": \"1---\"\n" +
        "      }\n" +
        "    },\n" +
        "    \"source\": {\n" +
        "      \"ext\": {\n" +
        "        \"omidpn\": \"applovin\",\n" +
        "        \"omidpv\": \"1.3.30-Applovin\",\n" +
        "        \"schain\": {\n" +
        "          \"complete\": 1,\n" +
        "          \"nodes\": [\n" +
        "            {\n" +
        "              \"asi\": \"applovin.com\",\n" +
        "              \"hp\": 1,\n" +
        "              \"rid\": \"40a072be40167e9d881c6745e7b712920987a5b8\",\n" +
        "              \"sid\": \"PUBLISHER_ID_1\"\n" +
        "            }\n" +
        "          ],\n" +
        "          \"ver\": \"1.0\"\n" +
        "        }\n" +
        "      }\n" +
        "    },\n" +
        "    \"tmax\": 1000,\n" +
        "    \"user\": {\n" +
        "      \"ext\": {\n" +
        "        \"gdpr\": 0\n" +
        "      },\n" +
        "      \"id\": \"00000000-0000-0000-0000-000000000011\"\n" +
        "    }\n" +
        "  }"

    /**
     * Interstitial sample: its one impression has instl 1 and rwdd 0 and offers both a 640 by 960
     * banner and a 320 by 480 linear video, with a floor of 0.01 USD. The video runs 5 to 60
     * seconds, skipafter is 5, and it lists four mime types. Geo adds city, dma, metro and zip
     * beyond the banner sample, and badv is much longer. As in every sample, the top-level id
     * reappears as rid of the single supply-chain node and the publisher id reappears as its sid.
     * Metrics sum again: 4 + 18 + 126 + 0 + 0 = 148.
     */
    private const val interstitialBidRequest: String = "{\n" +
        "    \"app\": {\n" +
        "      \"bundle\": \"com.example.ballgame\",\n" +
        "      \"cat\": [\n" +
        "        \"IAB9-30\"\n" +
        "      ],\n" +
        "      \"content\": {},\n" +
        "      \"ext\": {\n" +
        "        \"orientation_lock\": \"portrait\"\n" +
        "      },\n" +
        "      \"id\": \"APP_ID_2\",\n" +
        "      \"name\": \"Sample Ball Game\",\n" +
        "      \"publisher\": {\n" +
        "        \"ext\": {\n" +
        "          \"installed_sdk\": {\n" +
        "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
        "            \"sdk_version\": {\n" +
        "              \"major\": 11,\n" +
        "              \"micro\": 4,\n" +
        "              \"minor\": 4\n" +
        "            }\n" +
        "          }\n" +
        "        },\n" +
        "        \"id\": \"PUBLISHER_ID_2\",\n" +
        "        \"name\": \"Sample Publisher\"\n" +
        "      },\n" +
        "      \"storeurl\": \"https://play.google.com/store/apps/details?id=com.example.ballgame\",\n" +
        "      \"ver\": \"1.8.1\"\n" +
        "    },\n" +
        "    \"at\": 1,\n" +
        "    \"badv\": [\n" +
        "      \"facebook.com\",\n" +
        "      \"advertiser02.example\",\n" +
        "      \"advertiser03.example\",\n" +
        "      \"advertiser04.example\",\n" +
        "      \"advertiser05.example\",\n" +
        "      \"advertiser06.example\",\n" +
        "      \"advertiser07.example\",\n" +
        "      \"advertiser08.example\",\n" +
        "      \"advertiser09.example\",\n" +
        "      \"advertiser10.example\",\n" +
        "      \"applvn.com\",\n" +
        "      \"advertiser11.example\",\n" +
        "      \"advertiser12.example\",\n" +
        "      \"advertiser13.example\",\n" +
        "      \"www.advertiser14.example\",\n" +
        "      \"www.advertiser15.example\",\n" +
        "      \"advertiser16.example\",\n" +
        "      \"advertiser17.example\",\n" +
        "      \"www.advertiser18.example\",\n" +
        "      \"www.advertiser19.example\",\n" +
        "      \"advertiser20.example\",\n" +
        "      \"advertiser21.example\",\n" +
        "      \"www.advertiser21.example\",\n" +
        "      \"www.advertiser22.example\",\n" +
        "      \"www.advertiser23.example\",\n" +
        "      \"advertiser24.example\",\n" +
        "      \"www.advertiser24.example\",\n" +
        "      \"www.advertiser25.example\",\n" +
        "      \"advertiser26.example\",\n" +
        "      \"advertiser27.example\"\n" +
        "    ],\n" +
        "    \"bcat\": [\n" +
        "      \"IAB26-4\",\n" +
        "      \"IAB26-2\",\n" +
        "      \"IAB25-6\",\n" +
        "      \"IAB25-5\",\n" +
        "      \"IAB25-4\",\n" +
        "      \"IAB25-3\",\n" +
        "      \"IAB25-1\",\n" +
        "      \"IAB25-7\",\n" +
        "      \"IAB8-18\",\n" +
        "      \"IAB26-3\",\n" +
        "      \"IAB26-1\",\n" +
        "      \"IAB8-5\",\n" +
        "      \"IAB25-2\",\n" +
        "      \"IAB11-4\"\n" +
        "    ],\n" +
        "    \"device\": {\n" +
        "      \"carrier\": \"home\",\n" +
        "      \"connectiontype\": 2,\n" +
        "      \"devicetype\": 4,\n" +
        "      \"dnt\": 0,\n" +
        "      \"ext\": {},\n" +
        "      \"geo\": {\n" +
        "        \"city\": \"Sampletown\",\n" +
        "        \"country\": \"USA\",\n" +
        "        \"dma\": \"803\",\n" +
        "        \"ext\": {\n" +
        "          \"isp\": \"Indian-wells\",\n" +
        "          \"org\": \"Indian-wells\"\n" +
        "        },\n" +
        "        \"ipservice\": 3,\n" +
        "        \"lat\": 35.0000,\n" +
        "        \"lon\": -117.0000,\n" +
        "        \"long\": -117.0000,\n" +
        "        \"metro\": \"803\",\n" +
        "        \"region\": \"ca\",\n" +
        "        \"type\": 2,\n" +
        "        \"zip\": \"00000\"\n" +
        "      },\n" +
        "      \"h\": 1520,\n" +
        "      \"hwv\": \"ocean\",\n" +
        "      \"ifa\": \"00000000-0000-0000-0000-000000000002\",\n" +
        "      \"ip\": \"203.0.113.2\",\n" +
        "      \"js\": 1,\n" +
        "      \"language\": \"en\",\n" +
        "      \"lmt\": 0,\n" +
        "      \"make\": \"motorola\",\n" +
        "      \"model\": \"moto g(7) power\",\n" +
        "      \"os\": \"Android\",\n" +
        "      \"osv\": \"10.0.0\",\n" +
        "      \"ppi\": 320,\n" +
        "      \"pxratio\": 2,\n" +
        "      \"ua\": \"Mozilla/5.0 (Linux; Android 10; moto g(7) power Build/QPOS30.52-29-12; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0" +
        " Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
        "      \"w\": 720\n" +
        "    },\n" +
        "    \"id\": \"9c1c929c2dd7c09455cdab98072eef78f12f4fcf\",\n" +
        "    \"imp\": [\n" +
        "      {\n" +
        "        \"banner\": {\n" +
        "          \"api\": [\n" +
        "            3,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"battr\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            5,\n" +
        "            8,\n" +
        "            9,\n" +
        "            14,\n" +
        "            17\n" +
        "          ],\n" +
        "          \"btype\": [\n" +
        "            1,\n" +
        "            4\n" +
        "          ],\n" +
        "          \"format\": [\n" +
        "            {\n" +
        "              \"h\": 960,\n" +
        "              \"w\": 640\n" +
        "            }\n" +
        "          ],\n" +
        "          \"h\": 960,\n" +
        "          \"id\": \"1\",\n" +
        "          \"pos\": 7,\n" +
        "          \"w\": 640\n" +
        "        },\n" +
        "        \"bidfloor\": 0.01,\n" +
        "        \"bidfloorcur\": \"USD\",\n" +
        "        \"displaymanager\": \"applovin\",\n" +
        "        \"displaymanagerver\": \"11.4.4\",\n" +
        "        \"exp\": 14400,\n" +
        "        \"ext\": {},\n" +
        "        \"id\": \"1\",\n" +
        "        \"instl\": 1,\n" +
        "        \"metric\": [\n" +
        "          {\n" +
        "            \"type\": \"session_depth_rewarded\",\n" +
        "            \"value\": 4,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_full\",\n" +
        "            \"value\": 18,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_banner\",\n" +
        "            \"value\": 126,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_medium_rectangle\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_native\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth\",\n" +
        "            \"value\": 148,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_duration\",\n" +
        "            \"value\": 133,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          }\n" +
        "        ],\n" +
        "        \"rwdd\": 0,\n" +
        "        \"secure\": 1,\n" +
        "        \"tagid\": \"9932adf82ab2d4b6:\",\n" +
        "        \"video\": {\n" +
        "          \"api\": [\n" +
        "            3,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"battr\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            5,\n" +
        "            8,\n" +
        "            9,\n" +
        "            14,\n" +
        "            17\n" +
        "          ],\n" +
        "          \"companiontype\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            3\n" +
        "          ],\n" +
        "          \"h\": 480,\n" +
        "          \"linearity\": 1,\n" +
        "          \"maxduration\": 60,\n" +
        "          \"mimes\": [\n" +
        "            \"video/mp4\",\n" +
        "            \"video/3gpp\",\n" +
        "            \"video/3gpp2\",\n" +
        "            \"video/x-m4v\"\n" +
        "          ],\n" +
        "          \"minduration\": 5,\n" +
        "          \"placement\": 5,\n" +
        "          \"playbackmethod\": [\n" +
        "            1\n" +
        "          ],\n" +
        "          \"pos\": 7,\n" +
        "          \"protocols\": [\n" +
        "            2,\n" +
        "            3,\n" +
        "            4,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"skipafter\": 5,\n" +
        "          \"skipmin\": 0,\n" +
        "          \"startdelay\": 0,\n" +
        "          \"w\": 320\n" +
        "        }\n" +
        "      }\n" +
        "    ],\n" +
        "    \"regs\": {\n" +
        "      \"ext\": {\n" +
        "        \"ccpa\": 1,\n" +
        "        \"gdpr\": 0,\n" +
        "        \"us_privacy\": \"1YN-\"\n" +
        "      }\n" +
        "    },\n" +
        "    \"source\": {\n" +
        "      \"ext\": {\n" +
        "        \"omidpn\": \"applovin\",\n" +
        "        \"omidpv\": \"1.3.30-Applovin\",\n" +
        "        \"schain\": {\n" +
        "          \"complete\": 1,\n" +
        "          \"nodes\": [\n" +
        "            {\n" +
        "              \"asi\": \"applovin.com\",\n" +
        "              \"hp\": 1,\n" +
        "              \"rid\": \"9c1c929c2dd7c09455cdab98072eef78f12f4fcf\",\n" +
        "              \"sid\": \"PUBLISHER_ID_2\"\n" +
        "            }\n" +
        "          ],\n" +
        "          \"ver\": \"1.0\"\n" +
        "        }\n" +
        "      }\n" +
        "    },\n" +
        "    \"tmax\": 1000,\n" +
        "    \"user\": {\n" +
        "      \"ext\": {\n" +
        "        \"gdpr\": 0\n" +
        "      },\n" +
        "      \"id\": \"00000000-0000-0000-0000-000000000012\"\n" +
        "    }\n" +
        "  }"

    /**
     * Rewarded sample: shaped like the interstitial one, with instl 1, a 320 by 480 video and a
     * 0.01 floor. Here rwdd is 1, and both the banner and the video carry an ext entry whose value
     * is rewarded. Its video is narrower: maxduration 30, protocols 2, 3 and 7 only, and an extra
     * battr entry 16. installed_sdk lists major 11, minor 5, micro 3, which reads as 11.5.3 and
     * matches displaymanagerver, just as 11.4.4 matches in the other two. Metrics sum to 0 + 2 +
     * 17 + 0 + 0 = 19.
     */
    private const val rewardedBidRequest: String = "{\n" +
        "    \"app\": {\n" +
        "      \"bundle\": \"com.example.wordgame\",\n" +
        "      \"cat\": [\n" +
        "        \"IAB9-30\"\n" +
        "      ],\n" +
        "      \"content\": {},\n" +
        "      \"ext\": {\n" +
        "        \"orientation_lock\": \"portrait\"\n" +
        "      },\n" +
        "      \"id\": \"APP_ID_3\",\n" +
        "      \"name\": \"Sample Word Game\",\n" +
        "      \"publisher\": {\n" +
        "        \"ext\": {\n" +
        "          \"installed_sdk\": {\n" +
        "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
        "            \"sdk_version\": {\n" +
        "              \"major\": 11,\n" +
        "              \"micro\": 3,\n" +
        "              \"minor\": 5\n" +
        "            }\n" +
        "          }\n" +
        "        },\n" +
        "        \"id\": \"PUBLISHER_ID_3\",\n" +
        "        \"name\": \"Sample Games\"\n" +
        "      },\n" +
        "      \"storeurl\": \"https://play.google.com/store/apps/details?id=com.example.wordgame\",\n" +
        "      \"ver\": \"3.8.7\"\n" +
        "    },\n" +
        "    \"at\": 1,\n" +
        "    \"badv\": [\n" +
        "      \"advertiser28.example\",\n" +
        "      \"advertiser29.example\",\n" +
        "      \"advertiser30.example\",\n" +
        "      \"advertiser31.example\",\n" +
        "      \"advertiser32.example\",\n" +
        "      \"advertiser03.example\",\n" +
        "      \"advertiser09.example\",\n" +
        "      \"advertiser02.example\",\n" +
        "      \"advertiser05.example\",\n" +
        "      \"advertiser33.example\",\n" +
        "      \"advertiser34.example\",\n" +
        "      \"advertiser35.example\",\n" +
        "      \"advertiser36.example\",\n" +
        "      \"in.advertiser37.example\",\n" +
        "      \"advertiser38.example\",\n" +
        "      \"advertiser39.example\",\n" +
        "      \"advertiser40.example\",\n" +
        "      \"advertiser06.example\",\n" +
        "      \"advertiser41.example\",\n" +
        "      \"advertiser42.example\",\n" +
        "      \"advertiser43.example\",\n" +
        "      \"advertiser44.example\",\n" +
        "      \"advertiser45.example\",\n" +
        "      \"advertiser08.example\",\n" +
        "      \"advertiser46.example\",\n" +
        "      \"advertiser47.example\",\n" +
        "      \"advertiser48.example\",\n" +
        "      \"advertiser49.example\",\n" +
        "      \"https://advertiser50.example/?_locale=en\",\n" +
        "      \"https://advertiser51.example/\"\n" +
        "    ],\n" +
        "    \"bcat\": [\n" +
        "      \"IAB26-4\",\n" +
        "      \"IAB26-2\",\n" +
        "      \"IAB25-6\",\n" +
        "      \"IAB25-5\",\n" +
        "      \"IAB25-4\",\n" +
        "      \"IAB25-3\",\n" +
        "      \"IAB25-1\",\n" +
        "      \"IAB25-7\",\n" +
        "      \"IAB8-18\",\n" +
        "      \"IAB26-3\",\n" +
        "      \"IAB26-1\",\n" +
        "      \"IAB8-5\",\n" +
        "      \"IAB25-2\",\n" +
        "      \"IAB11-4\"\n" +
        "    ],\n" +
        "    \"device\": {\n" +
        "      \"carrier\": \"tmobile\",\n" +
        "      \"connectiontype\": 2,\n" +
        "      \"devicetype\": 4,\n" +
        "      \"dnt\": 0,\n" +
        "      \"ext\": {},\n" +
        "      \"geo\": {\n" +
        "        \"city\": \"Sampleville\",\n" +
        "        \"country\": \"USA\",\n" +
        "        \"dma\": \"641\",\n" +
        "        \"ext\": {\n" +
        "          \"isp\": \"T-Mobile USA\",\n" +
        "          \"org\": \"T-Mobile USA\"\n" +
        "        },\n" +
        "        \"ipservice\": 3,\n" +
        "        \"lat\": 29.0000,\n" +
        "        \"lon\": -98.0000,\n" +
        "        \"long\": -98.0000,\n" +
        "        \"metro\": \"641\",\n" +
        "        \"region\": \"tx\",\n" +
        "        \"type\": 2,\n" +
        "        \"zip\": \"00000\"\n" +
        "      },\n" +
        "      \"h\": 1755,\n" +
        "      \"hwv\": \"r9q\",\n" +
        "      \"ifa\": \"00000000-0000-0000-0000-000000000003\",\n" +
        "      \"ip\": \"203.0.113.3\",\n" +
        "      \"js\": 1,\n" +
        "      \"language\": \"en\",\n" +
        "      \"lmt\": 0,\n" +
        "      \"make\": \"samsung\",\n" +
        "      \"model\": \"SM-G990U\",\n" +
        "      \"os\": \"Android\",\n" +
        "      \"osv\": \"12.0.0\",\n" +
        "      \"ppi\": 360,\n" +
        "      \"pxratio\": 2.25,\n" +
        "      \"ua\": \"Mozilla/5.0 (Linux; Android 12; SM-G990U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0" +
        " Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
        "      \"w\": 810\n" +
        "    },\n" +
        "    \"id\": \"f85b46182602d7772eaaf742b49ec6e9af29aa3d\",\n" +
        "    \"imp\": [\n" +
        "      {\n" +
        "        \"banner\": {\n" +
        "          \"api\": [\n" +
        "            3,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"battr\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            5,\n" +
        "            8,\n" +
        "            9,\n" +
        "            14,\n" +
        "            17\n" +
        "          ],\n" +
        "          \"btype\": [\n" +
        "            1,\n" +
        "            4\n" +
        "          ],\n" +
        "          \"ext\": {\n" +
        "            \"bannertype\": \"rewarded\"\n" +
        "          },\n" +
        "          \"format\": [\n" +
        "            {\n" +
        "              \"h\": 480,\n" +
        "              \"w\": 320\n" +
        "            }\n" +
        "          ],\n" +
        "          \"h\": 480,\n" +
        "          \"id\": \"1\",\n" +
        "          \"pos\": 7,\n" +
        "          \"w\": 320\n" +
        "        },\n" +
        "        \"bidfloor\": 0.01,\n" +
        "        \"bidfloorcur\": \"USD\",\n" +
        "        \"displaymanager\": \"applovin\",\n" +
        "        \"displaymanagerver\": \"11.5.3\",\n" +
        "        \"exp\": 14400,\n" +
        "        \"ext\": {},\n" +
        "        \"id\": \"1\",\n" +
        "        \"instl\": 1,\n" +
        "        \"metric\": [\n" +
        "          {\n" +
        "            \"type\": \"session_depth_rewarded\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_full\",\n" +
        "            \"value\": 2,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_banner\",\n" +
        "            \"value\": 17,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_medium_rectangle\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth_native\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_depth\",\n" +
        "            \"value\": 19,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          },\n" +
        "          {\n" +
        "            \"type\": \"session_duration\",\n" +
        "            \"value\": 0,\n" +
        "            \"vendor\": \"EXCHANGE\"\n" +
        "          }\n" +
        "        ],\n" +
        "        \"rwdd\": 1,\n" +
        "        \"secure\": 1,\n" +
        "        \"tagid\": \"56398b200faa52f1:\",\n" +
        "        \"video\": {\n" +
        "          \"api\": [\n" +
        "            3,\n" +
        "            5,\n" +
        "            6,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"battr\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            5,\n" +
        "            8,\n" +
        "            9,\n" +
        "            14,\n" +
        "            17,\n" +
        "            16\n" +
        "          ],\n" +
        "          \"companiontype\": [\n" +
        "            1,\n" +
        "            2,\n" +
        "            3\n" +
        "          ],\n" +
        "          \"ext\": {\n" +
        "            \"videotype\": \"rewarded\"\n" +
        "          },\n" +
        "          \"h\": 480,\n" +
        "          \"linearity\": 1,\n" +
        "          \"maxduration\": 30,\n" +
        "          \"mimes\": [\n" +
        "            \"video/mp4\",\n" +
        "            \"video/3gpp\",\n" +
        "            \"video/3gpp2\",\n" +
        "            \"video/x-m4v\"\n" +
        "          ],\n" +
        "          \"minduration\": 5,\n" +
        "          \"placement\": 5,\n" +
        "          \"playbackmethod\": [\n" +
        "            1\n" +
        "          ],\n" +
        "          \"pos\": 7,\n" +
        "          \"protocols\": [\n" +
        "            2,\n" +
        "            3,\n" +
        "            7\n" +
        "          ],\n" +
        "          \"skipafter\": 5,\n" +
        "          \"skipmin\": 0,\n" +
        "          \"startdelay\": 0,\n" +
        "          \"w\": 320\n" +
        "        }\n" +
        "      }\n" +
        "    ],\n" +
        "    \"regs\": {\n" +
        "      \"ext\": {\n" +
        "        \"ccpa\": 0,\n" +
        "        \"gdpr\": 0,\n" +
        "        \"us_privacy\": \"1---\"\n" +
        "      }\n" +
        "    },\n" +
        "    \"source\": {\n" +
        "      \"ext\": {\n" +
        "        \"omidpn\": \"applovin\",\n" +
        "        \"omidpv\": \"1.3.30-Applovin\",\n" +
        "        \"schain\": {\n" +
        "          \"complete\": 1,\n" +
        "          \"nodes\": [\n" +
        "            {\n" +
        "              \"asi\": \"applovin.com\",\n" +
        "              \"hp\": 1,\n" +
        "              \"rid\": \"f85b46182602d7772eaaf742b49ec6e9af29aa3d\",\n" +
        "              \"sid\": \"PUBLISHER_ID_3\"\n" +
        "            }\n" +
        "          ],\n" +
        "          \"ver\": \"1.0\"\n" +
        "        }\n" +
        "      }\n" +
        "    },\n" +
        "    \"tmax\": 1000,\n" +
        "    \"user\": {\n" +
        "      \"ext\": {\n" +
        "        \"gdpr\": 0\n" +
        "      },\n" +
        "      \"id\": \"00000000-0000-0000-0000-000000000013\"\n" +
        "    }\n" +
        "  }"

    /**
     * Public const, so the compiler inlines this text at every use site, and callers must be
     * recompiled to see a change, not just this file. The Host header appended in addTestHeaders
     * names the same host, so the two values have to change together.
     */
    const val testPlacementIdApiUrl: String = "https://bid-api.example/renreria"

    /**
     * Appends the fixed header set to this builder. Ktor's header append adds a value rather than
     * replacing one, so running this twice on one builder gives two values for each of these
     * headers. A builder that already carries, for example, a Content-Type also ends up with two
     * values for it.
     */
    private fun HttpRequestBuilder.addTestHeaders(adFormat: AdFormatType) {
        // The headers block runs against the builder's own HeadersBuilder, so every append below
        // changes the request being prepared.
        headers {
            // Host is set by hand and must name the host of testPlacementIdApiUrl, or the header
            // and the request URL will disagree.
            append("Host", "bid-api.example")
            // Fixed client identifier, separate from the device user agent written inside each
            // JSON body.
            append(HttpHeaders.UserAgent, "ktor client")
            // Asks for a JSON response, in line with the JSON request bodies this object returns.
            append(HttpHeaders.Accept, "application/json")
            // Connection: close asks the server to close the connection after replying, so each
            // request made with these headers starts on a new connection.
            append(HttpHeaders.Connection, "close")
            // Declares the body as JSON; every body getTestBidRequest can return is one of the
            // three JSON samples above.
            append(HttpHeaders.ContentType, "application/json")
            // The value is three literals joined with +, giving one line: a scheme token, then
            // userId and appIds as quoted values, then signature unquoted. The first two pieces
            // end in a comma and the next two begin with a space, so each comma is followed by
            // exactly one space.
            append(HttpHeaders.Authorization, "MOLOCO userId=\"YOUR_USER_ID\"," +
                    " appIds=\"YOUR_APP_ID\"," +
                " signature=YOUR_SIGNATURE")
        }
    }

    /**
     * Maps a format to one of the three sample bodies. The result is a non-null String that is
     * never empty, since every branch yields one of the constants above.
     */
    private fun getTestBidRequest(adFormat: AdFormatType): String {
        // The when serves as the return value and has no else branch, so it must cover every
        // AdFormatType; adding a value to that type stops this from compiling until a branch is
        // added here.
        return when (adFormat) {
            // BANNER and MREC share the banner sample, so an MREC request carries the same single
            // 320 by 50 size as a banner request.
            AdFormatType.BANNER, AdFormatType.MREC -> {
                bannerBidRequest
            }
            // INTERSTITIAL gets the sample with instl 1 that offers a banner and a video in the
            // same impression.
            AdFormatType.INTERSTITIAL -> {
                interstitialBidRequest
            }
            // REWARDED gets the sample with rwdd 1 whose banner and video ext entries are both
            // marked rewarded.
            AdFormatType.REWARDED -> {
                rewardedBidRequest
            }
        }
    }

    /**
     * Called on the request being prepared, this appends the sample headers to that builder and
     * returns the matching JSON body as a String. It sets neither the URL nor the body: the caller
     * sends the returned text, for example with setBody, to testPlacementIdApiUrl. For REWARDED,
     * the builder gains six header values (Host, User-Agent, Accept, Connection, Content-Type,
     * Authorization) and the call returns rewardedBidRequest.
     */
    fun HttpRequestBuilder.testPlacementIdRequestBody(adFormat: AdFormatType): String {
        // The receiver is changed here, so it must be the same builder later used for the actual
        // call; headers appended to any other builder never reach that request.
        this.addTestHeaders(adFormat)

        // Only the body text comes back, selected by format; for example, MREC returns the banner
        // sample.
        return getTestBidRequest(adFormat)
    }
}
