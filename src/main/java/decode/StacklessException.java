/*
 * Base for exceptions that never record their stack: fillInStackTrace is overridden to return null
 * without capturing frames. inTestRun is true when the surefire test class path system property is
 * set.
 */
package decode;

public abstract class StacklessException extends Exception {

  public static final boolean inTestRun = System.getProperty("surefire.test.class.path") != null;
  public static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];

  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
