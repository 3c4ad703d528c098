/*
 * Routes clicks for several screens through one listener. The type code chosen at construction
 * selects a branch in onClick, and that branch casts target to the class it expects. Some branches
 * call the client's name resolver to start, end or report an emergency. Others check send
 * permission before acting on a history panel's text or emoji controls. The rest forward to a
 * single panel, menu or activity method, and every branch returns right after its work.
 */
package com.seldezo.ui

import android.view.View
import app.collections.FlagHolder
import app.collections.NameHolder
import app.util.BufferPool
import com.seldezo.client.core.emergency.InitiateResult
import com.seldezo.platform.Strings
import net.beltator.R

/**
 * type must be 0 to 24, and target must be of the class its branch casts to; a mismatch fails only
 * when the view is clicked.
 */
class ClickHandler(@JvmField val type: Int, @JvmField val target: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.type) {
            // Types 0 and 1 both close the confirming activity's dialog after calling the
            // resolver: 0 passes the full exit context to endEmergency, while 1 passes only the
            // exit method to notifyExit.
            0 -> {
                val act = this.target as ConfirmEmergencyExitActivity
                SeldezoBase.getInstance().getClient().getNameResolver().endEmergency(act.exitMethod, act.contact, act.subchannel, act.channelUser, act.history)
                act.dismissDialog()
                return
            }
            1 -> {
                val act = this.target as ConfirmEmergencyExitActivity
                SeldezoBase.getInstance().getClient().getNameResolver().notifyExit(act.exitMethod)
                act.dismissDialog()
                return
            }
            2 -> {
                val panel = this.target as HistoryPanel
                val contact = panel.contact
                val editText = panel.getTextingEditText()
                val listView = panel.getListView()
                // All three must be present; if any is null the click does nothing.
                if (contact != null && editText != null && listView != null) {
                    val allowed = FlagHolder()
                    val nameHolder = NameHolder()
                    // Direct-only contacts are checked with the text rule and others with the
                    // alert rule. Both checks fill the two holders passed in: allowed is read
                    // next, and nameHolder's name is shown as a toast when sending is refused.
                    if (contact.isDirectOnly()) {
                        SeldezoActivity.canSendText(contact, allowed, nameHolder, false)
                    } else {
                        SeldezoActivity.canSendAlert(contact, allowed, nameHolder, false, false)
                    }
                    // When refused, focus leaves the edit text for the list, and a toast appears
                    // only if the name text is non-empty.
                    if (!allowed.getValue()) {
                        editText.clearFocus()
                        listView.requestFocus()
                        if (!Strings.isEmpty(nameHolder.getName())) {
                            panel.getActivity().showToast(nameHolder.getName())
                            return
                        }
                        return
                    }
                    editText.requestFocus()
                    return
                }
                return
            }
            3 -> {
                val panel = this.target as HistoryPanel
                val contact = panel.contact
                // Same permission check as type 2, but a refusal leaves focus alone; only an
                // allowed send toggles the emoji popup.
                if (contact != null && panel.getEmojiPopup() != null) {
                    val allowed = FlagHolder()
                    val nameHolder = NameHolder()
                    if (contact.isDirectOnly()) {
                        SeldezoActivity.canSendText(contact, allowed, nameHolder, false)
                    } else {
                        SeldezoActivity.canSendAlert(contact, allowed, nameHolder, false, false)
                    }
                    if (!allowed.getValue()) {
                        if (!Strings.isEmpty(nameHolder.getName())) {
                            panel.getActivity().showToast(nameHolder.getName())
                            return
                        }
                        return
                    }
                    panel.getEmojiPopup()?.toggle()
                    return
                }
                return
            }
            4 -> {
                // The keyboard is hidden before the camera-photo menu action runs for the panel's
                // contact.
                BufferPool.hideKeyboard(view)
                val panel = this.target as HistoryPanel
                panel.handleMenuItem(panel.getActivity(), R.id.menu_send_camera_photo, panel.contact, view)
                return
            }
            5 -> {
                (this.target as HistoryPanel).releaseViews()
                return
            }
            6 -> {
                (this.target as HistoryPanel).markHistoryDirty()
                return
            }
            // Types 6 and 7 perform the same action, so either code can be used.
            7 -> {
                (this.target as HistoryPanel).markHistoryDirty()
                return
            }
            8 -> {
                (this.target as HistoryPanel).updateOverscroll()
                return
            }
            9 -> {
                (this.target as HistoryPanel).updateKeepAwake()
                return
            }
            10 -> {
                (this.target as HistoryPanel).dismissSelection()
                return
            }
            11 -> {
                (this.target as HistoryPanel).toggleEmojiPopup()
                return
            }
            12 -> {
                (this.target as HistoryPanel).requestHistoryUpdate()
                return
            }
            13 -> {
                (this.target as HistoryPanel).setMode(ContextMenuAction.NONE, true)
                return
            }
            // Types 13 and 14 both reset the panel mode to NONE.
            14 -> {
                (this.target as HistoryPanel).setMode(ContextMenuAction.NONE, true)
                return
            }
            15 -> {
                val client = SeldezoBase.getInstance().getClient()
                val panel = this.target as HistoryPanel
                // Share mode is entered only when the client is signed in, a selection is active
                // and the panel has a contact; otherwise the click is ignored.
                if (client.isSignedIn() && panel.isSelectionActive() && panel.contact != null) {
                    panel.setMode(ContextMenuAction.SHARE, true)
                    return
                }
                return
            }
            16 -> {
                val panel = this.target as HistoryPanel
                // Delete mode needs only an active selection, not a signed-in client or a contact.
                if (panel.isSelectionActive()) {
                    panel.setMode(ContextMenuAction.DELETE, true)
                    return
                }
                return
            }
            17 -> {
                val panel = this.target as HistoryPanel
                val contact = panel.contact
                val editText = panel.getTextingEditText()
                if (contact != null && editText != null) {
                    val allowed = FlagHolder()
                    val nameHolder = NameHolder()
                    if (contact.isDirectOnly()) {
                        SeldezoActivity.canSendText(contact, allowed, nameHolder, false)
                    } else {
                        SeldezoActivity.canSendAlert(contact, allowed, nameHolder, false, false)
                    }
                    if (!allowed.getValue()) {
                        if (!Strings.isEmpty(nameHolder.getName())) {
                            panel.getActivity().showToast(nameHolder.getName())
                            return
                        }
                        return
                    }
                    // A null editable counts as empty text, and only non-empty text is sent. The
                    // field is cleared only after a send, so refused or empty input stays in
                    // place.
                    val text = (editText.getText() ?: "").toString()
                    if (!Strings.isEmpty(text)) {
                        App.sendText(contact, text)
                        editText.setText("")
                        return
                    }
                    return
                }
                return
            }
            18 -> {
                val act = this.target as MessageMenuAdapter
                // Types 18 and 19 vote on the menu's source message for the host's contact, true
                // for 18 and false for 19, then dismiss the menu.
                App.vote(act.host.contact, act.source, true)
                act.dismiss()
                return
            }
            19 -> {
                val act = this.target as MessageMenuAdapter
                App.vote(act.host.contact, act.source, false)
                act.dismiss()
                return
            }
            20 -> {
                (this.target as HistoryDownloadItem).callback?.hide()
                return
            }
            21 -> {
                (this.target as MeshUserProfileActivity).getHelper().openChangePassword()
                return
            }
            22 -> {
                val act = this.target as SendEmergencyAlertActivity
                // The flag is set before the emergency starts and the dialog closes; type 23
                // dismisses the same dialog without setting it.
                act.pressedPositiveButton = true
                SeldezoBase.getInstance().getClient().getNameResolver().startEmergency(InitiateResult.SEND)
                act.dialogDelegate?.dismiss()
                return
            }
            23 -> {
                val act = this.target as SendEmergencyAlertActivity
                act.dialogDelegate?.dismiss()
                return
            }
            24 -> {
                (this.target as TextingAnnouncementActivity).finish()
                return
            }
            else -> throw NullPointerException()
        }
    }
}
