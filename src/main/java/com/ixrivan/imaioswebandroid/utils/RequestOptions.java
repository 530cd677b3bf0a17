package com.ixrivan.imaioswebandroid.utils;

/**
 * Timeouts of one request, in milliseconds.
 */
public final class RequestOptions {
    public int connectTimeout = 15000;
    public int readTimeout = 30000;
}
