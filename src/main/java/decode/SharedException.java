/*
 * Holds one preallocated instance whose stack trace is set to the empty array, so callers can
 * throw the same object repeatedly.
 */
package decode;

public final class SharedException extends StacklessException {
  public static final SharedException SHARED = new SharedException();
  static {
    SHARED.setStackTrace(StacklessException.EMPTY_STACK);
  }
}
