/*
 * Operations a cross-promo video SDK bridge provides to XpromoVideos.
 */
package in.mellavo.admon.src.xpromo;

public interface XpromoVideosListeners {

  void initPspnAd(
      String deviceId, String privacyPolicy, boolean shouldStoreTrackingDataForGaidLimitIsTrue);

  void loadPspnAd();

  void showPspnAd();
}
