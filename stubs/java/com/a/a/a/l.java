// Volley's StringRequest under its shrunk name: hands on to com.android.volley.toolbox.StringRequest
// (com.mcxiaoke.volley:library). l() gives the POST parameters, a(boolean) sets caching.
package com.a.a.a;

import com.a.a.t;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class l extends StringRequest {

    public l(int method, String url, Response.Listener<String> listener, t.Listener errorListener) {
        super(method, url, listener, error -> errorListener.onErrorResponse(new t(error)));
    }

    /** The POST parameters. */
    protected Map<String, String> l() throws AuthFailureError {
        return super.getParams();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return l();
    }

    /** Sets whether the answer may be cached. */
    public void a(boolean shouldCache) {
        setShouldCache(shouldCache);
    }
}
