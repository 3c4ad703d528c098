package app.mda.client.api;

import app.mda.client.model.CredentialField;

import com.zenvovo.imda.sdk.utils.secure.SecureString;

/**
 * Identifies a type holding secured credential values. 
 */
public interface CredentialStore {
  
	/**
	 * Looks up a value by a fixed credential field.
	 */
	public SecureString getCredential(CredentialField field);
	
	/**
	 * Looks up a value by a free-form key.
	 */
	public SecureString get(String key);

}
