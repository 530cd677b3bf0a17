package adapters;

/**
 * Marks an Observer that wraps a function (DualObserver): two such observers are equal when they
 * wrap the same function.
 */
public interface KeyedObserver {
}
