/*
 * Empty class with an empty companion object, holding no state or behavior.
 */
package com.seldezo.ui

class ListDefaults {
    companion object
}
