/*
 * Holds no members, and the private constructor prevents any instance.
 */
package com.seldezo.ui

class WindowHelpers private constructor()
