/*
 * Empty class with no members; HeaderReader's constructor takes one as an argument.
 */
package app.history;

class CacheUtil {}
