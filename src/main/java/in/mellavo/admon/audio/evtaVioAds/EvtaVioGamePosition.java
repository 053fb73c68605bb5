/*
 * Holds four integer positions in static fields, read and written through getters and setters on
 * the INSTANCE singleton. Every caller shares one set of values, and each value is zero until its
 * setter runs.
 */
package in.mellavo.admon.audio.evtaVioAds;

import org.jetbrains.annotations.NotNull;

public final class EvtaVioGamePosition {

   private static int evtaVioBannerUi;
   private static int adSkip;
   private static int adRectangle;
   private static int adTimerRectangle;

   @NotNull
   public static final EvtaVioGamePosition INSTANCE = new EvtaVioGamePosition();

   private EvtaVioGamePosition() {}


   public final int getEvtaVioBannerUi() {
      return evtaVioBannerUi;
   }



   public final int getAdSkip() {
      return adSkip;
   }

   public final int getAdRectangle() {
      return adRectangle;
   }

   public final int getAdTimerRectangle() {
      return adTimerRectangle;
   }


   /**
    * Each setter overwrites the stored value with no range check, so any int, including a negative
    * one, is kept as given.
    */
   public final void setEvtaVioBannerUi(int gamePositionX) {
      evtaVioBannerUi = gamePositionX;

   }

   public final void setAdSkip(int gamePositionX) {
      adSkip = gamePositionX;

   }

   public final void setAdRectangle(int gamePositionX) {
      adRectangle = gamePositionX;

   }

   public final void setAdTimerRectangle(int gamePositionX) {
      adTimerRectangle = gamePositionX;

   }




}
