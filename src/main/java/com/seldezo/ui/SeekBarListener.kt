/*
 * Turns a seek bar's movements into playback positions for a HistoryPanel. onStartTrackingTouch
 * marks the panel as seeking, and onProgressChanged shows the time under the thumb. On release,
 * onStopTrackingTouch seeks the player, clears the flag and calls finishSeek. In every handler the
 * player follows the panel mode: the main player when the mode is NONE, otherwise the alt player.
 */
package com.seldezo.ui

import android.widget.SeekBar

import com.seldezo.platform.TimeUtils

import app.history.HistoryPlayer

class SeekBarListener internal constructor(internal val panel: HistoryPanel) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // fromUser is not checked, so the time text also follows programmatic progress changes
        // while playback is active.
        if (HistoryPanel.hasPlaybackActive(panel)) {
            val player: HistoryPlayer?
            if (HistoryPanel.getTimeView(panel) == null) return
            if (HistoryPanel.getMode(panel) == ContextMenuAction.NONE) {
                player = HistoryPanel.getMainPlayer(panel)
            } else {
                player = HistoryPanel.getAltPlayer(panel)
            }
            if ((player != null) && player.hasItem()) {
                val timeView = HistoryPanel.getTimeView(panel)
                if (timeView != null) {
                    // Progress counts thousandths of mediaFormat. With mediaFormat 60000, progress
                    // 500 gives 60000 * 500 / 1000 = 30000. The product is taken as Long so it
                    // cannot overflow Int before the division.
                    timeView.text = TimeUtils.formatDuration((progress.toLong() * player.mediaFormat / 1000).toInt(), true)
                }
                val view = HistoryPanel.getTimeView(panel)
                if (view != null) {
                    view.isSelected = true
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        HistoryPanel.setSeeking(panel, true)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val player: HistoryPlayer?
        if (HistoryPanel.isSeeking(panel)) {
            if (HistoryPanel.getMode(panel) == ContextMenuAction.NONE) {
                player = HistoryPanel.getMainPlayer(panel)
            } else {
                player = HistoryPanel.getAltPlayer(panel)
            }
            if (player != null) {
                if (player.hasItem()) {
                    val progress = seekBar.progress
                    player.seek((progress.toLong() * player.mediaFormat / 1000).toInt())
                }
            }
        }
        // These two calls run on every release, even when no seek was made, so the panel always
        // leaves the seeking state.
        HistoryPanel.setSeeking(panel, false)
        HistoryPanel.finishSeek(panel)
    }
}
