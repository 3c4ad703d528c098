/*
 * An empty EntryDescriptor that can only be constructed inside its module.
 */
package com.seldezo.platform

import app.collections.EntryDescriptor

class DefaultListener internal constructor() : EntryDescriptor
