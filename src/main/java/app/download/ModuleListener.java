package app.download;

/**
 * Callback handed to FensaTorApplication.fetchMessages; receives a single string.
 */
public interface ModuleListener {
    void onModuleReady(String text);
}
