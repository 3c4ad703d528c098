package app.mda.client.model;

/**
 * Codes run from failure (-1) through accessDenied (22). Each code is unique, so fromCode finds at
 * most one match.
 */
public enum ResultCode {

	/** Stands for some critical situation within application */
	failure(-1L),

	/** Unknown result */
    unknown(0L),

	/** Operation completed successfully. */
    success(1L),

	/** The MDA is not present */
    mdaIsNotInstalled(2L),

	/** The application is not profiled or deployed */
    appNotProfiledOrDeployed(3L),

	/** User is not authenticated. */
	userIsNotAuthenticated(4L),

	/** No user app-specific credentials. */
    noUserAppCredentials(5L),

	/** It is not allowed for a Guest User to perform this action. */
    guestUserLimitation(6L),

	/** Null parameter in request */
    nullParameter(7L),

	/** There is error in attributes map, key has incorrect type */
    wrongMapKeyType(8L),

	/** There is error in attributes map, value has incorrect type */
    wrongMapValueType(9L),

	/** The requested operation has just started. */
    asyncHandling(10L),

	/** The requested operation is canceled. */
    canceled(11L),

	/** Tried to do an operation that is not allowed with current internal state. */
    operationNotAllowedInCurrentState(12L),

	/** Credentials contain an empty username. */
    emptyUsernameInCredentials(13L),

	/** Binding to the service failed. */
    serviceBindingFailed(14L),

	/** Exception communicating with MDA. */
    exceptionConnectingToService(15L),

	/** Exception on the MDA side */
    exceptionOnMdaSide(16L),

	/** Exception on the SDK client side */
    exceptionOnSdkClientSide(17L),

	/** Domain credentials saving and retrieving is not supported */
    domainCredentialsSavingNotSupported(18L),
    
    /** Android version not supported */
    androidVersionNotSupported(19L),
    
    /** Client app identification failed */
    clientAppIdentificationFailed(20L),
    
    /** Client app signature is not valid */
    clientAppSignatureIsNotValid(21L),
    
    /** Access denied */
    accessDenied(22L);
	
	private final long code;
	
	ResultCode(long code)
	{
		this.code = code;
	}
	
	public long getCode() {
		return code;
	}
	
	/**
	 * Codes with no match return unknown, so fromCode(99) and fromCode(0) give the same result.
	 */
	public static ResultCode fromCode(long code) {
		ResultCode unassigned = unknown;
		ResultCode[] values = values();
		for (ResultCode value: values) {
			if (value.code == code) {
				return value;
			}
		}
		return unassigned;
	}
	
}
