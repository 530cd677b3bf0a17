package com.ixrivan.imaioswebandroid.utils;

/**
 * Flags that the server signals through response headers.
 */
public enum HeaderFlag {

    ORDER_66("X-IM-ORDER-66"),

    PANPAN("X-IM-PANPAN"),

    ASPIRATEUR("X-IM-ASPIRATEUR");

    /**
     * The name of the response header that signals this flag.
     */
    public final String headerName;


    /**
     * Constructor to initialize the enum with the full header name.
     *
     * @param fullHeaderName The name of the response header.
     */
    HeaderFlag(final String fullHeaderName) {
        this.headerName = fullHeaderName;
    }
}
