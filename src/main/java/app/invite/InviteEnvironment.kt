/*
 * Supplies InviteLinkBuilder with its package name, shared request client and timer service.
 */
package app.invite

import app.collections.TimerService
import app.transport.MessageStore

public interface InviteEnvironment {
  
  val packageName: String?
  
  val httpClient: MessageStore
  
  val analytics: TimerService
}
