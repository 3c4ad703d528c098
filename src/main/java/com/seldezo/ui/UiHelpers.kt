/*
 * Empty class whose private constructor allows no instances to be created.
 */
package com.seldezo.ui

class UiHelpers private constructor() {
}
