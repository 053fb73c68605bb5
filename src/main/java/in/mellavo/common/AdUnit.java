/*
 * Holds one ad unit's settings: sequence, name, two ad type codes, unit id and three track
 * strings. It can be parsed from a JSON string, written to a JSONObject, or turned into the
 * mediation layer's AdUnit. Parsing never throws: null or unreadable input gives an instance whose
 * ints are 0 and whose strings are null.
 */
package in.mellavo.common;

import android.util.Log;

import org.json.JSONObject;

public class AdUnit {
    private int sequence;
    private String name;
    private int mopubAdType;
    private String adUnitId;
    private String trackP;
    private String trackC;
    private String trackG;
    private int psAdType;

    /**
     * Used only by createFromJSONStr as its fallback, so every field keeps its default value.
     */
    private AdUnit() {}

    public static AdUnit createFromJSONStr(String str) {
        // A null string skips parsing and returns the empty unit directly.
        if(str == null) {
            return new AdUnit();
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Each get call throws if its key is missing or cannot be read as the requested type,
            // so one bad field discards the whole object and the catch below returns an empty
            // unit.
            int sequence = jsonObject.getInt("sequence");
            String name = jsonObject.getString("name");
            int mopubAdType = jsonObject.getInt("mopubAdType");
            int psAdType = jsonObject.getInt("psAdType");
            String adUnitId = jsonObject.getString("adUnitId");
            String trackP = jsonObject.getString("trackP");
            String trackG = jsonObject.getString("trackG");
            String trackC = jsonObject.getString("trackC");
            // trackC is not a constructor argument, so it is set separately after construction.
            AdUnit imRet = new AdUnit(sequence, name, mopubAdType, adUnitId, trackP, trackG, psAdType);
            imRet.setTrackC(trackC);
            return imRet;
        } catch (Exception e) {
            Log.e("WordBliss", "ads log: Exception when parsing json string:" + e);
            return new AdUnit();
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * A null string field is not stored, because put with a null value removes that key from the
     * object.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sequence", sequence);
            jsonObject.put("name", name);
            jsonObject.put("mopubAdType", mopubAdType);
            jsonObject.put("adUnitId", adUnitId);
            jsonObject.put("trackP", trackP);
            jsonObject.put("trackG", trackG);
            jsonObject.put("psAdType", psAdType);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * The unit as the mediation layer's AdUnit, the type AdsGameSpecific's game hooks take (null
     * gives null, null strings give ""). The mopub ad type is the mediation ad type.
     */
    public static in.mellavo.admon.model.adUnitModel.AdUnit toMediation(AdUnit au) {
        if (au == null) {
            return null;
        }
        return new in.mellavo.admon.model.adUnitModel.AdUnit(au.sequence, orEmpty(au.name), au.mopubAdType,
                orEmpty(au.adUnitId), orEmpty(au.trackP), orEmpty(au.trackG), au.psAdType, 1);
    }

    /**
     * Keeps the mediation constructor from receiving null strings.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public int getMopubAdType() {
        return mopubAdType;
    }

    public String getName() {
        return name;
    }

    public int getPsAdType() {
        return psAdType;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTrackC() {
        return trackC;
    }

    public String getTrackG() {
        return trackG;
    }

    public String getTrackP() {
        return trackP;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTrackC(String trackC) {
        this.trackC = trackC;
    }

    /**
     * Builds a fully set unit except trackC, which stays null until setTrackC is called.
     */
    public AdUnit(int sequence, String name, int mopubAdType, String adUnitId, String trackP, String trackG, int psAdType) {
        this.sequence = sequence;
        this.name = name;
        this.mopubAdType = mopubAdType;
        this.adUnitId = adUnitId;
        this.trackP = trackP;
        this.trackG = trackG;
        this.psAdType = psAdType;
    }

}
