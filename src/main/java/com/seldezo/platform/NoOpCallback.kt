/*
 * An EntryDescriptor with no members, constructible only within this module.
 */
package com.seldezo.platform

import app.collections.EntryDescriptor

class NoOpCallback internal constructor() : EntryDescriptor
