/*
 * Read-only view of a user's username, display name, domain and named attributes.
 */
package app.mda.client.api;

public interface UserIdentity {
	
	public String getUsername();
	
	public String get(String field);
	
	public String getDisplayName();
	
	public String getDomain();
	
}
