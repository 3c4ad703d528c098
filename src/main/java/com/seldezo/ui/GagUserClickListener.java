package com.seldezo.ui;

import android.view.View;

/**
 * The clock button of the user menu's gag row: closes the menu, then the chat screen asks how long
 * to gag the channel user at the menu's position.
 */
final class GagUserClickListener implements View.OnClickListener {
	private final ContactMenuAdapter menu;
	private final int position;

	GagUserClickListener(ContactMenuAdapter menu, int position) {
		this.menu = menu;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		menu.owner.onSelectGagDuration(position);
	}
}
