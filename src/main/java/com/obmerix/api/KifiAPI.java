/*
 * Base for the API classes. It holds the server host constants and a per-instance table that maps
 * server error codes to user-facing messages. Subclasses fill the table with registerErrorMessage.
 * parseServerError turns a failed task whose error body has an "error" field into an APIError.
 * APIError is an inner class, so its getErrorMessage looks codes up in the table of the instance
 * that created it.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.network.KifiRequest;

import java.util.HashMap;

import lib.core.API;

public class KifiAPI extends API {

    public static String API = "https://api.app.example";
    public static String SEARCH = "https://search.app.example";
    public static String ELIZA = "https://eliza.app.example";
    public static String ELIZA_WS = "wss://eliza.app.example";

    /**
     * Registering a code that is already present replaces its earlier message.
     */
    HashMap<String,String> errorMessageMap = new HashMap<>();

    protected void registerErrorMessage(String error, String message) {
        errorMessageMap.put(error, message);
    }

    /**
     * On success the same task is passed through unchanged. On failure, a body with
     * "error":"invalid_name" becomes an APIError of type "invalid_name". A missing body, or a body
     * without that key, rethrows the original error.
     */
    public <T> Task<T> parseServerError(Task<T> task) {
        return task.continueWithTask(new Continuation<T, Task<T>>() {
            @Override
            public Task<T> then(Task<T> task) throws Exception {
                if (task.getError() != null) {
                    JsonObject errorObj = KifiRequest.GetBodyFromException(task.getError());
                    if (errorObj==null)
                        throw task.getError();
                    else if (errorObj.has("error"))
                        throw new APIError(errorObj.get("error").getAsString());
                    else
                        throw task.getError();
                }
                return task;
            }
        });
    }

    public class APIError extends Exception {
        String errorType;

        public APIError(String errorType) {
            this.errorType = errorType;
        }

        public String getErrorType() {
            return errorType;
        }

        public String getErrorMessage() {
            return getErrorMessage(null);
        }

        /**
         * Returns the message registered for this code, or the given default; the no-argument form
         * therefore yields null for an unregistered code.
         */
        public String getErrorMessage(String defaultString) {
            if (errorMessageMap.containsKey(errorType)) {
                return errorMessageMap.get(errorType);
            } else {
                return defaultString;
            }
        }
    }
}
