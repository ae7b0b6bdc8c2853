/*
 * Each implementation supplies a named request body and takes the server's JSON answer, reporting
 * whether it accepted it.
 */
package com.zenberia.multispace.remote;

import org.json.JSONObject;

/** One call to the app's config server: its name, its request body and the handling of its answer. */
public interface RemoteCallback {
    JSONObject buildParams();

    /** Returns whether the answer was taken. */
    boolean handleResult(boolean ok, JSONObject json);

    String getName();
}
