package com.seldezo.pttbuttons

import com.seldezo.client.core.Button2

/** A PTT button as ButtonsManager hands it to its handler: any button of the registry. */
typealias PttButton = Button2
