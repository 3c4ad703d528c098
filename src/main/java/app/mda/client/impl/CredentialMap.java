/*
 * Read-only store of credential values keyed by string. A CredentialField is looked up by its
 * code, such as "PWD" for password, and a plain string is looked up as given. Either lookup
 * returns null when the key is absent.
 */
package app.mda.client.impl;

import app.mda.client.api.CredentialStore;
import app.mda.client.model.CredentialField;

import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CredentialMap implements CredentialStore {

  private Map credentials = new HashMap();

  CredentialMap(Map userCredentials) {
    if (userCredentials == null) {
      throw new InvalidParameterException("Null parameter: userCredentials");
    }
    // Copies entries one by one, so keys later added to or removed from the caller's map do not
    // show here. The values themselves are shared, not copied.
    for (Map.Entry entry : (Set<Map.Entry>)userCredentials.entrySet()) {
      credentials.put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public SecureString getCredential(CredentialField credentialField) {
    if (credentialField == null) {
      throw new InvalidParameterException("Null parameter: credentialField");
    }
    // A stored value that is not a SecureString makes this cast throw ClassCastException.
    return (SecureString)credentials.get(credentialField.getCode());
  }
  
  @Override
  public SecureString get(String customCredentialField) {
    if (customCredentialField == null) {
      throw new InvalidParameterException("Null parameter: customCredentialField");
    }
	return (SecureString)credentials.get(customCredentialField);
  }

}
