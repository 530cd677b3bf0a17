/*
 * Stand-in for the capping (concurrent use) service of the app's server (part of the server
 * stand-in, AppServer).
 */
package net.ixrivan.vetanatomy.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The capping (concurrent use) service of the app's server:
 * GET /c/&lt;unregistered|hello|bye&gt;?user=&amp;brand=&amp;device=&amp;tolerance=[&amp;determined=1],
 * answered with the JSON CappingService.fetchStatus parses: success, block, message, pause,
 * determined.
 *
 * For each registered account it keeps the devices using it, in the order they came. "hello" and
 * "unregistered" (the poll) put a device in use, "bye" takes it out, "determined=1" moves the
 * device to the front (the user chose to go on with it). A device is blocked while 1 + tolerance
 * devices (tolerance empty: 0) came before it; a device silent for a minute drops out. Requests
 * for no account or an unknown one are never blocked. The answer's "determined" is true when the
 * server already knew the device on that account or the request was determined; "pause" follows
 * "block".
 */
final class Capping {
    static final long EXPIRY_MILLIS = 60_000L;
    static final String BLOCKED = "This account is already in use on another device.";

    /** account uid -> device -> last seen, in order of arrival. */
    private final Map<String, LinkedHashMap<String, Long>> devices = new HashMap<>();
    private final Accounts accounts;

    Capping(Accounts accounts) {
        this.accounts = accounts;
    }

    synchronized Map<String, Object> status(String path, Map<String, String> query) {
        String user = query.get("user");
        String device = query.get("device");
        boolean determinedRequest = "1".equals(query.get("determined"));
        Map<String, Object> json = new LinkedHashMap<>();
        if (user == null || device == null || accounts.byUid(user) == null) {
            return answer(json, false, false);
        }
        long now = System.currentTimeMillis();
        LinkedHashMap<String, Long> inUse = devices.computeIfAbsent(user, k -> new LinkedHashMap<>());
        inUse.values().removeIf(seen -> now - seen > EXPIRY_MILLIS);
        boolean known = inUse.containsKey(device);
        if ("bye".equals(path)) {
            inUse.remove(device);
            return answer(json, false, known);
        }
        if (determinedRequest) {
            LinkedHashMap<String, Long> reordered = new LinkedHashMap<>();
            reordered.put(device, now);
            inUse.remove(device);
            reordered.putAll(inUse);
            inUse.clear();
            inUse.putAll(reordered);
        } else {
            inUse.put(device, now);
        }
        List<String> order = new ArrayList<>(inUse.keySet());
        boolean block = order.indexOf(device) >= 1 + tolerance(query.get("tolerance"));
        return answer(json, block, known || determinedRequest);
    }

    /** How many devices use this account now. */
    synchronized int devicesInUse(String uid) {
        LinkedHashMap<String, Long> inUse = devices.get(uid);
        return inUse == null ? 0 : inUse.size();
    }

    private static int tolerance(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> answer(Map<String, Object> json, boolean block, boolean determined) {
        json.put("success", true);
        json.put("block", block);
        json.put("message", block ? BLOCKED : "");
        json.put("pause", block);
        json.put("determined", determined);
        return json;
    }
}
