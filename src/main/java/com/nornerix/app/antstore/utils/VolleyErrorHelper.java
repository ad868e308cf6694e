/*
 * Turns a request failure into a user-facing string from the app's resources. getMessage picks the
 * message by error type. It tests for a timeout first, then for server-side failures, then for
 * network failures. A null error, or any other kind, falls back to the server-stopped text. Server
 * failures go on to handleServerError, which looks at the HTTP status.
 */
package com.nornerix.app.antstore.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;

public class VolleyErrorHelper {

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        String errMsg;
        // The cast holds because getMessage only sends ServerError and AuthFailureError here, and
        // both are VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        // networkResponse may be absent, which is why it is null-checked; without it the
        // server-stopped text is used.
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only 404, 422 and 401 try the error's own message, falling back to the
            // server-stopped text when that is null. Any other status, such as 500, gets the
            // timeout text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    errMsg = error.getMessage();
                    if (errMsg == null)
                        errMsg = context.getResources().getString(R.string.error_server_stop);
                    break;
                default:
                    errMsg = context.getResources().getString(R.string.error_timeout);
                    break;
            }
        } else {
            errMsg = context.getResources().getString(R.string.error_server_stop);
        }
        return errMsg;
    }

    public static String getMessage(Object error, Context context) {
        String errMsg;
        if (error == null) {
            errMsg = context.getResources().getString(R.string.error_server_stop);
        } else {
            Utils.sysout(error.toString());
            if (error instanceof TimeoutError) {
                errMsg = context.getResources().getString(R.string.error_timeout);
            } else if (isServerProblem(error)) {
                errMsg = handleServerError(error, context);
            } else if (isNetworkProblem(error)) {
                errMsg = context.getResources().getString(R.string.error_no_internet);
            } else {
                errMsg = context.getResources().getString(R.string.error_server_stop);
            }
        }
        return errMsg;
    }
}
