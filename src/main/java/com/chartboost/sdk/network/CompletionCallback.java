/*
 * Marks a tagged request as complete on a RequestTracker once an API call finishes, whether it
 * succeeded or failed; the response body and error are ignored.
 */
package com.chartboost.sdk.network;

import com.chartboost.sdk.SdkSettings;
import com.chartboost.sdk.model.RequestError;

import org.json.JSONObject;

/**
 * Helper class for callback tracking on fire and forget type API calls
 */
public class CompletionCallback implements ApiRequest.Callback {
    private final RequestTracker target;
    private final String tag;

    public CompletionCallback(final RequestTracker target, final String tag) {
        this.target = target;
        this.tag = tag;
    }

    @Override
    public void onSuccess(final ApiRequest request, final JSONObject response) {
        // On success the tag is completed when the tracker's config is enabled or test mode is on;
        // locking on the tracker serializes completions.
        if (this.target.config.enabled || SdkSettings.testMode) {
            synchronized (this.target) {
                this.target.complete(this.tag);
            }
        }
    }

    @Override
    public void onFailure(final ApiRequest request, final RequestError error) {
        // On failure the tag is completed only when the config is enabled.
        if (this.target.config.enabled) {
            synchronized (this.target) {
                this.target.complete(this.tag);
            }
        }
    }
}
