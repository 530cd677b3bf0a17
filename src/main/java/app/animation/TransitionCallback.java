package app.animation;

/**
 * Told when the viewer has finished switching to the layer at index.
 */
public interface TransitionCallback {
    void onTransitionComplete(int index);
}
