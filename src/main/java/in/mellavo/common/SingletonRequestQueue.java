/*
 * Creates the shared queue lazily on the first call; being synchronized, concurrent first calls
 * make only one queue, and later calls ignore their context.
 */
package in.mellavo.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue per process, on the application context.
 */
public class SingletonRequestQueue {
    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            // The application context keeps the queue from holding on to an activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
