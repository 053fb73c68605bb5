/*
 * Reads and writes single string and long values in private SharedPreferences files, using the
 * activity held by Mediation as the Context. When there is no activity, or when an exception
 * occurs, reads return a sentinel ("" or -1) and writes are dropped. Exceptions are also sent to
 * Analytics. Writes use apply(), so they return before the data reaches disk.
 */
package in.mellavo.admon.src.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class FileManager {

    /**
     * Returns "" when there is no activity, when the key is absent, or when reading fails. Both
     * branches below return the stored data; the validity check only chooses which message is
     * logged.
     */
    public static String getStringDataFromSharedPref(String filePath, String key) {
        try {
            Context context = Mediation.getInstance().getMActivity();
            if(context == null)
                return "";
            SharedPreferences sharedPref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
            String data = sharedPref.getString(key, "");
            if(!MediationUtil.isStringValid(data)) {
                Log.d("WordBliss", "mediation log: file: No data found in local storage for "+key); /* No I18N */
                return data;
            }

            Log.d("WordBliss", "mediation log: file: data loaded from local storage for "+key+" "+data); /* No I18N */
            return data;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: file: exception while reading "+e.getMessage());
            Analytics.logException(e);
        }

        return "";
    }

    /**
     * -1 marks a missing value, so a stored -1 cannot be told apart from an absent key, a missing
     * activity, or a failed read.
     */
    public static long getLongDataFromSharedPref(String filePath, String key) {
        try {
            Context context = Mediation.getInstance().getMActivity();
            if(context == null)
                return -1;
            SharedPreferences sharedPref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
            long data = sharedPref.getLong(key, -1);
            if (data == -1) {
                Log.d("WordBliss", "mediation log: file: No data found in local storage for "+key); /* No I18N */
                return data;
            }

            Log.d("WordBliss", "mediation log: file: data loaded from local storage for "+key+" "+data); /* No I18N */
            return data;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: file: exception while reading "+e.getMessage());
            Analytics.logException(e);
        }

        return -1;
    }

    public static void saveStringDataInSharedPref(String filePath, String key, String data) {
        try {
            Context context = Mediation.getInstance().getMActivity();
            if(context == null)
                return;
            SharedPreferences sharedPref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, data);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate read returns the new value.
            editor.apply();
            Log.d("WordBliss", "mediation log: file: data saved successfully "+filePath+" "+key+" "+data); /* No I18N */
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Writes a long with the same behavior as the string version. Storing -1 will later read back
     * as "not found" in getLongDataFromSharedPref.
     */
    public static void saveLongDataInSharedPref(String filePath, String key, long data) {
        try {
            Context context = Mediation.getInstance().getMActivity();
            if(context == null)
                return;
            SharedPreferences sharedPref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, data);
            editor.apply();
            Log.d("WordBliss", "mediation log: file: data saved successfully "+filePath+" "+key+" "+data); /* No I18N */
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
