/*
 * A type with no members whose private constructor blocks outside instantiation.
 */
package com.seldezo.client.core.emergency

class EmergencyConstants private constructor()
