/*
 * Picks where the Odeeo audio icon sits on screen and how big it is, from a game id, a UI variant,
 * whether the device is a tablet and, on phones, the display cutout. updateLogoPosition writes
 * position, xOffset, yOffset and size into this object's fields. setLogoPosition reads them right
 * away and pushes them to the AdUnit, so the two must run in that order on the same instance.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.odeeo.sdk.AdPosition;
import io.odeeo.sdk.AdUnit;

public class OdeeoGamePosition {
	//Logo position variables
	AdPosition.IconPosition position;
	/**
	 * These fields are overwritten on each updateLogoPosition call. Every branch assigns position,
	 * xOffset and yOffset, and size is always 70, or 90 on a tablet.
	 */
	int size;
	int xOffset;
	int yOffset;

	private void updateLogoPosition(int gameId,int variantNo){
		boolean isTablet = PSUtil.isTablet();
		double aspectRatio = 0;
		double height = PSUtil.getDeviceHeight();
		double width = PSUtil.getDeviceWidth();
		aspectRatio = height / width;
		if(gameId == 17) {
			if(variantNo==2){
				position = AdPosition.IconPosition.CenterLeft;
				if (isTablet){xOffset = 5; yOffset = 210;}
				else {
					xOffset = 2;
					yOffset = 140;
					// Height over width: 1920 by 1080 gives about 1.78, which is at most 16/9, so
					// yOffset becomes 140 - 30 = 110. About 1.85 gives 125, and 2340 by 1080
					// (about 2.17) keeps 140.
					if(aspectRatio <= (double)16/9)yOffset=yOffset-30;
					else if(aspectRatio <= (double)17/9)yOffset=yOffset-15;

				}
			}else {
				position = AdPosition.IconPosition.TopRight;
				if (isTablet){xOffset = 5; yOffset = 5;}
				else {xOffset = 0; yOffset = 0;}
			}

		}

		else if(gameId == 22){
			if(variantNo==2){
				position = AdPosition.IconPosition.BottomRight;
				int notchHeight0=0;
				xOffset = 0;
				if (isTablet){yOffset = 10;}
				else {

					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							// Cutout insets are read only on Android 10 (Q) and later. Before
							// that, with no cutout, or when a call throws (the exception is
							// logged), the notch height stays 0.
							DisplayCutout cutout = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
							DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
							if (cutout != null) {
								// The inset is in pixels, and dividing by density and rounding
								// gives dp. For example, 96 px at density 2.75 is 34.9, rounded to
								// 35.
								notchHeight0 = Math.round(cutout.getSafeInsetBottom() / dm.density);
							}
						}
					} catch (Exception exception) {
						Analytics.logException(exception);
					}
					// The floor is 15: no cutout gives max(0 + 10, 15) = 15, and a 35 dp bottom
					// inset gives 45.
					yOffset=Math.max(notchHeight0+10,15);
				}
			}else if(variantNo==3){
				position = AdPosition.IconPosition.TopCenter;
				int notchHeight2=0;
				xOffset = 0;
				if (isTablet){yOffset = 70;}
				else {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							DisplayCutout cutout = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
							DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
							if (cutout != null) {
								notchHeight2 = Math.round(cutout.getSafeInsetTop() / dm.density);
							}
						}
					} catch (Exception exception) {
						Analytics.logException(exception);
					}
					// The top inset is floored at 25: no cutout gives 25, and a 35 dp inset gives
					// 35.
					yOffset=Math.max(notchHeight2,25);
				}
			}
			else {
				position = AdPosition.IconPosition.TopRight;
				int notchHeight2=0;
				xOffset = 0;
				if (isTablet)
					{yOffset = 135;}
					else {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							DisplayCutout cutout = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
							DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
							if (cutout != null) {
								notchHeight2 = Math.round(cutout.getSafeInsetTop() / dm.density);
							}
						}
					} catch (Exception exception) {
						Analytics.logException(exception);
					}
					notchHeight2+=40;
					// No cutout gives max(40, 70) = 70, and a 35 dp top inset gives max(75, 70) =
					// 75.
					yOffset = Math.max(notchHeight2, 70);
				}
			}
		}
		else if(gameId==9 || gameId==11|| gameId==41){
			xOffset=0;
			if(variantNo==10){
				position = AdPosition.IconPosition.BottomRight;
				int notchHeight10=0;
				if (isTablet){yOffset = 45;}
				else {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							DisplayCutout cutout = PSUtil.getActivity().getWindowManager().getDefaultDisplay().getCutout();
							DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
							if (cutout != null) {
								notchHeight10 = Math.round(cutout.getSafeInsetBottom() / dm.density);
							}
						}
					} catch (Exception exception) {
						Analytics.logException(exception);
					}
					// This is the same floor as the gameId 22 bottom case plus 20, so no cutout
					// gives 35 and a 35 dp bottom inset gives 65.
					yOffset=Math.max(notchHeight10+10,15)+20;
				}
			}else if(variantNo==2){
				position = AdPosition.IconPosition.CenterLeft;
				if (isTablet){yOffset = 60;}
				else {yOffset = 15;}
			}
			else {
				position = AdPosition.IconPosition.CenterRight;
				if (isTablet){yOffset = 60;}
				else {yOffset = 15;}
			}
		}
		else if(gameId==14 || gameId==15){
			position = AdPosition.IconPosition.CenterRight;
			if (isTablet){xOffset = 0;yOffset = -60;}
			else {xOffset = 0;yOffset = -20;}
		}
		else {
			// Any other gameId, with any variant, puts the icon at the top left with no offset.
			position = AdPosition.IconPosition.TopLeft;
			xOffset = 0;
			yOffset = 0;
		}


		size=70;
		if (isTablet){size=90;}

	}

	public void setLogoPosition(AdUnit adUnit,int gameId,int uiVariant){
		// The fields are recomputed first, so a later call with another gameId or variant fully
		// replaces the earlier layout.
		updateLogoPosition(gameId,uiVariant);
		adUnit.setIconPosition(position, xOffset, yOffset);
		adUnit.setIconSize(size);
	}

}
