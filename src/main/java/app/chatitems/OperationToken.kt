/*
 * Marker interface with no members to implement.
 */
package app.chatitems

interface OperationToken
