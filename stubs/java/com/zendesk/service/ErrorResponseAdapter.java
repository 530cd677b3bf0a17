/*
 * Stand-in for Zendesk's com.zendesk.service.ErrorResponseAdapter (the Zendesk SDK is not served).
 */
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {
    private final String reason;
    private final int status;
    private final String responseBody;

    public ErrorResponseAdapter(String reason) {
        this(reason, -1, null);
    }

    public ErrorResponseAdapter(String reason, int status, String responseBody) {
        this.reason = reason;
        this.status = status;
        this.responseBody = responseBody;
    }

    @Override
    public boolean isNetworkError() {
        return status < 0;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getResponseBody() {
        return responseBody;
    }
}
