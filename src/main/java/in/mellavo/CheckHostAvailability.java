/*
 * Checks in the background whether a host answers within 4 seconds and stores the outcome in
 * Util.isPingWorking. A static flag stops a second check from running while another is in
 * progress.
 */
package in.mellavo;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;

	class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {
		
		private static boolean checkInProgress = false;
		private boolean continueWithCheck = true;
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (continueWithCheck == true)
				checkInProgress  = false;
		}
		
		@Override
		protected void onPreExecute() {
			// A check started while another is running returns false without touching
			// Util.isPingWorking, and its onPostExecute leaves the static flag for the running
			// check to clear.
			if (checkInProgress  == true)
				continueWithCheck = false;
			else continueWithCheck = true ;
			
			checkInProgress = true ;
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (continueWithCheck   == false)
				return Boolean.valueOf(false );
			
			String host = params[0];
			boolean isPingWorking = false ;
			try{
				InetAddress inet = InetAddress.getByName(host);
				if (inet.isReachable(4000) == true)
					isPingWorking = true ;
			}catch(Exception e)
			{
				isPingWorking  = false ;
				Log.i("WordBliss", "Exception in online status");
			}
			Util.isPingWorking = isPingWorking ;
			return Boolean.valueOf(isPingWorking);
		}
	}
