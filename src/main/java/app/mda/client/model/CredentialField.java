package app.mda.client.model;

/** Credential fields stored for the user. */
public enum CredentialField {

	/** The user's username  */
	username("USR"),

	/** The user's password */
	password("PWD"),

	/** Active Directory domain */
	domain("DOM"),

	/** Additional password field */
	password1("PWD1"),

	/** Second additional password field */
	password2("PWD2"),

	/** The user PIN. */
	pin("PIN"),

	/** User's site */
	site("SITE"),

	/** User's group */
	group("GRP"),
	
	/** User Principal Name */
	upnUsername("UPN");

	/**
	 * Short code used as the key in CredentialMap; pin maps to "PIN".
	 */
	private final String code;

	private CredentialField(String code)
	{
		this.code = code;
	}

	public String getCode() {
		return code;
	}
	
}
