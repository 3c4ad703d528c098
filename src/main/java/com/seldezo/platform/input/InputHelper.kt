/*
 * A memberless class whose private constructor blocks instantiation from outside.
 */
package com.seldezo.platform.input

class InputHelper private constructor()
