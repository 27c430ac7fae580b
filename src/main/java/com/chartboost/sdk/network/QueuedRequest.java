/*
 * Holds mutable bookkeeping for one queued URL; nearly all timing, status and size fields start
 * null, meaning not yet recorded. Instances compare by their order value, so a priority queue
 * yields lower orders first.
 */
package com.chartboost.sdk.network;

/** QueuedRequest is a container class for request data. */
public class QueuedRequest implements Comparable {

    final int                        order;
    final String                     url;

    boolean                          finished;
    int                              attempts;
    int                              retries;
    com.chartboost.sdk.model.RequestCallback callback;
    Integer                          cacheTtl;

    Long                             startTime;
    Long                             endTime;

    Long                             lastModified;
    Integer                          statusCode;
    Integer                          responseCode;
    Integer                          bytesSent;
    Integer                          bytesReceived;
    Integer                          errorCode;
    Integer                          retryDelay;
    Integer                          connectTimeout;
    Integer                          readTimeout;

    QueuedRequest(int order, String url, int numRetries) {
        this.order = order;
        this.url = url;
        this.finished = false;
        this.retries = numRetries;
        this.callback = null;
        this.cacheTtl = null;
        // attempts starts at 3 whatever numRetries is; numRetries sets retries instead.
        this.attempts = 3;
        this.startTime = null;
        this.endTime = null;
        this.lastModified = null;
        // The chained assignment sets all four counters to null.
        this.statusCode = this.responseCode = this.bytesSent = this.bytesReceived = null;
        this.errorCode = null;
        this.retryDelay = this.connectTimeout = this.readTimeout = null;
    }

    public int comparePriority(QueuedRequest other) {
        // Example: order 2 against order 7 gives -5, so order 2 comes first.
        return this.order - other.order;
    }

    @Override
    public int compareTo(Object other) {
        // Because of the cast, comparing with anything other than a QueuedRequest throws
        // ClassCastException.
        return this.comparePriority((QueuedRequest)other);
    }
 }
