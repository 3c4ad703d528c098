package app.mda.client.error;

/**
 * Internal helper class
 *
 */
public class MdaException extends Exception {

  /**
   * Checked exception; the message is kept as the exception message.
   */
  public MdaException(String message) {
    super(message);
  }
}
