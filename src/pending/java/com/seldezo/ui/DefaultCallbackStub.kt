package com.seldezo.ui

import lib.shared.Callbacks

/**
 * Adds no members to Callbacks.Base, giving a concrete instance of it.
 */
class DefaultCallbackStub : Callbacks.Base()
