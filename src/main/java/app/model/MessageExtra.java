package app.model;

/**
 * One extra line of a server message: its title, text and action.
 */
public final class MessageExtra {
    public final String title;
    public final String content;
    public final MessageAction action;

    public MessageExtra(String title, String content, MessageAction action) {
        this.title = title;
        this.content = content;
        this.action = action;
    }
}
