/*
 * Static helpers for the mediation layer, with no state except the one day-length constant. They
 * turn JSON arrays into typed lists, translate between numeric ad-type codes, tracking names and
 * upper-case type names, compute local-time timestamps and midnight boundaries, test payer and
 * cohort eligibility, hash emails, and check Flutter method-call arguments. Most helpers stand
 * alone. getAdTypeNameForAdUnitId is the exception: it reads the ad unit's type from the Mediation
 * singleton's decision maker.
 */
package in.mellavo.admon.src.supplemental;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;

public class MediationUtil {

  public static final long MILLISECONDS_IN_DAY = 86_400_000L;

  /**
   * JSON numbers may arrive as Integer or Long, and casting those to Double would throw, so they
   * are widened first; for example [1, 2.5] becomes [1.0, 2.5]. A failed cast is logged, and the
   * list keeps only the elements converted before it.
   */
  public static <A> List<A> convertJSONArrayToList(JSONArray jsonArray, Class<A> type) {
    List<A> list = new ArrayList<>();
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        Object object = jsonArray.get(i);
        if (type == Double.class && object instanceof Number) {
          list.add(type.cast(((Number) object).doubleValue()));
        } else {
          list.add(type.cast(object));
        }
      }
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return list;
  }

  /**
   * If an element is not an array, getJSONArray throws, and the rows built so far are returned. A
   * bad element inside a row only cuts that row short, because the inner call catches its own
   * errors.
   */
  public static <A> List<List<A>> convertJSONArrayToListOfList(JSONArray jsonArray, Class<A> type) {
    List<List<A>> list = new ArrayList<>();
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONArray jsonArrayI = jsonArray.getJSONArray(i);
        List<A> listI = convertJSONArrayToList(jsonArrayI, type);
        list.add(listI);
      }
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return list;
  }

  /**
   * Inverse of getAdTypeTrackingNameForAdType for codes 1 to 3; any other name gives -1.
   */
  public static int getAdTypeForTrackingName(String trackingName) {
    switch (trackingName) {
      case "interstitial":
        return 1;
      case "banner":
        return 2;
      case "w2e":
        return 3;
      default:
        return -1;
    }
  }

  /**
   * Codes 1 to 4 map to type names; any other code gives an empty string.
   */
  public static String getAdTypeNameForAdUnitId(String adUnitId) {
    switch (Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitId(adUnitId).getMediationAdType()) {
      case 1:
        return "INTERSTITIAL";
      case 2:
        return "BANNER";
      case 3:
        return "REWARDED";
      case 4:
        return "APP_OPEN";
      default:
        return "";
    }
  }

  /**
   * The checks run in sequence on the possibly rewritten value, so later checks see earlier
   * results. Prefix tests ignore case, while the RK and SK tests are case-sensitive. "AMRKSK"
   * becomes "AUDIO_REWARDED", and the SK test then fails on that new value. Names that match
   * nothing are returned unchanged.
   */
  public static String getAdTypeNameForAdUnitName(String adUnitName) {
    if (adUnitName.toLowerCase(Locale.US).startsWith(("BANNER").toLowerCase(Locale.US))) {
      adUnitName = "BANNER";
    }
    if (adUnitName.toLowerCase(Locale.US).startsWith(("INTERSTITIAL").toLowerCase(Locale.US))) {
      adUnitName = "INTERSTITIAL";
    }
    if (adUnitName.toLowerCase(Locale.US).startsWith(("APP_OPEN").toLowerCase(Locale.US))) {
      adUnitName = "APP_OPEN";
    }
    if (adUnitName.toLowerCase(Locale.US).startsWith(("VIDEO").toLowerCase(Locale.US))
        || adUnitName.toLowerCase(Locale.US).startsWith(("RV_BACKFILL").toLowerCase(Locale.US))
        || adUnitName.toLowerCase(Locale.US).startsWith(("REWARDED").toLowerCase(Locale.US))) {
      adUnitName = "REWARDED";
    }
    if (adUnitName.toUpperCase(Locale.US).startsWith("OD")
        || adUnitName.toUpperCase(Locale.US).startsWith("AM")) {
      if (adUnitName.contains("RK")) {
        adUnitName = "AUDIO_REWARDED";
      }
      if (adUnitName.contains("SK")) {
        adUnitName = "odeeo";
      }
    }
    return adUnitName;
  }

  public static String getAdTypeNameForGamePlacement(int gamePlacementType) {
    switch (gamePlacementType) {
      case 1:
        return "INTERSTITIAL";
      case 2:
        return "BANNER";
      case 3:
        return "REWARDED";
      case 4:
        return "APP_OPEN";
      case 5:
        return "MID_PUZZLE_AD";
      case 6:
        return "audio_ads";
      case 7:
        return "SCREEN_TRANSITION";
      default:
        return "";
    }
  }

  /**
   * Unlike the integer mappings, an unknown name is passed through rather than turned into an
   * empty string.
   */
  public static String getAdTypeNameForTrackingName(String trackingName) {
    switch (trackingName) {
      case "interstitial":
        return "INTERSTITIAL";
      case "banner":
        return "BANNER";
      case "w2e":
        return "REWARDED";
      default:
        return trackingName;
    }
  }

  public static String getAdTypeTrackingNameForAdType(int adType) {
    switch (adType) {
      case 1:
        return "interstitial";
      case 2:
        return "banner";
      case 3:
        return "w2e";
      default:
        return "";
    }
  }

  /**
   * startsWith(x, 2) tests the characters at index 2 and 3, so "XXBN1" counts as banner; it
   * returns false rather than throwing on short strings. Checks go banner, then interstitial, then
   * rewarded. Here an RV_BACKFILL prefix counts as interstitial.
   */
  public static String getAdTypeTrackingNameForAdUnitName(String adUnitName) {
    if (isStringValid(adUnitName)) {
      if (adUnitName.toLowerCase(Locale.US).startsWith(("BANNER").toLowerCase(Locale.US))
          || adUnitName.toUpperCase(Locale.US).startsWith("BN", 2)) {
        return "banner";
      }
      if (adUnitName.toLowerCase(Locale.US).startsWith(("INTERSTITIAL").toLowerCase(Locale.US))
          || adUnitName.toLowerCase(Locale.US).startsWith(("RV_BACKFILL").toLowerCase(Locale.US))
          || adUnitName.toUpperCase(Locale.US).startsWith("IT", 2)) {
        return "interstitial";
      }
      if (adUnitName.toLowerCase(Locale.US).startsWith(("VIDEO").toLowerCase(Locale.US))
          || adUnitName.toLowerCase(Locale.US).startsWith(("REWARDED").toLowerCase(Locale.US))
          || adUnitName.toUpperCase(Locale.US).startsWith("RV", 2)) {
        return "w2e";
      }
    }
    return "";
  }

  /**
   * Signum 1 reads the bytes as an unsigned magnitude in the platform default charset, so "a"
   * (byte 97 = 2*36+25) gives "2p". Leading zero bytes vanish, and an empty string gives "0".
   */
  public static String getBase36EncodedString(String string) {
    return new BigInteger(1, string.getBytes()).toString(36);
  }

  /**
   * Expects ascending bounds and returns the highest index whose bound is at most cohort. With [0,
   * 10, 30] and cohort 15 the result is 1; below every bound, or with an empty list, it is 0.
   */
  public static int getCohortBucketIndex(List<Integer> cohortBounds, int cohort) {
    for (int i = cohortBounds.size() - 1; i >= 0; i--) {
      if (cohort >= cohortBounds.get(i)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Hour 0 to 23 in the device's default time zone.
   */
  public static int getCurrentHour() {
    return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Whole seconds, with the fraction truncated.
   */
  public static long getCurrentTimestamp() {
    return MediationUtil.getCurrentTimestampMs() / 1_000L;
  }

  public static long getCurrentTimestampMs() {
    return System.currentTimeMillis();
  }

  /**
   * The long constant makes the product long, so a large n does not overflow int. n = 1 gives
   * yesterday's local midnight, in milliseconds.
   */
  public static long getDMinusNthDayMidnightTimestamp(int n) {
    return MediationUtil.getTodayMidNightTimeStamp() - MediationUtil.MILLISECONDS_IN_DAY * n;
  }

  /**
   * Only codes 1, 2, 3 and 7 have keys; any other code gives an empty string.
   */
  public static String getIlrdTrackK(int income) {
    switch (income) {
      case 1:
        return "max_ilrd";
      case 2:
        return "odeeo_ilrd";
      case 3:
        return "postbid_ilrd";
      case 7:
        return "evtavio_ilrd";
      default:
        return "";
    }
  }

  /**
   * Truncates to 00:00:00.000 of the same day in the default time zone.
   */
  public static long getMidNightTimeStamp(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  /**
   * minPayers holds two flags, "payerFlag_nonPayerFlag". payers "1" reads the first flag and "0"
   * reads the second, so ("0_1", "0") is true; any other payers value is false.
   */
  public static boolean getPayerFlagEligibility(String minPayers, String payers) {
    if (MediationUtil.isStringValid(minPayers) && MediationUtil.isStringValid(payers)) {
      String[] minPayersList = minPayers.split("_");
      return ((payers.equals("1")) && (minPayersList[0].equals("1")))
          || ((payers.equals("0")) && (minPayersList[1].equals("1")));
    }
    return false;
  }

  /**
   * Each byte becomes two lowercase hex digits, padded with '0', giving 64 characters. Any
   * failure, including a null email, is logged and yields an empty string.
   */
  public static String getSha256HashedEncodedEmail(String email) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      byte[] hashedBytes = messageDigest.digest(email.getBytes(StandardCharsets.UTF_8));
      StringBuilder hexString = new StringBuilder();
      for (byte b : hashedBytes) {
        String hex = Integer.toHexString(0xff & b);
        if (hex.length() == 1) {
          hexString.append('0');
        }
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return "";
  }

  /**
   * Elapsed seconds rounded to three decimals, e.g. 1234 ms gives 1.234. Locale.US keeps '.' as
   * the separator so parseDouble accepts the text.
   */
  public static double getTimeDifference(long fromTimeStamp) {
    Formatter formatter = new Formatter(Locale.US);
    formatter.format("%.3f", (double) (MediationUtil.getCurrentTimestampMs() - fromTimeStamp) / 1_000);
    return Double.parseDouble(formatter.toString());
  }

  public static long getTodayMidNightTimeStamp() {
    long time = MediationUtil.getCurrentTimestampMs();
    return getMidNightTimeStamp(time);
  }

  /**
   * Also rejects the literal text "null", which a stringified null value produces.
   */
  public static boolean isAdUnitIdDataValid(String adUnitId) {
    return adUnitId != null && !(adUnitId.equals("null") || adUnitId.isEmpty());
  }

  public static boolean isStringValid(String string) {
    return string != null && !string.isEmpty();
  }

  /**
   * Same test as isAdUnitIdDataValid but without the null check, so the argument must be non-null.
   */
  public static boolean isValidAdUnitIdFromDart(String adUnitIdOriginal) {
    return !(adUnitIdOriginal.equals("null") || adUnitIdOriginal.isEmpty());
  }

  /**
   * getDouble also parses numeric strings; failures become null and are then removed, so ["1.5",
   * "x", 2] gives [1.5, 2.0]. Null is returned only when something outside that, such as a null
   * array, throws.
   */
  public static List<Double> parseJsonArrToDouble(JSONArray jsonArray) {
    try {
      List<Double> doubleList = IntStream.range(0, jsonArray.length())
              .mapToObj(i -> {
                try {
                  return jsonArray.getDouble(i);
                } catch (JSONException e) {
                  return null;
                }
              })
              .collect(Collectors.toList());
      doubleList.removeIf(Objects::isNull);
      return doubleList;
    } catch (Exception e) {
      Analytics.logException(
          new Exception("mediation log: max: customAdapter: parseJsonArrToDouble: error: " + e));
    }
    return null;
  }

  /**
   * Keeps ASCII letters only, so " ab-1c " gives "abc".
   */
  public static String sanitizeData(String malformedString) {
    return malformedString.trim().replaceAll("[^a-zA-Z]", "");
  }

  /**
   * A null input also throws NumberFormatException, so it yields defaultValue.
   */
  public static int tryParseInt(String candidateString, int defaultValue) {
    try {
      return Integer.parseInt(candidateString);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Every key must be present with a non-null value. Once one fails, the && stops further lookups;
   * an empty key array gives true.
   */
  public static boolean validateData(MethodCall call, String[] array) {
    boolean valid = true;
    for (String key : array) {
      valid = valid && call.hasArgument(key) && call.argument(key) != null;
    }
    return valid;
  }

  /**
   * Boolean form of the string overload: true picks the first flag of "X_Y", false picks the
   * second.
   */
  public static boolean getPayerFlagEligibility(String minPayers, boolean payerType) {
    if (!MediationUtil.isStringValid(minPayers)) {
      return false;
    }
    String[] minPayersList = minPayers.split("_");
    return (payerType && minPayersList[0].equals("1"))
        || (!payerType && minPayersList[1].equals("1"));
  }

  /**
   * True when cohort is at least minCohort.
   */
  public static boolean isUserCohortEligible(int minCohort, int cohort) {
    return !(cohort < minCohort);
  }
}
