package com.chartboost.sdk.network;

import com.chartboost.sdk.model.RequestError;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generic class representing a network request.
 */
public class Request<T> {
    /** Resource name/url */
    public final String name;
    /** Tag of the request */
    public final String tag;
    /** Priority of the request */
    public final int priority;

    /**
     * 0 is the initial state. cancel moves it to -1 only from 0, so a request already in another
     * state cannot be canceled.
     */
    public final AtomicInteger state;
    public final File cacheFile;
    public long cachedAt;
    public long lastModified;
    public long contentLength;
    public int retryCount;

    /**
     * Base hooks: the response is empty, parsing succeeds with a null result, and delivery does
     * nothing.
     */
    public NetworkResponse createResponse() {
       return new NetworkResponse(null, null, null);
    }

    public Result<T> parseResponse(ResponseInfo in_response) {
        return Result.success(null);
    }

    public void deliverResponse(T response, ResponseInfo in_response) {

    }

    public void deliverError(RequestError in_error, ResponseInfo in_response) {

    }

    public Request(String url, String tag, int priority, File cache) {
        this.name = url;
        this.tag  = tag;
        this.priority = priority;
        this.state = new AtomicInteger();
        this.cacheFile = cache;
        this.cachedAt = 0L;
        this.lastModified = 0L;
        this.contentLength  = 0L;
        this.retryCount = 0;
    }

    /**
     * Cancels the request.
     * @return True if the request state transitioned to canceled and false otherwise
     */
    public boolean cancel() { return state.compareAndSet(0, -1); }
}
