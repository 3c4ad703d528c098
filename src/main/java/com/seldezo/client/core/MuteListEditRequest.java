/*
 * Sends one edit_muted_list command built from the mute and unmute lists, started directly from
 * the constructor.
 */
package com.seldezo.client.core;

import app.collections.ItemList;

class MuteListEditRequest extends ListEditCommand {
   public MuteListEditRequest(ClientSession session, ItemList mute, ItemList unmute) {
      super(session);
      this.chunks = buildCommandChunks("edit_muted_list", null, "mute", "unmute", mute, unmute);
      this.start();
   }
}
