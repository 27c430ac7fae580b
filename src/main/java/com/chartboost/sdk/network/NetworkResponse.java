package com.chartboost.sdk.network;

import java.util.Map;

/** Represents application-level network operation response for request processing */
public class NetworkResponse {
    /** Response headers */
    final Map<String, String> headers;
    /** Response body */
    final byte [] body;
    /** Mime type */
    final String mimeType;

    /**
     * Stores the given references as they are; any of them may be null, as Request.createResponse
     * shows.
     */
    public NetworkResponse(Map<String, String> in_headers, byte [] in_body, String in_mime) {
        headers = in_headers;
        body = in_body;
        mimeType = in_mime;
    }
}
