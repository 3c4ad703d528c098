package app.mda.client.model;

/**
 * Current Mda session state.
 */
public enum SessionState {
  
  /**
   * 0 - unknown state
   * */
  unknown(0L),
  
  /**
   * 1 - The device is locked and no user is logged on.
   */
  lockedNoUser(1L),
  
  /**
   * 2 - User authentication is in progress.
   */
  userIsAuthenticating(2L),

  /**
   * 3 - a user has been successfully authenticated.
   */
  userAuthenticated(3L),
  
  /**
   * 4 - a Guest-mode user has logged on
   */
  guestUser(4L),
  
  /**
   * 5 - the device is locked with a user.
   */
  lockedUser(5L),
  
  /**
   * 6 - the previous user is being logged out
   */
  loggingOutPreviousUser(6L);
  
  private final long code;
  
  SessionState(long code) {
    this.code = code;
  }
  
  /**
   * Codes with no match return unknown, the same as code 0. fromCode(7) gives unknown, not an
   * error.
   */
  public static SessionState fromCode(long code) {
    SessionState unassigned = unknown;
    SessionState[] values = values();
    for (SessionState value: values) {
      if (value.code == code) {
        return value;
      }
    }
    return unassigned;
  }
  
}
