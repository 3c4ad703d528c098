package com.seldezo.client.core

interface ConfigObserver
{

	// Carries no details, so observers must re-read the value they watch.
	fun onChanged()
}
