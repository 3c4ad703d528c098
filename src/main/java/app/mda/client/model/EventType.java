package app.mda.client.model;

/**
 * Connected client application can subscribe to particular event types.
 */
public enum EventType {
  
  /** Returned for an event code that is not recognized. */
  unknown(100),
  
  /* Mda userLogout event. */
  userLogout(101),
  
  /* Mda deviceLock event. */
  deviceLock(102),
  
  /* Mda userLogin event. */
  userLogin(103),

  /* Mda userDataReady event.*/
  userDataReady(104),

  /* Mda enteredGuestMode event.*/
  enteredGuestMode(105);

  private final int code;
  
  EventType(int code)
  {
    this.code = code;
  }
  
  /**
   * Linear scan. Codes with no match, such as 0 or 106, return unknown, whose own code is 100.
   */
  public static EventType fromCode(int code) {
    EventType unassigned = unknown;
    EventType[] values = values();
    for (EventType value: values) {
      if (value.code == code) {
        return value;
      }
    }
    return unassigned;
  }
}
