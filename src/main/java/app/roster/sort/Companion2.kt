/*
 * Empty class; its private constructor leaves outside code no way to create one.
 */
package app.roster.sort

class Companion2 private constructor()
