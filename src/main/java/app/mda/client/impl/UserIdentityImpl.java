package app.mda.client.impl;

import app.mda.client.api.UserIdentity;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * username, displayName and domain are never null; attributes may be.
 */
public class UserIdentityImpl implements UserIdentity {
  private String username;
  private String displayName;
  private String domain;
  private Map attributes;
  
  @Override
public boolean equals(Object obj) {
	  if (obj == null) return false;
	  Class<?> c = obj.getClass();
	  // Exact class match, so a subclass instance is never equal.
	  if (UserIdentityImpl.class != c) return false;
	  UserIdentityImpl otherIdentity = (UserIdentityImpl)obj;
	  // Compares only username and domain, both ignoring case; displayName and attributes do not
	  // count.
	  return otherIdentity.username.equalsIgnoreCase(this.username) && otherIdentity.domain.equalsIgnoreCase(this.domain);
  }

  /**
   * attributes may be null and is stored by reference, not copied.
   */
  UserIdentityImpl(String username, String displayName, String domain, Map attributes) {
    if (username == null) {
      throw new InvalidParameterException("Null parameter: username");
    }
    if (displayName == null) {
      throw new InvalidParameterException("Null parameter: displayName");
    }
    if (domain == null) {
      throw new InvalidParameterException("Null parameter: domain");
    }
    this.username = username;
    this.displayName = displayName;
    this.domain = domain;
    this.attributes = attributes;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String get(String field) {
    if (field == null) {
      throw new InvalidParameterException("Null parameter: field");
    }
    String result = null;
    if (this.attributes != null) {
      result = (String)this.attributes.get(field);
    }
    // Null when there are no attributes or the key is absent.
    return result;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getDomain() {
    return domain;
  }
  
  @Override
public int hashCode() {
	  int result = 1;
	  // Each step is 18 * result + h with int wraparound. After username: 18 +
	  // username.hashCode().
	  result += 17 * result + this.username.hashCode();
	  result += 17 * result + this.displayName.hashCode();
	  result += 17 * result + this.domain.hashCode();
	  if (this.attributes != null) {
	    for (Object item : this.attributes.entrySet()) {
		   // Attribute keys and values must be non-null Strings, or this throws.
		   result += 17 * result + ((String)((Map.Entry)item).getKey()).hashCode();
		   result += 17 * result + ((String)((Map.Entry)item).getValue()).hashCode();
	    }
	  }
	  return result;
  }

}
