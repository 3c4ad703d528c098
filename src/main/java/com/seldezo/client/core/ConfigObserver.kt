/*
 * Single-method callback, so a lambda can be passed to addObserver.
 */
package com.seldezo.client.core

fun interface ConfigObserver
{

	fun onChanged()
}
