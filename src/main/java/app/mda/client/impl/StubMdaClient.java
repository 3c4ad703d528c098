/*
 * Fallback MdaClient that keeps the ResultCode it was built with and answers every call without
 * any service connection. Getters and registration calls throw an MdaException whose text comes
 * from that code. isConnected reports false and getSdkStatus hands back the code. disconnect,
 * unsubscribeAll and log return quietly. setConnectionListener is the one call that passes work
 * elsewhere: it posts an ErrorNotifierTask that carries this client and the callback.
 */
package app.mda.client.impl;

import app.mda.client.api.CredentialStore;
import app.mda.client.api.UserIdentity;
import app.mda.client.error.MdaException;
import app.mda.client.impl.callback.ActionCallback;
import app.mda.client.impl.callback.AuthEventListener;
import app.mda.client.model.CredentialField;
import app.mda.client.model.EventType;
import app.mda.client.model.LogLevel;
import app.mda.client.model.ResultCode;
import app.mda.client.model.SessionState;

import java.util.Map;

/* The constructor throws an exception with description of the cause and immediately catches it.
The exception is then ignored and the stub instance is kept.
Most calls on the stub report the cause as an MdaException. */
class StubMdaClient implements MdaClient {
  /**
   * Set once in the constructor and read by buildErrorMessage and getSdkStatus. A null reason is
   * kept and prints as "null" in the message.
   */
  ResultCode reason;
  
  StubMdaClient(ResultCode reason) {
    String msg = "Created stub MdaClient instance. Reason: " + reason;
    try {
      throw new Exception(msg);
    } catch(Exception ignore) {
      this.reason = reason;
    }
  }
  
  /**
   * Appends the enum name, because ResultCode does not override toString. For example,
   * mdaIsNotInstalled gives "MdaClient error: mdaIsNotInstalled".
   */
  private String buildErrorMessage() {
    StringBuilder sb = new StringBuilder("MdaClient error: ");
    sb.append(reason);
    return sb.toString();
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable leaves unchanged. The RuntimeException return type
    // exists only so callers can write "throw sneakyThrow(...)" and the compiler treats the method
    // as ending there.
    throw (T) thrown;
  }

  // START of MdaClient interface implementation
  
	@Override
	public CredentialStore getAllCredentials() throws MdaException {
	  throw new MdaException(buildErrorMessage());
	}
	
  @Override
  public SessionState getState() throws MdaException {
    throw new MdaException(buildErrorMessage());
  }
  
  @Override
  public boolean isConnected() {
    // Returns false instead of throwing, so callers can test connectivity without a try block.
    return false;
  }
  
  @Override
  public UserIdentity getUserIdentity() throws MdaException {
    throw new MdaException(buildErrorMessage());
  }
  
  @Override
  public ResultCode getSdkStatus() {
    // The only call that exposes the reason without an exception, so callers can learn why this
    // client was created.
    return reason;
  }
  
  @Override
  public long getSdkVersion() throws MdaException {
    throw new MdaException(buildErrorMessage());
  }
  
  /**
   * This client holds no connection or subscriptions, so disconnect, unsubscribeAll and log do
   * nothing.
   */
  @Override
  public void disconnect() {
  }
  
  @Override
  public void setConnectionListener(final ActionCallback callback) {
    // Throws nothing here. The callback is given to an ErrorNotifierTask along with this client,
    // and the task is posted to SingletonHolder.instance.
    SingletonHolder.instance.post(new ErrorNotifierTask(this, callback));
  }
  
  @Override
  public void unsubscribeAll() {
  }

  @Override
  public CredentialStore getCredentials(CredentialField... credentialFields) {
    // sneakyThrow never returns. Because MdaException is already unchecked, the caller sees the
    // same exception as from a plain throw.
    throw sneakyThrow(new MdaException(buildErrorMessage()));
  }
  
  @Override
  public CredentialStore getCredentials(String... credentialFields) throws MdaException {
    throw new MdaException(buildErrorMessage());
  }
  
  @Override
  public void setCredentials(Map customCredentialFieldsAndDisplayNames) {
    throw sneakyThrow(new MdaException(buildErrorMessage()));
  }
  
  @Override
  public void log(LogLevel logLevel, String text) {
  }
  
  @Override
  public void addEventListener(AuthEventListener eventListener) {
    throw sneakyThrow(new MdaException(buildErrorMessage()));
  }
  
  @Override
  public void subscribeEvent(EventType eventType, AuthEventListener eventListener) throws MdaException {
    throw new MdaException(buildErrorMessage());
  }

  // END of MdaClient interface implementation
}
