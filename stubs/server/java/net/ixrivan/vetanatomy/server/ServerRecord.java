/*
 * Stand-in for the app server's own logs (part of the server stand-in, AppServer): what it
 * received, for tests to read.
 */
package net.ixrivan.vetanatomy.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app server's own logs: what the server stand-in received, for tests to read.
 * Every request in arrival order, and by kind the receipts, account deletion requests, feedback
 * (support requests) and page tags.
 */
public final class ServerRecord {
    public static final class Request {
        public final String method;
        public final String path;
        /** The decoded query parameters. */
        public final Map<String, String> query;
        /** The body as UTF-8 text (empty for none). */
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query);
        }
    }

    public static final class Receipt {
        public final String kind;
        /** The account's uid, null for a guest. */
        public final String uid;
        public final String email;
        public final String receipt;

        Receipt(String kind, String uid, String email, String receipt) {
            this.kind = kind;
            this.uid = uid;
            this.email = email;
            this.receipt = receipt;
        }
    }

    public static final class Deletion {
        /** The account's uid, null when the e-mail has no account here. */
        public final String uid;
        public final String email;
        /** "account/delete" or "support request". */
        public final String via;
        public final String text;

        Deletion(String uid, String email, String via, String text) {
            this.uid = uid;
            this.email = email;
            this.via = via;
            this.text = text;
        }
    }

    public static final class Feedback {
        public final long id;
        public final String subject;
        public final String body;
        public final String name;
        public final String email;
        public final List<String> tags;

        Feedback(long id, String subject, String body, String name, String email, List<String> tags) {
            this.id = id;
            this.subject = subject;
            this.body = body;
            this.name = name;
            this.email = email;
            this.tags = tags;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<Receipt> receipts = new CopyOnWriteArrayList<>();
    public final List<Deletion> deletions = new CopyOnWriteArrayList<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    /** The query parameters of each page tag. */
    public final List<Map<String, String>> pageTags = new CopyOnWriteArrayList<>();

    /** The requests to this path, in order. */
    public List<Request> to(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }
}
