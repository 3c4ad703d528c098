/*
 * A Toast that, the first time it is shown, uses reflection to swap the Handler inside the toast's
 * internal mTN object for a WeakMessageHandler that routes messages back to this object. Each
 * routed message or runnable is run through the saved handler or directly, and any Throwable is
 * logged instead of propagated. After each one, the toast's internal view is read by reflection;
 * once it is null, the saved handler is put back. The handler is also put back if show itself
 * throws. If the swap fails, super.show still runs with the toast's own handler.
 */
package com.seldezo.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MessageDispatcher;
import com.seldezo.platform.WeakMessageHandler;

import java.lang.reflect.Field;

public class HijackedToast extends Toast implements MessageDispatcher {
	public HijackedToast(Context context) {
		super(context);
	}

	private Handler hijackedHandler;
	private WeakMessageHandler hijackedHolder;

	@Override
	public void show() {
		// The swap happens only once; a non-null hijackedHandler means the original handler is
		// saved and must be restored later.
		if (hijackedHandler == null) {
			hijackedHolder = new WeakMessageHandler(this, true);
			// swapHandler returns the previous handler, or null if reflection failed and nothing
			// was replaced.
			hijackedHandler = swapHandler(this, hijackedHolder);
			if (hijackedHandler != null) {
				AppLog.debug("(TOAST) Hijacked a toast", "entry", "(TOAST) Hijacked a toast");
			} else {
				AppLog.error("(TOAST) Failed to hijack a toast", "entry", "(TOAST) Failed to hijack a toast", (Throwable) null);
			}
		}
		try {
			super.show();
		} catch (Throwable ex) {
			AppLog.error("(TOAST) Can't show a toast", "entry", "(TOAST) Can't show a toast", ex);
			reverseHijack();
		}
	}

	@Override
	public void postRunnable(Runnable action) {
		try {
			action.run();
		} catch (Throwable ex) {
			AppLog.error("(TOAST) Failed to show a toast", "entry", "(TOAST) Failed to show a toast", ex);
		}
		checkViewAttached();
	}

	private void checkViewAttached() {
		View v = null;
		// Any reflection failure leaves v null, which is treated like a detached view and undoes
		// the swap.
		try {
			Field tnField = Toast.class.getDeclaredField("mTN");
			tnField.setAccessible(true);
			Object tn = tnField.get(this);
			Field viewField = tn.getClass().getDeclaredField("mView");
			viewField.setAccessible(true);
			v = (View)viewField.get(tn);
		} catch (Throwable ignored) {
		}
		if (v == null) {
			reverseHijack();
		}
	}

	private void reverseHijack() {
		if (hijackedHandler != null) {
			AppLog.debug("(TOAST) Reversing toast hijack", "entry", "(TOAST) Reversing toast hijack");
			// Putting the saved handler back makes later messages go through the toast's own
			// handler again.
			swapHandler(this, hijackedHandler);
			hijackedHandler = null;
			hijackedHolder = null;
		}
	}

	private static Handler swapHandler(Toast toast, Handler newHandler) {
		try {
			Field tnField = Toast.class.getDeclaredField("mTN");
			tnField.setAccessible(true);
			Object tn = tnField.get(toast);
			Field handlerField = tn.getClass().getDeclaredField("mHandler");
			handlerField.setAccessible(true);
			Handler oldHandler = (Handler)handlerField.get(tn);
			handlerField.set(tn, newHandler);
			return oldHandler;
		} catch (Throwable ignored) {
			return null;
		}
	}

	@Override
	public void receiveMessage(Message message) {
		// Messages that arrive after the swap was undone are dropped.
		if (hijackedHandler == null) return;
		try {
			hijackedHandler.handleMessage(message);
		} catch (Throwable ex) {
			AppLog.error("(TOAST) Failed to show a toast", "entry", "(TOAST) Failed to show a toast", ex);
		}
		checkViewAttached();
	}

}
