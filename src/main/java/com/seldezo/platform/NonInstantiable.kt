package com.seldezo.platform

/**
 * It has no members and no factory, so nothing can ever construct it.
 */
class NonInstantiable private constructor() // Do not allow instances of this class to be created.
