/*
 * Value object for a user identity. The constructor rejects a null username, display name or
 * domain, but it accepts a null attribute map. Equality and hashing look only at username and
 * domain, both without regard to letter case. So identities that differ only in display name,
 * attributes or case are equal.
 */
package app.mda.client.impl;

import app.mda.client.api.UserIdentity;

import java.security.InvalidParameterException;
import java.util.Map;

public class UserIdentityImpl implements UserIdentity {
  private String username;
  private String displayName;
  private String domain;
  /**
   * Held by reference as passed in. It may be null, and then get returns null for every field.
   */
  private Map attributes;
  
  @Override
public boolean equals(Object obj) {
	  if (obj == null) return false;
	  Class<?> c = obj.getClass();
	  // Compares exact classes, so an instance of a subclass is never equal to one of this class.
	  if (UserIdentityImpl.class != c) return false;
	  UserIdentityImpl otherIdentity = (UserIdentityImpl)obj;
	  return otherIdentity.username.equalsIgnoreCase(this.username) && otherIdentity.domain.equalsIgnoreCase(this.domain);
  }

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
    // The map is not copied, so later changes made by the caller show through get.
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
      // The value is cast when read, so a stored non-String value throws ClassCastException here
      // rather than at construction.
      result = (String)this.attributes.get(field);
    }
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
	  // Each step is 18 * result + h with int wraparound. Only username and domain count,
	  // each hashed case-insensitively to match equals.
	  result += 17 * result + foldedHash(this.username);
	  result += 17 * result + foldedHash(this.domain);
	  return result;
  }

  /**
   * Walks the string by code point, so a surrogate pair counts as one step. Folding each code
   * point through upper case and then lower case gives letters that differ only in case the same
   * hash. For example, "Ab" and "aB" both give 31*97+98 = 3105.
   */
  private static int foldedHash(String s) {
    int h = 0;
    for (int i = 0; i < s.length(); ) {
      int cp = s.codePointAt(i);
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
      i += Character.charCount(cp);
    }
    return h;
  }

}
