package com.chartboost.sdk.network;

import com.chartboost.sdk.model.RequestError;

/**
 * The factories set at most one of result and error; success(null) leaves both null.
 */
public class Result<T> {
    /** Returned result if the parse succeeded (null otherwise) */
    public final T result;
    /** Error/failure reason if the parse failed (null otherwise) */
    public final RequestError error;

    public static <T> Result<T> success(T result) { return new Result<T>(result, null); }

    public static <T> Result<T> failure(RequestError error) { return new Result<T>(null, error); }

    private Result(T result, RequestError error) { this.result = result; this.error = error; }
}
