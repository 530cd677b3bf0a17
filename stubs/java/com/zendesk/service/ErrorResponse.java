/*
 * Stand-in for Zendesk's com.zendesk.service.ErrorResponse (the Zendesk SDK is not served).
 */
package com.zendesk.service;

public interface ErrorResponse {
    boolean isNetworkError();

    String getReason();

    int getStatus();

    String getResponseBody();
}
