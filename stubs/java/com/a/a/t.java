// Volley's VolleyError under its shrunk name: hands on to com.android.volley.VolleyError
// (com.mcxiaoke.volley:library).
package com.a.a;

import com.android.volley.VolleyError;

public class t extends VolleyError {

    /** Receives the error of a failed request. */
    public interface Listener {
        void onErrorResponse(t error);
    }

    public t(VolleyError cause) {
        super(cause);
    }
}
