/*
 * Runnable that moves the given list's selection to a fixed position when it runs.
 */
package com.seldezo.ui

internal class ListScrollTask constructor(
    private val list: ListViewEx,
    private val position: Int
) : Runnable {

    public override fun run() {
        this.list.setSelection(this.position)
    }

}
