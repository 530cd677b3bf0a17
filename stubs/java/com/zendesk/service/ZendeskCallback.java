/*
 * Stand-in for Zendesk's com.zendesk.service.ZendeskCallback (the Zendesk SDK is not served): the
 * result of a support request, delivered on the main thread.
 */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
