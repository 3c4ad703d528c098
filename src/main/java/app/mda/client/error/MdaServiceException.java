/*
 * Checked exception holding only a message; ValueTask.run declares it beside RemoteException.
 */
package app.mda.client.error;

public class MdaServiceException extends Exception {

  public MdaServiceException(String message) {
    super(message);
  }
}
