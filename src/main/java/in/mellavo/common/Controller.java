/*
 * Sends form-encoded POST requests to the URI given at construction through a shared Volley queue
 * and routes each reply. A successful body goes to the registered ServerResponseHandler when one
 * is set, otherwise to GameSpecific.processResponse; an error reaches only the handler and is
 * dropped when none is set. The queue is fetched with the static context, so setContext must run
 * before sendHttpRequest. The controller and action arguments appear only in log lines; only param
 * is sent.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller {
	private String uri;
	private static Context context;
	public ServerResponseHandler responseHandler = null;
	
	public static void setContext(Context con){
        context = con;
    }

	
	/**
	 * Both methods are package-private, so only subclasses in this package can override them;
	 * whatever is not overridden just logs an error.
	 */
	public static abstract class ServerResponseHandler{
		void onSuccess(String response){
			Log.e("WordBliss","ServerResponseHandler onSuccess not handled");
		}
		void onFailure(VolleyError e){
			Log.e("WordBliss","ServerResponseHandler onFailure not handled");
		}
	}
	
	public Controller(String uri) {
		this.uri = uri;
	}
	
	public  void processError(VolleyError result){
		if(this.responseHandler!=null)
			this.responseHandler.onFailure(result);
	}
	
	/**
	 * Without a handler, success falls back to the game-wide response processor.
	 */
	public void processResponse(String  result) {
		if(responseHandler!=null){
			this.responseHandler.onSuccess(result);
		}
		else
			GameSpecific.processResponse(result);
    }
	
	
	/**
	 * Returns at once: the reply arrives later through the listeners below, and exceptions thrown
	 * while building or queueing are reported to Analytics rather than thrown.
	 */
	public void sendHttpRequest(final String controller, final String action, final HashMap<String,String> param) {
		
    	try{
    		RequestQueue queue = SingletonRequestQueue.getRequestQueue(context);
    		
    		StringRequest strReq = new StringRequest(Request.Method.POST,  uri, 
			new Response.Listener<String>() {    			 
			    @Override
			    public void onResponse(String response) {
			    	Log.i("WordBliss", "Controller:" +controller+";Action:"+action+" success response"+response);
			    	processResponse(response);
			    }
			},  new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	Log.i("WordBliss", "Controller:" +controller+";Action:"+action+" error response:"+error.getMessage());
			    	processError(error); 
			    }
			}
    		) {
            	@Override
    		    protected Map<String, String> getParams() {
    		    	// The caller's map becomes the POST body.
    		    	return param;
    		    }

    		    @Override
    		    public Map<String, String> getHeaders() throws AuthFailureError {
    		        HashMap<String, String> headers = new HashMap<String, String>();
    		        // Declares the body form-encoded, matching the fields Volley builds from
    		        // getParams.
    		        headers.put("Content-Type", "application/x-www-form-urlencoded");
    		        return headers;
    		    }
            };
    		queue.add(strReq);
    	} catch (Exception e){   
    		Analytics.logException(e);
    	}
    }

	public void setServerRespHandlerObject(ServerResponseHandler handler) {
		responseHandler=handler;
	}
	
}
