/*
 * Declares an empty class Helpers whose private constructor keeps other code from creating
 * instances.
 */
package com.seldezo.ui

class Helpers private constructor()
