/*
 * A ValueHolder that adds nothing and starts with the given value.
 */
package com.seldezo.client.core

class DefaultValueHolder(value: Any?) : ValueHolder(value)
