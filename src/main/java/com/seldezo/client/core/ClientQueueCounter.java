/*
 * Adapts a ClientSession to StatusEvents. The throttle interval it reports is the session's
 * contact count, and each status change sends event 143 with the session through AppLog.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.AppLog;

class ClientQueueCounter implements StatusEvents {
   final ClientSession client;

   ClientQueueCounter(ClientSession client) {
      this.client = client;
   }

   @Override
   public int getThrottleInterval() {
      return this.client.contacts.getContactCount();
   }

   @Override
   public void onStatusChanged() {
      AppLog.sendEvent(143, this.client);
   }
}
