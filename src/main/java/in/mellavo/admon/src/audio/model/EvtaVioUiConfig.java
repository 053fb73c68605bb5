package in.mellavo.admon.src.audio.model;

/**
 * The layout ids of the audio-ad banner UI that EvtaVioMediation inflates: the banner layout, and
 * inside it the skip text, the timer text and the view group the ad is drawn in. The game fills
 * it in AdsGameSpecific.getEvtaVioUiConfig.
 */
public class EvtaVioUiConfig {
    private int evtaVioBannerUi;
    private int adSkip;
    private int adTimerRectangle;
    private int adRectangle;

    public int getEvtaVioBannerUi() {
        return evtaVioBannerUi;
    }

    public void setEvtaVioBannerUi(int evtaVioBannerUi) {
        this.evtaVioBannerUi = evtaVioBannerUi;
    }

    public int getAdSkip() {
        return adSkip;
    }

    public void setAdSkip(int adSkip) {
        this.adSkip = adSkip;
    }

    public int getAdTimerRectangle() {
        return adTimerRectangle;
    }

    public void setAdTimerRectangle(int adTimerRectangle) {
        this.adTimerRectangle = adTimerRectangle;
    }

    public int getAdRectangle() {
        return adRectangle;
    }

    public void setAdRectangle(int adRectangle) {
        this.adRectangle = adRectangle;
    }
}
