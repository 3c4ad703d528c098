/*
 * Event with code 156 that carries a single ButtonType value.
 */
package com.seldezo.client.core.events

import com.seldezo.client.core.emergency.ButtonType

class ButtonEvent(val buttonType: ButtonType) : Event(156)
