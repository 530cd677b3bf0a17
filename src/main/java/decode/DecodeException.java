/*
 * Checked exception for decode failures; it can be created empty, with a message, or wrapping an
 * unsupported-encoding cause.
 */
package decode;

import java.io.UnsupportedEncodingException;

public final class DecodeException extends Exception {

  public DecodeException() {
  }

  public DecodeException(String message) {
    super(message);
  }

  public DecodeException(UnsupportedEncodingException cause) {
    super(cause);
  }
}
