/*
 * Has a private constructor and no members, so it cannot be instantiated.
 */
package com.seldezo.ui

class StaticFactoryB private constructor()
