/*
 * Checked error carrying only a message; fillInStackTrace returns null, so no stack trace is
 * recorded.
 */
package galverel.decodersdk.exceptions;

@SuppressWarnings("serial")
public final class ReedSolomonException extends Exception {

  public ReedSolomonException(String message) {
    super(message);
  }

  @Override
  public final Throwable fillInStackTrace() {
    return null;
  }
}
