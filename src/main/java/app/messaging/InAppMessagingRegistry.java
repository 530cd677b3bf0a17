/*
 * Keeps a map from campaign id to handler, with every handler built around one shared, non-null
 * store. createHandler registers at most one handler per id. It returns a u_2 tied to this
 * registry and the id, or null if the id is blocked, already registered or unknown.
 */
package app.messaging;

import androidx.appcompat.app.e_2;

import com.google.android.gms.internal.measurement.u_2;

import app.anatomy.core.ChipGroupWrapper;

import filters.OriginFilter;

import handlers.ListenerHandler;

import java.util.concurrent.ConcurrentHashMap;

import util.Preconditions;

public final class InAppMessagingRegistry implements HandlerProvider {
    public static volatile InAppMessagingRegistry instance;
    public final ChipGroupWrapper store;
    public final ConcurrentHashMap handlers;

    public InAppMessagingRegistry(ChipGroupWrapper store) {
        Preconditions.checkNotNull(store);
        this.store = store;
        this.handlers = new ConcurrentHashMap();
    }

    /**
     * Only fiam and clx produce a handler, so an empty id yields null. A null id that gets past
     * the blocked check throws at isEmpty.
     */
    public final u_2 createHandler(u_2 notificationListener, String campaignId) {
        if (OriginFilter.blockedOrigins.contains(campaignId)) return null;

        // An id that already has a registered handler is not registered again.
        boolean handlerExists = false;
        if (!campaignId.isEmpty() && this.handlers.containsKey(campaignId) && this.handlers.get(campaignId) != null) {
            handlerExists = true;
        }
        if (handlerExists) return null;

        Object handler = null;
        if ("fiam".equals(campaignId)) {
            handler = new ListenerHandler(this.store, notificationListener);
        } else if ("clx".equals(campaignId)) {
            handler = new e_2(this.store, notificationListener);
        }

        if (handler != null) {
            this.handlers.put(campaignId, handler);
            return new u_2(this, campaignId, 13);
        }
        return null;
    }
}
