/*
 * Plain mutable holder grouping one response's outcome: success flag, body text, parsed payload,
 * network error, status category and source.
 */
package com.ixrivan.imaioswebandroid.utils;

import app.network.NetworkException;

import app.model.ResponsePayload;

public final class ResponseResult {
    public AccountInfo source;
    public boolean success;
    public String body = null;
    public ResponsePayload payload = null;
    public NetworkException error = null;
    public HttpStatusCategory status;
}
