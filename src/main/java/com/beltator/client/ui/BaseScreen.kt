/*
 * Empty class whose behavior comes entirely from PttStub; its constructor is module-internal.
 */
package com.beltator.client.ui

import app.ipc.PttStub

class BaseScreen internal constructor() : PttStub()
