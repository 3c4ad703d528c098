package com.seldezo.ui;

import com.seldezo.core.progress.ProgressListener;

public final class RunThenRefreshCallback implements ProgressListener {
	public final MainActivity activity;
	public final Runnable onDone;
	@Override
	public final void onFinished(int inprogress, int progress) {
		SeldezoActivityBase a = this.activity;
		Runnable onDone = this.onDone;
		if (onDone != null) onDone.run();
		a.setBusy(false);
	}
	public RunThenRefreshCallback(MainActivity activity, Runnable onDone) {
		this.activity = activity;
		this.onDone = onDone;
	}
}
