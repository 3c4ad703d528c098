package app.mda.client.model;

/** Fields of a user identity. */
public enum UserInfoField {

	/** The user's username. */
	username,

	/** The user's display name. */
	displayName,

	/** The user's domain. */
	domain
	
}
