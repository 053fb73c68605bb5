/*
 * Records the outcome of a custom-adapter ad load in the request data that CustomAdapterController
 * keeps for each MAX ad unit id. Both helpers fetch the pair of placement list and MaxAdUnitIdData
 * for the unit and stamp the first entry whose placement id matches. They set the unit's loaded
 * flag and then store the pair back through updateAdUnitIdToRequestDataMap. The success path also
 * sends a "load" tracking event with the measured load time. The banner and interstitial listeners
 * below call these helpers only once they have forwarded a load result to MAX.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.util.Pair;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.MaxAdUnitIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.PSPlacementIdData;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public abstract class PSCustomAdapterAdListener
{

    protected void handleAdLoadFail(final String fAdUnitId, final String PSPlacementId)
    {
        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        final Pair<List<PSPlacementIdData>, MaxAdUnitIdData> result = customAdapterController.getRequestDataForAdUnitId(fAdUnitId);

        // If the controller has no request data for this unit, or either half of the pair is null,
        // nothing is stamped and nothing is written back.
        if(result == null || result.first == null || result.second == null)
            return;

        final List<PSPlacementIdData> psPlacementIdDataList = result.first;
        final MaxAdUnitIdData maxAdUnitIdData = result.second;

        for(int i = 0; i < psPlacementIdDataList.size(); i++)
        {
            final PSPlacementIdData psPlacementIdData = psPlacementIdDataList.get(i);

            // Null entries are skipped, and the break below means only the first entry with an
            // equal placement id is updated.
            if(psPlacementIdData == null || !PSPlacementId.equals(psPlacementIdData.getPsPlacementId()))
                continue;

            psPlacementIdData.setLoadFailedAt();
            maxAdUnitIdData.setAdLoaded(false);

            psPlacementIdDataList.set(i, psPlacementIdData);
            break;
        }

        // The write-back also runs when no entry matched, storing the unchanged list and data in a
        // new Pair.
        customAdapterController.updateAdUnitIdToRequestDataMap(fAdUnitId, new Pair<>(psPlacementIdDataList, maxAdUnitIdData));
    }

    protected void handleAdLoadSuccess(final String fAdType, final int requestId, final String fAdUnitId, final String PSPlacementId, final String network, final String fNetworkPlacementId)
    {
        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        final Pair<List<PSPlacementIdData>, MaxAdUnitIdData> result = customAdapterController.getRequestDataForAdUnitId(fAdUnitId);
        // Both times stay 0 when no entry matches or the data is missing, so the reported load
        // time becomes "0.000".
        long requestAt = 0, loadedAt = 0;

        if(result != null && result.first != null && result.second != null)
        {
            final List<PSPlacementIdData> psPlacementIdDataList = result.first;
            final MaxAdUnitIdData maxAdUnitIdData = result.second;

            for(int i = 0; i < psPlacementIdDataList.size(); i++)
            {
                final PSPlacementIdData psPlacementIdData = psPlacementIdDataList.get(i);

                if(psPlacementIdData == null || !PSPlacementId.equals(psPlacementIdData.getPsPlacementId()))
                    continue;

                psPlacementIdData.setLoadedAt();
                maxAdUnitIdData.setAdLoaded(true);

                psPlacementIdDataList.set(i, psPlacementIdData);

                requestAt = psPlacementIdData.getRequestAt();
                loadedAt = psPlacementIdData.getLoadedAt();
                break;
            }

            customAdapterController.updateAdUnitIdToRequestDataMap(fAdUnitId, new Pair<>(psPlacementIdDataList, maxAdUnitIdData));
        }

        final Formatter formatter = new Formatter(Locale.US);
        // The difference is divided by 1000 and printed with three decimals; for example,
        // requestAt 1000 and loadedAt 2534 give "1.534". Locale.US keeps the separator a dot
        // whatever the device locale is.
        formatter.format("%.3f", ((double) (loadedAt - requestAt)) / 1000.0);
        String loadTime = formatter.toString();
        formatter.close();

        // The extra field joins the request id, MAX ad unit id, placement id and network placement
        // id with '@', for example "7@unitA@ps1@net9".
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", fAdType, "load", network, loadTime, "", requestId + "@" + fAdUnitId + "@" + PSPlacementId + "@" + fNetworkPlacementId);
    }
}
