/*
 * Stand-in for Zendesk's zendesk.support.Request (the Zendesk SDK is not served): a created
 * support request as the help desk answers it.
 */
package zendesk.support;

public class Request {
    private final String id;
    private final String subject;
    private final String description;
    private final String status;

    public Request(String id, String subject, String description, String status) {
        this.id = id;
        this.subject = subject;
        this.description = description;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }
}
