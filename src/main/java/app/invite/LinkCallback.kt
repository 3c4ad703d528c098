/*
 * Receives a finished invite link, or null when none could be built.
 */
package app.invite

interface LinkCallback {
  
  fun onLink(value: String?)
}
