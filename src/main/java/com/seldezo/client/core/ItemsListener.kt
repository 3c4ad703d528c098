/*
 * Receives a batch of BLE service descriptions as one array.
 */
package com.seldezo.client.core

import com.seldezo.platform.BleServiceInfo

interface ItemsListener {
    fun onItems(infos: Array<BleServiceInfo>)
}
