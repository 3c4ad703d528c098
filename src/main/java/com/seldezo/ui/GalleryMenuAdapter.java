/*
 * Menu for the image shown in GalleryActivity. getItemCount rebuilds the shared items list each
 * time it is called, adding rate, save, delete and report entries. Save is always added; the other
 * three depend on the current page's ChatMessage, the client session and the open contact.
 * isItemEnabled, onItemBind and onItemClick then read an entry by position, using the Counter's
 * count as the menu id. Rating is done through the thumb buttons bound into the rate row. onEvent
 * refreshes the list for a set of event types, and dismissal clears the activity's menuDialog
 * reference.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.collections.Counter;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.ChatMessage;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.ContactList;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.RecipientsEvent;
import com.seldezo.client.core.messages.MessageAction;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.beltator.R;

class GalleryMenuAdapter extends MenuDialog {
   final GalleryActivity activity;
   /**
    * Passed in by the creator and changed here; each entry is cast to Counter and its getCount is
    * read as an R.id menu id.
    */
   final ArrayList items;

   GalleryMenuAdapter(GalleryActivity activity, boolean cancelOnTouchOutside, boolean lightTheme, ArrayList items) {
      super(cancelOnTouchOutside, lightTheme);
      this.activity = activity;
      this.items = items;
   }

   @Override
   public void onDismissed() {
      // Clears the activity's reference so it no longer points at a closed menu.
      this.activity.menuDialog = null;
   }

   @Override
   public int getItemCount() {
      // Cleared first so that repeated calls do not add the same entries twice.
      this.items.clear();
      ClientSession client = AppGlobals.getNetwork();
      ChatMessage message;
      // The message comes from the current page's tag; with no page or no tag it is null, which
      // turns off rate and report.
      if(this.activity.currentPage != null) {
         ContactListItem tag = (ContactListItem)this.activity.currentPage.getTag();
         if(tag != null) {
            message = tag.getChatMessage();
         } else {
            message = null;
         }
      } else {
         message = null;
      }

      ChannelUser sender;
      if(message != null) {
         sender = message.getSession();
      } else {
         sender = null;
      }

      boolean canRate;
      // Rating needs a synced message, a client that is not in offline-allowed mode and a contact
      // that supports voice.
      if(message != null && client != null && !client.isOfflineAllowed() && message.isSynced() && this.activity.contact != null && this.activity.contact.supportsVoice()) {
         canRate = true;
      } else {
         canRate = false;
      }

      boolean canDelete = false;
      if(client != null) {
         canDelete = false;
         // Delete is offered only when the account's selection-changes value is false and the
         // contact's getNoTags set does not contain DELETE.
         if(!(Boolean)client.getAccountManager().getSelectionChanges().getValue()) {
            canDelete = false;
            if(this.activity.contact != null) {
               canDelete = false;
               if(!this.activity.contact.getNoTags().contains(MessageAction.DELETE)) {
                  canDelete = true;
               }
            }
         }
      }

      // Report needs an incoming message in a Channel from a sender whose name differs from the
      // logged-in username.
      boolean canReport = false;
      if(client != null) {
         canReport = false;
         if(!client.isOfflineAllowed()) {
            canReport = false;
            if(message != null) {
               canReport = false;
               if(message.isIncoming()) {
                  canReport = false;
                  if(this.activity.contact instanceof Channel) {
                     canReport = false;
                     if(sender != null) {
                        canReport = false;
                        if(!sender.sameName(client.getUsername())) {
                           canReport = true;
                        }
                     }
                  }
               }
            }
         }
      }

      // Entries are added in the order rate, save, delete, report; with all flags true the count
      // is 4, with none it is 1 (save only).
      if(canRate) {
         AppLog.addItem(R.id.menu_rate_message, this.items);
      }

      AppLog.addItem(R.id.menu_save_message, this.items);
      if(canDelete) {
         AppLog.addItem(R.id.menu_delete_message, this.items);
      }

      if(canReport) {
         AppLog.addItem(R.id.menu_report_message, this.items);
      }

      return this.items.size();
   }

   @Override
   public boolean isItemEnabled(int position) {
      // The value returned is true when the item is enabled. Out-of-range positions, or no current
      // page, give false.
      boolean disabled = false;
      boolean result = disabled;
      if(this.activity.currentPage != null) {
         result = disabled;
         if(position >= 0) {
            result = disabled;
            if(position < this.items.size()) {
               int id = ((Counter)this.items.get(position)).getCount();
               if(id == R.id.menu_rate_message) {
                  disabled = true;
                  // Rate is enabled only when the image is ready and isLoginPending is true; if
                  // either is false it is disabled.
                  if(!this.activity.imageReady || !SeldezoBase.getInstance().getClient().isLoginPending()) {
                     disabled = false;
                  }

                  return disabled;
               }

               if(id == R.id.menu_save_message) {
                  disabled = true;
                  // Save is enabled only when the image is ready and no export is running; for
                  // example, imageReady true with exporting true gives false.
                  if(!this.activity.imageReady || this.activity.exporting) {
                     disabled = false;
                  }

                  return disabled;
               }

               // Delete is enabled whenever the page and position are valid.
               if(id == R.id.menu_delete_message) {
                  return true;
               }

               result = disabled;
               if(id == R.id.menu_report_message) {
                  result = disabled;
                  // Report follows the same two conditions as rate.
                  if(this.activity.imageReady) {
                     result = disabled;
                     if(SeldezoBase.getInstance().getClient().isLoginPending()) {
                        result = true;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   @Override
   public void onItemClick(View view, int position) {
      // The rate entry has no branch here, so tapping its row does nothing itself.
      if(position >= 0 && position < this.items.size()) {
         int id = ((Counter)this.items.get(position)).getCount();
         if(id == R.id.menu_save_message) {
            GalleryActivity.exportCurrentImage(this.activity);
         } else if(id == R.id.menu_delete_message) {
            // The boolean picks a plain delete (false) or a delete with a report (true).
            GalleryActivity.deleteCurrentImage(this.activity, false);
         } else if(id == R.id.menu_report_message) {
            GalleryActivity.deleteCurrentImage(this.activity, true);
         }
      }

   }

   @Override
   public void onItemBind(View view, int position) {
      MessageFormatter formatter = AppGlobals.getDeviceInfo();
      ImageView iconView = (ImageView)view.findViewById(R.id.info_icon);
      TextView nameText = (TextView)view.findViewById(R.id.name_text);
      TextView infoText = (TextView)view.findViewById(R.id.info_text);
      View separator1 = view.findViewById(R.id.separator1);
      View separator2 = view.findViewById(R.id.separator2);
      ImageButton upButton = (ImageButton)view.findViewById(R.id.button1);
      ImageButton downButton = (ImageButton)view.findViewById(R.id.button2);
      // Row enabled state comes from isItemEnabled; the icon is also enabled when iconEnabled is
      // set for the rate row.
      boolean enabled = this.isItemEnabled(position);
      IconStyle upStyle = IconStyle.DEFAULT;
      IconStyle downStyle = IconStyle.DEFAULT;
      String name = null;
      String info = null;
      String icon = null;
      String upIcon = null;
      String downIcon = null;
      boolean iconEnabled = false;
      boolean upEnabled = false;
      boolean downEnabled = false;
      View.OnClickListener upListener = null;
      View.OnClickListener downListener = null;
      // With an out-of-range position the defaults stay, so the row shows no text and hides its
      // icon and both buttons.
      if(position >= 0 && position < this.items.size()) {
         int id = ((Counter)this.items.get(position)).getCount();
         if(id == R.id.menu_rate_message) {
            ClientSession client = SeldezoBase.getInstance().getClient();
            name = formatter.formatName("menu_rate_image");
            iconEnabled = client.isLoginPending();
            ChatMessage message = GalleryActivity.getCurrentMessage(this.activity);
            // Thumb buttons appear only when there is a current message and the contact is a
            // Channel that supports voice.
            if(message != null && this.activity.contact instanceof Channel && this.activity.contact.supportsVoice()) {
               upIcon = "ic_thumb_up";
               downIcon = "ic_thumb_down";
               boolean canVote = client.isLoginPending();
               int votes;
               // Vote count from the channel: below 1 shows the no-votes text, 1 the single-vote
               // text, otherwise the count is locale-formatted into %count%, e.g. 1234 becomes
               // "1,234" in an English locale.
               if(canVote) {
                  votes = ((Channel)this.activity.contact).getRetryCount();
                  if(votes < 1) {
                     info = formatter.formatName("menu_rate_no_votes");
                  } else if(votes == 1) {
                     info = formatter.formatName("menu_rate_one_vote");
                  } else {
                     info = formatter.formatName("menu_rate_many_votes").replace("%count%", NumberFormat.getInstance().format((long)votes));
                  }
               } else {
                  // When voting is not possible the info line stays empty and votes counts as 0,
                  // so both buttons are disabled.
                  info = null;
                  votes = 0;
               }

               // The user's own vote: positive is up, negative is down
               int ownVote = message.getFlagCount();
               // Both buttons use the same test; for example, with canVote true, ownVote 0 and
               // votes 0 both are disabled, while votes 3 enables both.
               upEnabled = canVote && (ownVote != 0 || votes > 0);
               downEnabled = canVote && (ownVote != 0 || votes > 0);
               // ownVote 1 makes up green and down default, -1 makes down red and up default, and
               // 0 leaves both default.
               upStyle = ownVote < 1 ? IconStyle.DEFAULT : IconStyle.GREEN;
               downStyle = ownVote > -1 ? IconStyle.DEFAULT : IconStyle.RED;
               if(upEnabled) {
                  // A tap rates the image and then closes the menu.
                  upListener = v -> {
                     GalleryActivity.rateCurrentImage(this.activity, true);
                     this.dismiss();
                  };
               }

               if(downEnabled) {
                  downListener = v -> {
                     GalleryActivity.rateCurrentImage(this.activity, false);
                     this.dismiss();
                  };
               }
            }

            icon = "ic_rate_message";
         } else if(id == R.id.menu_save_message) {
            name = formatter.formatName("menu_save_image");
            icon = "ic_save";
         } else if(id == R.id.menu_delete_message) {
            name = formatter.formatName("menu_delete_image");
            icon = "ic_delete";
         } else if(id == R.id.menu_report_message) {
            name = formatter.formatName("menu_delete_and_report_image");
            icon = "ic_flag";
         }
      }

      nameText.setText(name);
      infoText.setText(info);
      // The info line is hidden when MediaUtils.isEmpty reports it empty, as for save, delete and
      // report rows.
      infoText.setVisibility(MediaUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
      iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
      ImageLoaderFacade.applyViewText(iconView, icon);
      iconView.setEnabled(enabled || iconEnabled);
      // Each separator is shown or hidden with its button, since both depend on whether that
      // button's icon was set.
      upButton.setVisibility(upIcon != null ? View.VISIBLE : View.GONE);
      separator1.setVisibility(upIcon != null ? View.VISIBLE : View.GONE);
      upButton.setEnabled(upEnabled);
      ImageLoaderFacade.applyTextStyle(upButton, upIcon, upStyle);
      // A disabled button gets a null listener and is made non-clickable, so a tap on it does
      // nothing.
      upButton.setOnClickListener(upListener);
      upButton.setClickable(upEnabled);
      downButton.setVisibility(downIcon != null ? View.VISIBLE : View.GONE);
      separator2.setVisibility(downIcon != null ? View.VISIBLE : View.GONE);
      downButton.setEnabled(downEnabled);
      ImageLoaderFacade.applyTextStyle(downButton, downIcon, downStyle);
      downButton.setOnClickListener(downListener);
      downButton.setClickable(downEnabled);
      view.setEnabled(enabled);
   }

   @Override
   public void onEvent(Event event) {
      boolean refresh = false;
      switch(event.getType()) {
      // These event types always rebuild the menu items.
      case 0:
      case 1:
      case 21:
      case 22:
      case 23:
      case 24:
      case 42:
      case 54:
      case 100:
         this.refreshItems();
         break;
      // Type 7 carries a ContactList; the menu refreshes only when the current message is synced
      // and the list contains the open contact.
      case 7:
         ChatMessage message = GalleryActivity.getCurrentMessage(this.activity);
         if(message != null && message.isSynced() && this.activity.contact != null && ((ContactList)event).contains(this.activity.contact)) {
            this.refreshItems();
            return;
         }
         break;
      // Type 43 carries a RecipientsEvent; it refreshes only when the event includes the current
      // message under those three flags.
      case 43:
         message = GalleryActivity.getCurrentMessage(this.activity);
         if(message != null) {
            RecipientsEvent recipientsEvent = (RecipientsEvent)event;
            if(recipientsEvent.includes(message, false, true, true)) {
               refresh = true;
            } else {
               refresh = false;
            }
         }

         if(refresh) {
            this.refreshItems();
            return;
         }
         break;
      // Type 103 carries a ContactItem payload; it refreshes only when that item has the same
      // identity as the open contact.
      case 103:
         if(this.activity.contact != null) {
            ContactItem item = (ContactItem)event.getPayload();
            if(this.activity.contact.sameIdentity(item)) {
               refresh = true;
            }
         }

         if(refresh) {
            this.refreshItems();
         }
      }

   }
}
