/*
 * A Callbacks.Base subclass with no overrides of its own.
 */
package com.seldezo.ui

import com.seldezo.client.core.Callbacks

class DefaultCallbackStub : Callbacks.Base()
