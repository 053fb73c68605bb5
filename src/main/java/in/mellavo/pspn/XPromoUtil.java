/*
 * Static helpers that let a game work with sibling apps and the device. It checks which packages
 * are installed, reads phone contacts into per-contact maps, and saves contact photos. Background
 * tasks store this app's shared game data through DBHelper, or read other apps' content providers
 * and keep the newest valid row. It also validates ids, opens SMS or WhatsApp share intents, and
 * reports Adjust attribution. Methods that touch the static context or activity need setActivity
 * or setContext called first; until then those fields are null and the calls fail.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import in.mellavo.PSPNGameSpecific;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class XPromoUtil {
    /**
     * Keys of the inner map FetchContacts builds for each contact; every value stored under them
     * is a String.
     */
    private static final String NAME = "NAME";
    private static final String STARRED = "STARRED";
    private static final String TYPE = "TYPE";
    private static final String NUMBER = "NUMBER";

    /**
     * Only openSmsWithContact reads this, and it returns false while the field is still null.
     */
    private static Activity activity ;
    private static Context context ;

    public static void setContext(Context ctx) {
        context = ctx ;
    }

    static Context getContext() {
        return  context ;
    }

    /**
     * Returns true as soon as one package in the caret-separated list resolves. For "a.b^c.d", a
     * lookup of a.b that throws is caught, then c.d resolves and the loop breaks with true. The
     * outer catch turns a null argument or unset context into false.
     */
    public static boolean areAnyOfTheAppsInstalled(String packageStr) {
        try {
            // The -1 limit keeps trailing empty entries, so "a^" yields "a" and "", and the empty
            // name simply fails its lookup.
            List<String> packages = Arrays.asList(packageStr.split("\\^",-1));
            PackageManager pm = context.getPackageManager();
            boolean isInstalled = false ;
            for(String packagePath : packages) {
                try {
                pm.getApplicationInfo(packagePath, 0);
                isInstalled = true;
                break;
                } catch (Exception e) {
                    isInstalled = false ;
                }
            }

            return isInstalled ;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Setting the context as well lets every context-based helper work after this one call.
     */
    public static void setActivity(Activity a) {
        activity = a ;
        setContext(a);
    }

    public static boolean CheckForContactsPermission() {
        return false ;
    }

    public static String RequestForContactsPermission() {
        return "" ;
    }

    /**
     * Passes whatever RequestForContactsPermission returns as the payload of the JS callback.
     */
    public static void showContactBook() {
        PSPNGameSpecific.sendJSCallBack("contactBookObj.showContactBook",RequestForContactsPermission());
    }

    /**
     * Returns a map from contact id to an inner map of NAME, STARRED, TYPE and NUMBER, holding one
     * number per contact. A mobile number is preferred over any other type. Runs a content query,
     * so it needs the contacts permission and a set context.
     */
    public static HashMap FetchContacts() {

        String countryZipCode = "+" + GetCountryZipCode();
        StringBuilder contactsJsonObjInString = new StringBuilder("");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.STARRED
                },
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?", new String[]{"1"},
                null);

        HashMap contactList = new HashMap();
        String id, number, name, starred;
        int type;
        if (cursor != null) {
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Names containing the "::" or ";;" separators are dropped because those strings
                // delimit fields and records in the string built below.
                if (name != null && !name.contains("::") && !name.contains(";;")) {
                    if (name.equals("")) {
                        name = "#";
                    }
                    starred = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // stripSeparators removes non-dialable characters such as spaces, dashes and
                    // parentheses before the number is compared or prefixed.
                    number = PhoneNumberUtils.stripSeparators(number);

                    if (!(number == null || number.equals(""))) {
                        // Example: with dial code "91", the number "09876543210" loses its leading
                        // zero and becomes "+919876543210". A number that already contains '+' is
                        // kept as it is.
                        if (!number.contains("+") && !countryZipCode.equals("+")) {
                            if (number.startsWith("0")) {
                                number = number.substring(1);
                            }
                            number = countryZipCode + number;
                        }

                        // check mobile number type
                        type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));


                        // The first row seen for a contact id creates its entry. Later rows for
                        // the same id are handled in the else branch.
                        if (!contactList.containsKey(id)) {
                            contactList.put(id, new HashMap());
                            ((HashMap) contactList.get(id)).put(NAME, name);
                            ((HashMap) contactList.get(id)).put(STARRED, starred);
                            ((HashMap) contactList.get(id)).put(TYPE, String.valueOf(type));
                            ((HashMap) contactList.get(id)).put(NUMBER, number);
                        } else {
                            // TYPE is stored as a String, so it is compared in string form. A
                            // later row replaces the number only when the stored type is not
                            // mobile and the new row is mobile.
                            if(!((String) ((HashMap) contactList.get(id)).get(TYPE)).equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) && type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                ((HashMap) contactList.get(id)).put(TYPE, String.valueOf(type));
                                ((HashMap) contactList.get(id)).put(NUMBER, number);
                            }
                        }
                    }
                }
            }
            // Closed only after the whole loop has run; nothing in the loop returns early.
            cursor.close();
        }

        HashMap finalHashMap = new HashMap();

        // Joins each contact as NUMBER::NAME::STARRED, with ";;" between contacts, for example
        // "+15551::Ann::0;;+15552::Bob::1". The method returns the map, not this string.
        Set set = contactList.entrySet();// Get a set of the entries
        Iterator iterator = set.iterator();
        HashMap contactHashMap;
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
            contactHashMap = (HashMap) me.getValue();
            String contactId = (String) me.getKey();
            if (!contactsJsonObjInString.toString().equals("")) {
                contactsJsonObjInString.append(";;");
            }
            contactsJsonObjInString.append((String) contactHashMap.get("NUMBER"));
            contactsJsonObjInString.append("::");
            contactsJsonObjInString.append((String) contactHashMap.get("NAME"));
            contactsJsonObjInString.append("::");
            contactsJsonObjInString.append((String) contactHashMap.get("STARRED"));
        }

        return contactList;
    }

    /**
     * Takes the map from FetchContacts and queries each contact's photo subdirectory off the main
     * thread. Any photo found is saved as "<NUMBER>.png" through PSPNGameSpecific.saveFileAs. Keys
     * must be numeric ids, or parseLong throws and ends the task.
     */
    private static class FetchContactPhotosTask extends AsyncTask<HashMap, Void, Void> {
        @Override
        protected Void doInBackground(HashMap... params) {
            HashMap contactsListHashMap = params[0];
            HashMap contactHashMap;
            String contactId;
            byte[] photo;

            HashMap finalHashMap = new HashMap();

            Set set = contactsListHashMap.entrySet();// Get a set of the entries
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
                Map.Entry me = (Map.Entry)iterator.next();
                contactId = (String) me.getKey();
                contactHashMap = (HashMap) me.getValue();

                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                Cursor c = context.getContentResolver().query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null,
                        null, null);

                // A null cursor means the photo query gave no result, so that contact is skipped.
                if (c == null) continue;


                try {
                    // Only the first row's blob is used.
                    if (c.moveToFirst()) {
                        photo = c.getBlob(0);
                        String filename = (String) contactHashMap.get(NUMBER) + ".png";
                        Log.d("WordBliss", "in photo function 3 contactId:" + filename);
                        PSPNGameSpecific.saveFileAs(filename, photo);
                    }

                } finally {
                    // The finally block closes the cursor even if saving the file throws.
                    c.close();
                }
            }
            String stringData = "";
            if(finalHashMap.size() > 0) {
                stringData = new JSONObject(finalHashMap).toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Each entry of R.array.CountryCodes is read as "code,ISO". It looks up the SIM country first
     * and falls back to the locale's country. The code from the first entry whose ISO matches is
     * returned. Example: entry "91,IN" and SIM ISO "in", uppercased to "IN", returns "91"; with no
     * match it returns the initial empty value.
     */
    public static String GetCountryZipCode(){
        String CountryID = "";
        String CountryZipCode = "";

        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID= manager.getSimCountryIso().toUpperCase();
        // A SIM country that is not two letters long, such as one read with no SIM present, is
        // replaced by the default locale's country.
        if(CountryID == null || CountryID.length() != 2) {
            CountryID = Locale.getDefault().getCountry();
        }

        for(int i=0;i<rl.length;i++){
            // An entry without a comma makes g[1] throw ArrayIndexOutOfBoundsException, so every
            // entry needs at least one comma.
            String[] g = rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * Counts non-overlapping matches of p in the input. The list exists only to take its size.
     */
    static int getListOfMatches(String phoneNumber, Pattern p) {
        List<String> matches = new ArrayList<String>();
        Matcher m = p.matcher(phoneNumber);
        while (m.find())
            matches.add(m.group());

        return matches.size();
    }

    /**
     * shareData holds records separated by "_", each with ":"-separated fields. Field 0 is a game
     * id and field 6 is the id to validate. The first record whose field 0 equals gameId decides
     * the result. A record with fewer than 7 fields, or no matching record at all, gives false.
     */
    public static boolean isValidGameForCrossGameProgress(String shareData, Integer gameId) {
        String[] sharedDataArr = shareData.split("_", -1);
        for(int i = 0; i < sharedDataArr.length; i++) {
            String gameProgressArr[] = sharedDataArr[i].split(":", -1) ;
            String gameId1 = gameProgressArr[0] ;
            if(gameId1.equals(gameId.toString())) {
                // game Id match
                if(gameProgressArr.length < 7) {
                    return false ;
                }
                String userId = gameProgressArr[6] ;
                return isValidXpromoId(userId) ;
            }
        }
        return false ;
    }

    /**
     * Accepts the id if it has either accepted shape: advertiser-style first, then the
     * 32-character form.
     */
    static boolean isValidXpromoId(String XpromoId) {
        boolean isValid ;
        isValid = isValidAdvertiserId(XpromoId) ;
        if(!isValid) {
            isValid = isValidAdjustID(XpromoId) ;
        }
        return isValid ;
    }



    /**
     * Requires the exact UUID built from two zero longs to be absent, a length of 36, 4 hyphens
     * and 32 ASCII alphanumerics. Since 4 + 32 = 36, no other character can appear. Only the
     * counts are checked.
     */
    static boolean isValidAdvertiserId(String advertiserId) {
        boolean isValid = true ;
        boolean isLenOk = false ;
        String zeroUuid = new UUID(0,0).toString() ;
        Pattern hyphen = Pattern.compile("-");
        Pattern alphaNum = Pattern.compile("[a-zA-Z0-9]");
        if(advertiserId.equals(zeroUuid)) {
            isValid = false ;
            return  isValid ;
        }
        if(advertiserId.length() == 36) {
            isLenOk = true ;
        }
        if(!isLenOk) {
            isValid = false ;
            return isValid ;
        }

        int count = getListOfMatches(advertiserId, hyphen) ;
        if(count != 4) {
            isValid = false ;
            return isValid ;
        }

        count = getListOfMatches(advertiserId, alphaNum) ;
        if(count != 32) {
            return false ;
        }
        return isValid ;
    }


    /**
     * Valid only when the string is exactly 32 characters and all 32 are ASCII letters or digits.
     * The parameter holds the id being checked.
     */
    static boolean isValidAdjustID(String phoneNumber) {
        boolean isValid = true ;
        Pattern p = Pattern.compile("[a-zA-Z0-9]");
        int count = phoneNumber.length() ;
        if(count != 32){
            isValid = false ;
            return  isValid ;
        }
        count = getListOfMatches(phoneNumber, p) ;
        if(count != 32){
            isValid = false ;
        }
        return isValid ;
    }

    /**
     * Opens the SMS app with the recipient and body passed as extras. If startActivity throws, for
     * example when no app handles "sms:", the user sees a message and the method returns false.
     */
    public static boolean openSmsWithContact(String smsString, String phone) {
        if(activity == null) {
            return false;
        }
        PSPNGameSpecific.setContext(activity);
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("address", phone);
            sendIntent.putExtra("sms_body", smsString);
            activity.startActivity(sendIntent);
            return true;
        } catch(Exception e) {
            PSPNGameSpecific.showMessage("Unable to complete action. Please try again in some time.");
            return false;
        }
    }

    /**
     * Only the text is URL-encoded; the phone is appended as given. The intent is pinned to the
     * WhatsApp package and started only if it resolves, so without the app nothing happens.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    private static void openWhatsAppWithPhone(String text, String phone) {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        String url = "";
        try {
            url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(text, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch(Exception e) {
            e.printStackTrace();
            PSPNGameSpecific.logException(e);
        }
    }

    private static class FetchSharedData extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... str) {
            String allGamesData = "";
            int game_id = 0;

            String packageNames;
            String xpromoGameIds;



            int[] gameIds = XPromoConstants.PSGAMEIDS;
            packageNames = str[0];
            xpromoGameIds = str[1];

            String[] gamePackageNames = XPromoConstants.PSGamesPackageIds;
            if (!packageNames.equals("") && !xpromoGameIds.equals("")) {
                String[] xpromoIds = xpromoGameIds.split(",", -1);
                String[] packagenames = packageNames.split(",", -1);
                if (xpromoIds.length > 0) {
                    if (xpromoIds.length == packagenames.length) {
                        gameIds = new int[xpromoIds.length];
                        gamePackageNames = packagenames;
                        for (int i = 0; i < xpromoIds.length; i++) {
                            // Each id must be an integer string; parseInt throws otherwise.
                            gameIds[i] = Integer.parseInt(xpromoIds[i]);
                        }
                    }
                }
            }



            String crossGameProgress = "" ;
            long lastUpdate = 0;
            for (int i = 0; i < gameIds.length; i++) {
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://" + gamePackageNames[i] + ".PROVIDER");
                    String[] selectArgs = new String[]{Integer.toString(gameIds[i])};
                    ContentResolver contentResolver = context.getContentResolver();
                    try {
                        cursor = contentResolver.query(uri, null, null, selectArgs, null);
                    } catch (Exception e) {
                        Log.d("this is sql content ", e.toString() + " " + gameIds[i]);
                    }

                    if (cursor == null) {
                        continue;
                    }

                    while (cursor.moveToNext()) {

                        int allGamesDataIdx = cursor.getColumnIndex("allGamesData");
                        int lastUpdateIdx = cursor.getColumnIndex("lastUpdate");
                        int crossGameProgressIdx = cursor.getColumnIndex("crossGameProgress") ;
                        // Rows from providers lacking any of the three columns are ignored.
                        if (allGamesDataIdx != -1 && lastUpdateIdx != -1 && crossGameProgressIdx != -1) {

                            String rowAllGamesData = cursor.getString(allGamesDataIdx);
                            long rowLastUpdate = cursor.getLong(lastUpdateIdx);

                            // A row is skipped unless its allGamesData holds a record for this
                            // same game id with a valid id in field 6.
                            if(!isValidGameForCrossGameProgress(rowAllGamesData, gameIds[i])) {
                                // this is not valid data for this game
                                continue ;
                            }

                            // If reading the progress column throws, the row still counts, with
                            // empty progress.
                            String currGameCrossGameProgress = "" ;
                            try {
                                currGameCrossGameProgress = cursor.getString(crossGameProgressIdx) ;
                            } catch (Exception e) {
                                PSPNGameSpecific.logException(e);
                            }

                            if (rowLastUpdate > lastUpdate) {
                                allGamesData = rowAllGamesData;
                                lastUpdate = rowLastUpdate;
                                game_id = gameIds[i];
                                crossGameProgress = currGameCrossGameProgress ;
                            }
                        }
                    }

                    // Closed here on the normal path; the catch below closes it when an exception
                    // escapes.
                    cursor.close();
                } catch (Exception e) {
                    Log.d("Not data shared", e.toString() + " " + gameIds[i]);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // If no row was chosen, the object carries empty strings and zeros.
            JSONObject gameParamsObj = new JSONObject();

            try {

                gameParamsObj.put("allGamesData", allGamesData);
                gameParamsObj.put("crossGameProgress", crossGameProgress);
                gameParamsObj.put("game_id", game_id);
                gameParamsObj.put("last_update", lastUpdate);
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
                Log.i("WordBliss", "Exception while updating data sharing obj");
            }

            // JS receives the flat object. Flutter receives it again as a JSON string nested under
            // "params", beside the routing keys.
            PSPNGameSpecific.sendJSCallBack("questsObj.executingFunctionsAfterGettingSharedData", gameParamsObj.toString());


            JSONObject params = new JSONObject();
            try {
                params.put("route", "pspn");
                params.put("action", "processSharedData");
                params.put("controller", "quests");
                params.put("params", gameParamsObj.toString());
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
                Log.i("WordBliss", "Exception while adding flutter parameters to data sharing obj");
            }
            PSPNGameSpecific.sendDataToFlutterModule(params.toString(),false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Saving runs on an AsyncTask, so callers return before the database write.
     */
    public static void shareDataBetweenGames(String allGamesData, String userMobile) {
        new SaveSharedData().execute(new String[]{allGamesData, userMobile});
    }

    public static void gettingSharedData(String packageNames, String allXpromoIds) {
        new FetchSharedData().execute(new String[]{packageNames, allXpromoIds});
    }

    /**
     * Stores the shared data with the current server time and the user's mobile through
     * DBHelper.insertContact. Any failure is only logged.
     */
    private static class SaveSharedData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... str) {
            String allGamesData, userMobile = "";
            try {
                allGamesData = str[0];
                userMobile = str[1];
                DBHelper dbClass = new DBHelper(getContext());
                dbClass.insertContact(allGamesData, PSPNGameSpecific.getCurrentServerTime(), userMobile);
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * If getAttribution returns null, reading its fields throws NullPointerException. The empty
     * catch then returns the JSON built so far, "{}" in that case.
     */
    public static String getAdjustAttributionInformation() {
        JSONObject adjjustData = new JSONObject();
        try {
            AdjustAttribution attribution = Adjust.getAttribution();
            adjjustData.put("trackerToken", attribution.trackerToken);
            adjjustData.put("trackerName", attribution.trackerName);
            adjjustData.put("network", attribution.network);
            adjjustData.put("adgroup", attribution.adgroup);
            adjjustData.put("campaign", attribution.campaign);
            adjjustData.put("creative", attribution.creative);

        } catch (Exception e) {

        }
        return adjjustData.toString();
    }

    public static long getCurrentTimestamp() {
        // Integer division truncates, so 12345678 ms becomes 12345 s.
        return (getCurrentTimestampMs()/ 1000);
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis() ;
    }
}
