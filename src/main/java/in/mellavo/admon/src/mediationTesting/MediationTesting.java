/*
 * Shows a four-item test dialog on the UI thread of the activity held by Mediation and sends the
 * chosen item to whichever decision maker is active. When multi-mediation is enabled, the
 * multi-mediation decision maker receives a numeric type code. Otherwise the single decision maker
 * receives a fixed placement-name list from getPlacementNames together with the same code. The
 * class is a lazily created singleton with no state of its own.
 */
package in.mellavo.admon.src.mediationTesting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import in.mellavo.admon.src.controller.Mediation;

public class MediationTesting {
    /**
     * Created on the first getInstance call and never reset, so later calls return the same
     * object.
     */
    private static MediationTesting mediationTestingObj = null;

    private MediationTesting() {
    }

    public static MediationTesting getInstance() {
        if (mediationTestingObj == null) {
            mediationTestingObj = new MediationTesting();
        }

        return mediationTestingObj;
    }

    public void showMediationTestingPopup() {

        // The dialog is built inside runOnUiThread, so this method may be called from a background
        // thread.
        Mediation.getInstance().getMActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Mediation.getInstance().getMActivity());
                builder.setTitle("Mediation Testing");
                // Order matters because onClick receives the index: 0 opens the debugger, and 1 to
                // 3 select the ad types that both branches below handle.
                CharSequence[] itemsArr = {"Show Debugger", "Show IT", "Show RV", "Show Banners"};
                builder.setItems(itemsArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichOption) {
                        // The multi path passes only codes (5 for the debugger, 1 to 3 for ads).
                        // The single path passes the placement names for the type along with the
                        // same code 1 to 3.
                        if (Mediation.getInstance().getIsMultiMediationEnabled()) {
                            switch (whichOption) {
                                case 0: {
                                    Mediation.getInstance().getMultiMediationDecisionMaker().showMediationDebugger(5);
                                    break;
                                }
                                case 1: {
                                    Mediation.getInstance().getMultiMediationDecisionMaker().showAnyAdAvailable(1);
                                    break;
                                }
                                case 2: {
                                    Mediation.getInstance().getMultiMediationDecisionMaker().showAnyAdAvailable(2);
                                    break;
                                }
                                case 3: {
                                    Mediation.getInstance().getMultiMediationDecisionMaker().showAnyAdAvailable(3);
                                    break;
                                }
                            }
                        } else {
                            switch (whichOption) {
                                case 0: {
                                    Mediation.getInstance().getDecisionMaker().showMediationDebugger();
                                    break;
                                }
                                case 1: {
                                    Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(getPlacementNames("INTERSTITIAL"), 1);
                                    break;
                                }
                                case 2: {
                                    // getPlacementNames falls through to the video list for any
                                    // type other than "INTERSTITIAL" or "BANNER", so the exact
                                    // string passed here does not change the result.
                                    Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(getPlacementNames("VIDEO_1"), 2);
                                    break;
                                }
                                case 3: {
                                    Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(getPlacementNames("BANNER"), 3);
                                    break;
                                }
                            }
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Returns a new array on each call. Matching is exact and case-sensitive, so "banner" or any
     * other unknown value yields the three VIDEO placements. A null adType throws
     * NullPointerException.
     */
    public static String[] getPlacementNames(String adType) {
        String[] placementsArr = {};
        if (adType.equals("INTERSTITIAL")) {
            placementsArr = new String[]{"INTERSTITIAL", "RV_BACKFILL", "interstitial_0", "interstitial_1", "interstitial_2", "interstitial_3"};
        } else if (adType.equals("BANNER")) {
            placementsArr = new String[]{"BANNER", "banner_0", "banner_1", "banner_2"};
        } else {
            placementsArr = new String[]{"VIDEO_1", "VIDEO_2", "VIDEO_3"};
        }

        return placementsArr;
    }
}
