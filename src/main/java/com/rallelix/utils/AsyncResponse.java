/*
 * Callback contract for a background task reporting success with JSON, progress, or an error
 * message.
 */
package com.rallelix.utils;

import org.json.JSONObject;

public interface AsyncResponse {
    void taskSuccess(JSONObject output);
    void taskProgress(int progress);
    void taskError(String error);
}
