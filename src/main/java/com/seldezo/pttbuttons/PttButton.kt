package com.seldezo.pttbuttons

/** A PTT button as ButtonsManager hands it to its handler: any button of the registry. */
typealias PttButton = com.seldezo.client.core.PttButton
