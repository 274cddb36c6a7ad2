/*
 * Creates one Volley request queue on first use and adds every request to it under a tag; the
 * method is synchronized so that concurrent first calls cannot create two queues.
 */
package in.elmeno.pointo.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One app-wide Volley queue.
 */
public class RequestHelper {
    private static RequestQueue requestQueue;

    public static synchronized <T> void addToRequestQueue(Context context, Request<T> request, String tag) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the activity
            // that first used it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The tag groups requests so they can be cancelled together through the queue.
        request.setTag(tag);
        requestQueue.add(request);
    }
}
