/*
 * Keeps a static map from experiment name to chosen variant, filled from bliss_experiments.json
 * through GameSpecific.loadFromLocalStorage. get() requires setContext first, creates the single
 * instance lazily and reloads the file on every call. Loading adds or overwrites entries but never
 * removes them. The static lookups read whatever has been loaded so far.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {
    private static Experiment experiment = null;
    private static Context context=null;
    private static HashMap<String,String>map = new HashMap<String, String>();
    private String chosenVariant = null;
    private String chosenExp = null;

    private Experiment(){
    }
    /**
     * Expects {"arr":[{"expName":..., "chosenVariant":...}]}. A parse error stops the loop, but
     * entries already put stay; get ignores the false result.
     */
    private boolean load(){
        try {
        	 JSONObject j = new JSONObject(GameSpecific.loadFromLocalStorage("bliss_experiments.json"));
               JSONArray j_arr = j.getJSONArray("arr");
               for(int i=0; i < j_arr.length();i++){
            	   JSONObject k = j_arr.getJSONObject(i);
            	   String exp     = k.getString("expName");
                   String variant = k.getString("chosenVariant");
                   map.put(exp,variant);
               	}
        } catch (Exception e) {
            Log.i("WordBliss","No data for Experiment yet.");
            return false;
        } 
        return true;
    }

    public static void setContext(Context con){
        context = con;
    }

    /**
     * Returns the live shared map, so changes by callers affect all lookups.
     */
    public static HashMap getExpMap(){
        return map;
    }
    
    public static Experiment get() throws Exception{
        if (context == null)
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");
        if(experiment == null)
            experiment = new Experiment();
        experiment.load();
        return experiment;
    }


    public static String getChosenVariant(String exp){
        // Unknown names, including every name before the first get(), yield "0".
        return map.containsKey(exp)?map.get(exp):"0";
    }

    public static boolean doesExpExist(String exp){
        return map.containsKey(exp);
    }
}
