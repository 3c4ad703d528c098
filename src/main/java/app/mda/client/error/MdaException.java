package app.mda.client.error;

/**
 * Internal helper class
 *
 */
public class MdaException extends RuntimeException {

  /**
   * The message is kept as the exception message. Unchecked: the client throws it from calls that
   * declare none.
   */
  public MdaException(String message) {
    super(message);
  }
}
