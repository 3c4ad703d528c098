/*
 * Shows a contact's reputation values and ranks, globally and optionally within one channel, along
 * with a downloaded chart image. onCreate resets every value and starts a global
 * ReputationRequest. Its callback either ends with a status, starts a channel request whose
 * callback continues the same way, or downloads the chart. The shared loading flag, rankState and
 * lastBounds (from scroll view events) decide in layoutChart which of the chart, the value rows
 * and the status text are visible. Sign-in is checked before each request, and callbacks return
 * early once the activity is dead or onDestroy has cleared flipper.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.ReputationRequest;
import com.seldezo.core.images.DrawableReference;
import com.seldezo.core.images.ImageHolder;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BitmapData;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.Tracker;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import com.seldezo.platform.HttpClient;
import lib.core.strings.LocalizedStrings;
import net.beltator.R;

import java.text.NumberFormat;

public class ReputationActivity extends SeldezoActivity {

	/**
	 * In NONE the value rows are shown. NO_RANK and NOT_SIGNED_IN both replace them with the
	 * not-available status text.
	 */
	private enum RankState {
		NONE,
		NO_RANK,
		NOT_SIGNED_IN
	};

	private String contactName;
	private String channelName;
	/**
	 * Set in onCreate and cleared when a request path ends. While it is true, layoutChart keeps
	 * the whole flipper invisible.
	 */
	boolean loading;

	/**
	 * The *RepValue fields hold getRank() results and the *RankValue fields hold getReputation()
	 * results. A *RepValue above zero makes its pair of rows visible.
	 */
	private int allTimeGlobalRepValue;
	private int sixMonthGlobalRepValue;
	private int allTimeGlobalRankValue;
	private int sixMonthGlobalRankValue;

	private int allTimeChannelRepValue;
	private int sixMonthChannelRepValue;
	private int allTimeChannelRankValue;
	private int sixMonthChannelRankValue;

	private RankState rankState = RankState.NONE;
	
	private View flipper;
	ProfileImageView graphView;
	private TextView statusView;
	private ScrollViewEx scrollView;

	private View allTimeGlobalRep;
	private View sixMonthGlobalRep;
	private View allTimeGlobalRank;
	private View sixMonthGlobalRank;
	private View allTimeChannelRep;
	private View sixMonthChannelRep;
	private View allTimeChannelRank;
	private View sixMonthChannelRank;

	/**
	 * Screen rect from the latest scroll event. While it is null, layoutChart hides everything.
	 */
	private Rect lastBounds;

	// ///////////////////////////////////////////////////////////////////////////
	// PRIVATE MEMBERS
	// ///////////////////////////////////////////////////////////////////////////

	private void loadReputationChart(String chartUri) {
		// Downloads the chart with a one-shot HttpClient, and both callbacks detach the listener
		// first. A decoded image goes to the main thread. Data that can't be decoded takes the
		// same path as a network error.
		if (!isActivityAlive() || graphView == null) {
			return;
		}

		if (!TextUtils.isEmpty(chartUri)) {
			final MessageStore c = new HttpClient();
			MessageStoreListener listener = new MessageStoreListener() {
				@Override
				public void onChunks(MessageStore call, byte[][] rawData) {
					c.setListener(null);
					if (isActivityAlive()) {
						final BitmapData data = new BitmapData(rawData);
						if (data.get() != null) {
							SeldezoBaseApplication.getInstance().postOnMainThread(new ReputationChartRunnable(ReputationActivity.this, data), 0);
						}
						else {
							onStatus(call, 0, "can't decode data");
						}
					}
				}

				@Override
				public void onStatus(MessageStore call, int errorCode, String err) {
					c.setListener(null);
					Log.error("(REP) Failed to get reputation chart (" + errorCode + ", " + err + ")");
					if (isActivityAlive()) {
						SeldezoBaseApplication.getInstance().postOnMainThread(new ReputationRefreshRunnable(ReputationActivity.this), 0);
					}
				}
				};
			c.setListener(listener);
			c.getAsync(chartUri, null, true, true, null);
		}
		else {
			// With no chart link, loading ends. Clearing the tiles makes layoutChart hide the
			// graph while the rows stay.
			loading = false;
			graphView.clearTiles();
			setToolbarVisible(loading);
			updateStatusText();
			layoutChart();
		}
	}

	/**
	 * Each pair is passed as rank field then rep field. The section headings appear when any of
	 * the four rep fields is above zero.
	 */
	private void updateRepViews() {
		bindRankRow(allTimeGlobalRep, allTimeGlobalRank, allTimeGlobalRankValue, allTimeGlobalRepValue);
		bindRankRow(sixMonthGlobalRep, sixMonthGlobalRank, sixMonthGlobalRankValue, sixMonthGlobalRepValue);
		bindRankRow(allTimeChannelRep, allTimeChannelRank, allTimeChannelRankValue, allTimeChannelRepValue);
		bindRankRow(sixMonthChannelRep, sixMonthChannelRank, sixMonthChannelRankValue, sixMonthChannelRepValue);

		findViewById(R.id.rep).setVisibility((allTimeGlobalRepValue > 0 || sixMonthGlobalRepValue > 0 || allTimeChannelRepValue > 0 || sixMonthChannelRepValue > 0) ? View.VISIBLE : View.GONE);
		findViewById(R.id.rank).setVisibility((allTimeGlobalRepValue > 0 || sixMonthGlobalRepValue > 0 || allTimeChannelRepValue > 0 || sixMonthChannelRepValue > 0) ? View.VISIBLE : View.GONE);
	}

	// Both rows are shown only when the rank is known
	private void bindRankRow(View repView, View rankView, int rank, int rep) {
		// The rep row's value shows the rank argument. The rank row fills %rank% in a localized
		// template with the rep argument, and both numbers are formatted for the locale.
		repView.setVisibility(rep > 0 ? View.VISIBLE : View.GONE);
		rankView.setVisibility(rep > 0 ? View.VISIBLE : View.GONE);
		if (rep > 0) {
			TextView tv = repView.findViewById(R.id.value);
			tv.setText(NumberFormat.getInstance().format(rank));
			TextView rankText = rankView.findViewById(R.id.value);
			String term = AppServices.getLocalizedStrings().get("rep_rank_value");
			term = term.replace("%rank%", NumberFormat.getInstance().format(rep));
			rankText.setText(term);
		}
	}

	final void updateStatusText() {
		if (statusView != null) {
			LocalizedStrings loc = AppServices.getLocalizedStrings();
			String text = "";
			// In state NONE the text is left empty.
			switch (rankState) {
			case NO_RANK:
			case NOT_SIGNED_IN:
				text = loc.get("rep_not_available");
				break;
			}
			statusView.setText(text);
		}
	}

	/**
	 * Matches the toolbar to the current loading flag.
	 */
	static void refreshGraph(ReputationActivity activity) {
		activity.setToolbarVisible(activity.loading);
	}

	/**
	 * Fits the graph to its bitmap inside the flipper, capped at the profile picture size. It then
	 * sets each view's visibility from lastBounds, loading, rankState and whether a bitmap tile
	 * exists.
	 */
	final void layoutChart() {
		if (!isActivityAlive() || flipper == null) {
			return;
		}
		boolean supported = false;
		Rect r = lastBounds;
		if (r != null) {
			ViewGroup.LayoutParams pp = graphView.getLayoutParams();
			ImageHolder h = graphView.getTileByTag(null);
			if (pp != null && h != null) {
				DrawableReference hd = h.getDrawableReference();
				if (hd != null) {
					Drawable d = hd.get();
					BitmapDrawable bd;
					if (d instanceof BitmapDrawable) {
						bd = (BitmapDrawable)d;
					}
					else {
						bd = null;
					}
					if (bd != null) {
						int sw = d.getIntrinsicWidth();
						int sh = d.getIntrinsicHeight();
						if (sw > 0 && sh > 0) {
							supported = true;
							int ps = EventHub.getDimension(R.dimen.profile_picture_size);
							int w = Math.min(flipper.getWidth(), ps);
							int h1 = Math.min(flipper.getHeight(), ps);
							// The fit is uniform. A 600x300 chart in a 720x1000 flipper with a 400
							// px cap gives scales 0.667 and 1.333, so 0.667 wins and the graph is
							// 400x200. The added 0.1 stops a product like 199.9999 from truncating
							// to 199.
							double scaleX = (double)w / (double)sw;
							double scaleY = (double)h1 / (double)sh;
							double scale = Math.min(scaleX, scaleY);
							pp.width = (int)((double)sw * scale + 0.1);
							pp.height = (int)((double)sh * scale + 0.1);
							graphView.requestLayout();
						}
					}
				}
			}
			if (!loading) {
				scrollView.requestLayout();
			}
		}
		// The graph needs a bitmap tile. The rows show only in state NONE and the status text only
		// in the other states, and everything stays hidden until bounds are known and loading is
		// over.
		graphView.setVisibility(lastBounds == null || loading || !supported ? View.GONE : View.VISIBLE);
		scrollView.setVisibility(lastBounds == null || loading || rankState != RankState.NONE ? View.INVISIBLE : View.VISIBLE);
		statusView.setVisibility(lastBounds == null || loading || rankState == RankState.NONE ? View.INVISIBLE : View.VISIBLE);
		flipper.setVisibility(lastBounds == null || loading ? View.INVISIBLE : View.VISIBLE);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// CALLBACKS
	// ///////////////////////////////////////////////////////////////////////////

	public void onGlobalReputationLoaded(ReputationRequest rep) {
		if (!isActivityAlive() || flipper == null) {
			return;
		}

		// The values are stored even when hasUser() is false; that case is only logged.
		allTimeGlobalRankValue = rep.getReputation();
		allTimeGlobalRepValue = rep.getRank();
		sixMonthGlobalRankValue = rep.getRep6m();
		sixMonthGlobalRepValue = rep.getRank6m();
		
		if (!rep.hasUser()) {
			Log.error("(REP) Failed to obtain global reputation data for " + contactName + " (" + rep.getErrorMessage() + ")");
		}

		// With a channel, sign-in is checked again before the second request. The global rows are
		// bound later, by updateRepViews in onChannelReputationLoaded.
		if (channelName != null) {
			// get channel reputation data
			ClientSession session = ClientLocator.getClient();
			boolean existingSession = session.isSignedIn() || session.isSigningIn();
			if (!existingSession) {
				loading = false;
				rankState = RankState.NOT_SIGNED_IN;
				setToolbarVisible(false);
				updateStatusText();
				layoutChart();
				return;
			}
			ReputationRequest chanRep = new ReputationRequest(session, contactName, channelName, true);
			chanRep.start(SeldezoBaseApplication.getInstance(), () -> onChannelReputationLoaded(chanRep));
		}
		else {
			// Without a channel, the chart is loaded only when a global rep field is positive.
			// Otherwise the status reports no rank.
			if (allTimeGlobalRepValue > 0 || sixMonthGlobalRepValue > 0) {
				updateRepViews();
				loadReputationChart(rep.getChart());
			}
			else {
				loading = false;
				rankState = RankState.NO_RANK;
				setToolbarVisible(false);
				updateStatusText();
				layoutChart();
			}
		}
	}

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		updateStrings();
	}

	protected void updateStrings() {
		LocalizedStrings loc = AppServices.getLocalizedStrings();
		// On the first call from onCreate, allTimeGlobalRankValue still holds the intent's rep
		// extra, so the title can show it. A zero skips formatWithReputation.
		CharSequence title = contactName;
		if (allTimeGlobalRankValue != 0) {
			title = EventHub.formatWithReputation(this, title, allTimeGlobalRankValue, 0);
		}
		setTitle(title);

		updateRepViews();
		updateStatusText();

		((TextView)findViewById(R.id.rep)).setText(loc.get("rep_rep"));
		((TextView)findViewById(R.id.rank)).setText(loc.get("rep_rank"));

		((TextView)allTimeGlobalRep.findViewById(R.id.label)).setText(loc.get("rep_all_time_global"));
		((TextView)allTimeGlobalRank.findViewById(R.id.label)).setText(loc.get("rep_all_time_global"));
		((TextView)sixMonthGlobalRep.findViewById(R.id.label)).setText(loc.get("rep_six_months_global"));
		((TextView)sixMonthGlobalRank.findViewById(R.id.label)).setText(loc.get("rep_six_months_global"));

		// Channel labels are set only when there is a channel. Without one, the channel rows stay
		// hidden because their values remain zero.
		if (channelName != null) {
			((TextView)allTimeChannelRep.findViewById(R.id.label)).setText(loc.get("rep_all_time_channel").replace("%channel%", channelName));
			((TextView)allTimeChannelRank.findViewById(R.id.label)).setText(loc.get("rep_all_time_channel").replace("%channel%", channelName));
			((TextView)sixMonthChannelRep.findViewById(R.id.label)).setText(loc.get("rep_six_months_channel").replace("%channel%", channelName));
			((TextView)sixMonthChannelRank.findViewById(R.id.label)).setText(loc.get("rep_six_months_channel").replace("%channel%", channelName));
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENT HANDLERS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An inflation failure is logged and finishes the activity.
		try {
			setContentView(R.layout.activity_reputation);
		} catch (Throwable e) {
			Log.error("Can't start reputation activity", e);
			finish();
			return;
		}

		Intent intent = getIntent();
		contactName = intent.getStringExtra("contact_name");
		if (TextUtils.isEmpty(contactName)) {
			finish();
			return;
		}
		channelName = intent.getStringExtra("channel_name");
		// An empty channel name becomes null, so later checks only need to test for null.
		if (channelName != null && channelName.length() == 0) {
			channelName = null;
		}
		allTimeGlobalRankValue = intent.getIntExtra("rep", 0);

		flipper = findViewById(R.id.flipper);
		statusView = flipper.findViewById(R.id.status);
		scrollView = flipper.findViewById(R.id.scroll);
		
		allTimeGlobalRep = findViewById(R.id.rep_all_time_global);
		sixMonthGlobalRep = findViewById(R.id.rep_six_months_global);
		allTimeGlobalRank = findViewById(R.id.rank_all_time_global);
		sixMonthGlobalRank = findViewById(R.id.rank_six_months_global);
		allTimeChannelRep = findViewById(R.id.rep_all_time_channel);
		sixMonthChannelRep = findViewById(R.id.rep_six_months_channel);
		allTimeChannelRank = findViewById(R.id.rank_all_time_channel);
		sixMonthChannelRank = findViewById(R.id.rank_six_months_channel);

		graphView = scrollView.findViewById(R.id.graph);

		scrollView.setVisibility(View.INVISIBLE);
		// On a changed screen rect the view is hidden and layoutChart is posted, so it reads the
		// measured flipper size.
		scrollView.setEvents((l, t) -> {
				Rect r = getScreenRect();
				if (r.equals(lastBounds)) {
					return;
				}
				lastBounds = r;
				scrollView.setVisibility(View.INVISIBLE);
				scrollView.post(this::layoutChart);
			});

		// updateStrings runs before the reset so the title uses the intent's rep value. The reset
		// then starts every request from zero in state NONE.
		updateStrings();
		loading = true;
		allTimeGlobalRankValue = 0;
		allTimeGlobalRepValue = 0;
		sixMonthGlobalRankValue = 0;
		sixMonthGlobalRepValue = 0;
		allTimeChannelRepValue = 0;
		allTimeChannelRankValue = 0;
		sixMonthChannelRankValue = 0;
		sixMonthChannelRepValue = 0;
		rankState = RankState.NONE;
		graphView.setOnlyTileIcon(null, null);

		updateRepViews();
		setToolbarVisible(loading);
		updateStatusText();
		layoutChart();

		ClientSession session = ClientLocator.getClient();
		boolean existingSession = session.isSignedIn() || session.isSigningIn();
		// When not signed in, no request is made and the status text shows not available.
		if (!existingSession) {
			loading = false;
			rankState = RankState.NOT_SIGNED_IN;
			setToolbarVisible(false);
			updateStatusText();
			layoutChart();
			return;
		}

		// get global reputation data
		ReputationRequest rep = new ReputationRequest(session, contactName, null, channelName == null);
		rep.start(SeldezoBaseApplication.getInstance(), () -> onGlobalReputationLoaded(rep));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the tiles and scroll events and nulling flipper lets late request callbacks and
		// posted layouts return early through their null checks.
		if(graphView != null) {
			graphView.clearTiles();
			graphView = null;
		}
		if (scrollView != null) {
			scrollView.setEvents(null);
			scrollView = null;
		}
		flipper = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("/Reputation", channelName);
	}

	public void onChannelReputationLoaded(ReputationRequest rep) {
		if (!isActivityAlive() || flipper == null) {
			return;
		}

		if (!rep.hasUser()) {
			Log.error("(REP) Failed to obtain channel reputation data for " + contactName + " in " + channelName + " (" + rep.getErrorMessage() + ")");
		}
		
		allTimeChannelRankValue = rep.getReputation();
		allTimeChannelRepValue = rep.getRank();
		sixMonthChannelRankValue = rep.getRep6m();
		sixMonthChannelRepValue = rep.getRank6m();

		updateRepViews();
		// The chart comes from the channel request only when a channel rep field is positive.
		// Otherwise loading ends, and NO_RANK is set only if the global fields are also empty, so
		// global rows can still show without a chart.
		if (allTimeChannelRepValue > 0 || sixMonthChannelRepValue > 0) {
			loadReputationChart(rep.getChart());
		}
		else {
			loading = false;
			if (allTimeGlobalRepValue < 1 && sixMonthGlobalRepValue < 1) {
				rankState = RankState.NO_RANK;
			}
			setToolbarVisible(false);
			updateStatusText();
			layoutChart();
		}
	}
}
