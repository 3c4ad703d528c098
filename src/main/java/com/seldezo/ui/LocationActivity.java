/*
 * Shows one shared location on an embedded Google map, or opens it in an external map when the
 * embedded map cannot be used. The contact comes from the intent. Coordinates, accuracy and time
 * come from a history item loaded by id, or else from a recents item in the intent. onResume
 * creates the map view on the first resume, and both onMapReady and the view's first layout drive
 * setupMap. updateMapMarkers draws a pin, an avatar marker and an accuracy circle, then schedules
 * itself again on a timer whose id is kept in refreshTimerId. Contact resolution, the title and
 * analytics wait until loadingDetails is false, and app events refresh the markers or reload the
 * history item.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.User;
import app.history.MessageHistory;
import app.history.RemoteItem;
import app.picture.cache.RefCounted;
import app.chatitems.ChatItem;
import app.chatitems.RetentionBuckets;
import app.collections.Counter;
import app.collections.ProgressCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.events.ContactList;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.RecipientsEvent;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.PowerManagerImpl;

import net.beltator.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scheduler is handed this activity as its callback, and onUpdate receives the ids of the
 * timers it fires; MapViewEx reports to it through the TouchListener methods.
 */
@SuppressWarnings("deprecation")
public class LocationActivity extends SeldezoActivity implements OnMapReadyCallback, TouchListener, ProgressCallback {

	/**
	 * Parsed from the required "contact" extra; if it is missing or does not parse, the activity
	 * finishes in onCreate.
	 */
	ContactItem contact;
	/**
	 * When set, this takes priority over recentItem for coordinates, accuracy, timestamp and
	 * direction.
	 */
	RemoteItem locationMessage;
	private String historyId;
	private ChatItem recentItem;
	/**
	 * True for any non-empty "recent" extra, even one that fails to parse; it only chooses the
	 * analytics path in trackView.
	 */
	private boolean fromRecents;
	/**
	 * Set when event 43 arrives while the history item is still loading.
	 */
	boolean pendingRefresh;
	/**
	 * While true, resolveContact, trackView and most event handling return early.
	 */
	boolean loadingDetails;
	private ContactItem resolvedContact;
	private Marker pinMarker;
	private Marker locationMarker;
	private Circle accuracyCircle;
	private MapViewEx mapView;
	private GoogleMap googleMap;
	/**
	 * Makes setupMap run its body only once.
	 */
	private boolean mapInitialized;
	private AvatarBuilder markerRefresher;
	/**
	 * Kept for mapView.onCreate, which runs later in onResume rather than in onCreate.
	 */
	private Bundle savedState;
	private RelativeLayout mapStatusLayout;
	/**
	 * Text key for the status panel; it is re-read on every resume and at the end of each refresh.
	 */
	private String statusKey;
	private TextView mapStatusView;
	private TextView playServicesLinkView;
	private String statusLinkKey;
	private ViewActionListener playServicesLinkListener;
	/**
	 * Stays 0 until the first redraw schedules a timer; the camera moves only while it is 0, and
	 * onUpdate ignores any id that does not match it.
	 */
	private long refreshTimerId;

	/**
	 * The link is shown only when both a tap listener and a link text key exist. onResume sets
	 * these only when Play Services is unavailable, and only status values 2 and 3 set a key, so
	 * in other cases the link view keeps whatever visibility it already has.
	 */
	private void updatePlayServicesLink() {
		if (playServicesLinkListener == null) {
			return;
		}
		if (statusLinkKey == null) {
			return;
		}
		playServicesLinkView.setVisibility(View.VISIBLE);
		ContactViews.setLinkAction(playServicesLinkView, AppGlobals.getDeviceInfo().formatName(statusLinkKey), null, playServicesLinkListener);
	}

	/**
	 * This setup needs both the map view (created in onResume) and the GoogleMap (delivered to
	 * onMapReady). It is tried from onMapReady and again from onTouchCancel on the view's first
	 * layout. Whichever call finds both ready does the work, and mapInitialized makes every later
	 * call return at once.
	 */
	private void setupMap() {
		if (mapInitialized) {
			return;
		}
		if (mapView != null) {
			if (googleMap != null) {
				// Hides the first ImageView found depth-first inside the map view's hierarchy.
				ImageView v = findImageView(mapView);
				if (v != null) {
					v.setVisibility(View.GONE);
				}
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						navigateToLocation();
						// Returning true consumes the tap, so the map's default marker behaviour
						// is skipped and only the external open happens.
						return true;
					}
				});
				googleMap.setIndoorEnabled(true);
				googleMap.setTrafficEnabled(true);
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				UiSettings settings = googleMap.getUiSettings();
				if (settings != null) {
					settings.setCompassEnabled(true);
					settings.setMyLocationButtonEnabled(false);
					settings.setZoomControlsEnabled(false);
					settings.setRotateGesturesEnabled(true);
					settings.setScrollGesturesEnabled(true);
					settings.setTiltGesturesEnabled(false);
					settings.setZoomGesturesEnabled(true);
				}
				// Swaps the status text panel for the map once the map is usable.
				mapStatusLayout.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				mapInitialized = true;
			}
		}
	}

	/**
	 * Draws or moves three map objects at the current coordinates, then schedules the next redraw.
	 * Coordinates, accuracy and timestamp come from locationMessage if it is set, otherwise from
	 * recentItem, and otherwise stay 0. For a live (incoming) location the marker shows
	 * resolvedContact; otherwise it shows a User built from the signed-in account name. The
	 * objects are created on the first call and updated in place after that.
	 */
	final void updateMapMarkers() {
		if (googleMap == null) {
			return;
		}
		double lat = 0, lng = 0, acc = 0;
		if (locationMessage != null) {
			lat = locationMessage.getLatitude();
			lng = locationMessage.getLongitude();
			acc = locationMessage.getAccuracy();
		} else if (recentItem != null) {
			lat = recentItem.getLatitude();
			lng = recentItem.getLongitude();
			acc = recentItem.getAccuracy();
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		ContactItem c;
		if (isLiveLocation()) {
			c = resolvedContact;
		} else {
			c = new User(client.getAccount().getUsername());
			c.matchesKey(client.getAccount().getUsername());
		}
		// This local shadows the field contact; the avatar callback below captures it, so it keeps
		// comparing against the contact from the call that built the builder.
		final ContactItem contact = c;
		// Built once. Its callback redraws when the avatar for the contact captured on the first
		// call with a contact becomes ready.
		if (markerRefresher == null && contact != null) {
			markerRefresher = new AvatarBuilder();
			markerRefresher.setCallback(new ContactSelectionCallback() {
				@Override
				public void onContactSelected(RefCounted image, final ContactItem ci) {
					if (contact.sameIdentity(ci)) {
						updateMapMarkers();
					}
				}
			}, ViewHelper.getDimensionPixelSize(R.dimen.contact_profile_icon_size_small));
		}
		RefCounted image = null;
		// An avatar image is requested only when the client reports isBlocked(); otherwise null
		// goes to createContactMapBitmap. Any image fetched is released right after the bitmap is
		// built.
		if (markerRefresher != null && SeldezoBase.getInstance().getClient().isBlocked()) {
			image = markerRefresher.getImage(contact, true, false, 0, 0);
		}
		LatLng latLng = new LatLng(lat, lng);
		// The pin bitmap is drawn once, from the location_pin drawable at popover_pin_size pixels
		// on a transparent ARGB_8888 canvas; later calls only move the marker.
		if (pinMarker == null) {
			Bitmap b = null;
			Drawable poi = getResources().getDrawable(R.drawable.location_pin);
			if (poi != null) {
				int size = ViewHelper.getDimensionPixelSize(R.dimen.popover_pin_size);
				try {
					b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				} catch (Throwable e) {
					Logger.logError("Failed to create pin bitmap " + size + "x" + size, e);
					b = null;
				}
				if (b != null) {
					Canvas canvas = new Canvas(b);
					b.eraseColor(0x00000000);
					poi.setBounds(0, 0, size, size);
					poi.draw(canvas);
					canvas.setBitmap(null);
				}
			}
			BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(b);
			// Anchor 0.5, 0.5 centres the pin image on the coordinates instead of the default
			// bottom-centre.
			MarkerOptions po = new MarkerOptions().position(latLng).icon(bmp).anchor(0.5F, 0.5F);
			pinMarker = googleMap.addMarker(po);
		} else {
			pinMarker.setPosition(latLng);
		}
		// The contact marker icon is rebuilt on every call, so avatar changes and timer refreshes
		// replace it through setIcon.
		Bitmap icon = ContactViews.createContactMapBitmap(this, isLiveLocation(), contact, recentItem, locationMessage, image);
		if (image != null) {
			image.release();
		}
		BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(icon);
		if (locationMarker == null) {
			MarkerOptions md = new MarkerOptions().position(latLng).icon(bmp);
			locationMarker = googleMap.addMarker(md);
		} else {
			locationMarker.setPosition(latLng);
			locationMarker.setIcon(bmp);
		}
		int color = getResources().getColor(R.color.map_circle_fill_opaque);
		if (accuracyCircle == null) {
			// The accuracy value becomes the circle radius, which the Maps API reads as metres;
			// with a stroke width of 0, only the fill colour shows.
			CircleOptions circleOptions = new CircleOptions().center(latLng).radius(acc).strokeWidth(0).fillColor(color);
			accuracyCircle = googleMap.addCircle(circleOptions);
		} else {
			accuracyCircle.setRadius(acc);
			accuracyCircle.setCenter(latLng);
		}
		// refreshTimerId is 0 only before the first timer is scheduled, so the camera centres and
		// zooms to level 15 on the first draw only. Timer redraws leave the user's panning and
		// zoom alone. The 1 ms animation makes the zoom effectively immediate.
		if (refreshTimerId == 0) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), 1, null);
		}
		long ts = 0;
		if (locationMessage != null) {
			ts = locationMessage.getTimestamp();
		} else if (recentItem != null) {
			ts = recentItem.getTimeMillis();
		}
		long now = TimeUtils.getDeviceTimeBase();
		// The delay before the next redraw depends on the item's age (device time minus its
		// timestamp), through RetentionBuckets. Each call schedules a new timer and stores its id,
		// replacing the previous one.
		long delay = RetentionBuckets.getBucketDelay(now - ts);
		refreshTimerId = PowerManagerImpl.getScheduler().schedule(delay, 0, this, "location activity timer");
	}

	/**
	 * "Live" here means the item is incoming, read from locationMessage first and then recentItem.
	 * With neither item it is false, so the location is treated as the user's own.
	 */
	private boolean isLiveLocation() {
		if (locationMessage != null) {
			return locationMessage.isIncoming();
		}
		if (recentItem != null) {
			return recentItem.isIncoming();
		}
		return false;
	}

	/** A marker was tapped (MarkerClickListener): the location opens externally, as any marker tap does. */
	void onMarkerClicked(Marker marker) {
		navigateToLocation();
	}

	private void navigateToLocation() {
		// Passes the intent contact, the history item id when one is loaded, and the recents item.
		ViewHelper.openLocation(this, contact, (locationMessage != null) ? locationMessage.getId() : null, recentItem, false);
	}

	@Override
	protected void onDestroy() {
		// Releases the map view, the avatar builder and any pending timer; MapView needs each
		// lifecycle call forwarded from the activity that hosts it.
		super.onDestroy();
		locationMarker = null;
		playServicesLinkListener = null;
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (markerRefresher != null) {
			markerRefresher.release();
			markerRefresher = null;
		}
		if (refreshTimerId != 0) {
			PowerManagerImpl.getScheduler().cancel(refreshTimerId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items; onPrepareOptionsMenu builds the single item each time
		// the menu is invalidated.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		mapStatusLayout = (RelativeLayout)findViewById(R.id.mapStatusLayout);
		mapStatusView = (TextView)mapStatusLayout.findViewById(R.id.mapStatusTextView);
		playServicesLinkView = (TextView)mapStatusLayout.findViewById(R.id.googlePlayServicesLink);
		Intent intent = getIntent();
		String temp = intent.getStringExtra("contact");
		if (temp != null) {
			try {
				contact = ContactItem.fromJson(new JSONObject(temp));
			} catch (JSONException e) {
				// oh well
			}
		}
		if (contact == null) {
			finish();
			return;
		}
		// Default status text until onResume learns more about Play Services.
		statusKey = "location_map_not_ready";
		savedState = savedInstanceState;
		temp = intent.getStringExtra("recent");
		historyId = intent.getStringExtra("historyId");
		if (!MediaUtils.isEmpty(temp)) {
			fromRecents = true;
			try {
				recentItem = ChatItem.fromJson(new JSONObject(temp));
			} catch (JSONException e) {
				// oh well
			}
		}
		// A parsed recents item replaces the historyId extra with its own history id.
		if (recentItem != null) {
			historyId = recentItem.getHid();
		}
		// Without a history id nothing is loaded and the screen relies on recentItem alone.
		// resolvedContact stays null until a contact-list event resolves it.
		if (MediaUtils.isEmpty(historyId)) {
			return;
		}
		requestHistory();
	}

	/**
	 * Loads the history item by id through LocationUpdateListener. If no MessageHistory is
	 * available, the contact is resolved at once instead. Setting loadingDetails makes
	 * resolveContact, trackView and the event handlers wait until it is cleared.
	 */
	final void requestHistory() {
		MessageHistory history = SeldezoBase.getInstance().getClient().getMessageHistory();
		if (history == null) {
			resolveContact();
			return;
		}
		loadingDetails = true;
		LocationUpdateListener listener = new LocationUpdateListener(this, history);
		history.loadItemById(historyId, listener, SeldezoBase.getInstance());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.menu_navigate_to_location) {
			navigateToLocation();
			return true;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs on every invalidation, and adding the item again would
		// duplicate it.
		menu.clear();
		MenuItem item = menu.add(0, R.id.menu_navigate_to_location, 0, AppGlobals.getDeviceInfo().formatName("menu_open_maps"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		setMenuItemAction(item, true, true, "ic_open_in_map");
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView needs pause, resume and low-memory calls forwarded from the host activity.
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a map view exists, only lifecycle forwarding is needed; the branch below runs on
		// every resume while mapView is still null.
		if (mapView != null) {
			mapView.onResume();
		}
		else {
			MessageFormatter deviceInfo = AppGlobals.getDeviceInfo();
			Bundle savedState = this.savedState;
			// On devices that DeviceInfo reports as Nokia or Amazon, no embedded map is attempted:
			// the location opens externally and the activity closes.
			if (!DeviceInfo.isNokiaDevice() && !DeviceInfo.isAmazonDevice()) {
				boolean googlePlayAvailable;
				try {
					// Any exception from the availability check counts as unavailable.
					googlePlayAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SeldezoBase.getInstance()) == ConnectionResult.SUCCESS);
				} catch (Throwable e) {
					googlePlayAvailable = false;
				}
				if (googlePlayAvailable) {
					MapViewEx view = (MapViewEx)findViewById(R.id.mapView);
					mapView = view;
					// MapView needs onCreate with the saved state before use. getMapAsync later
					// delivers the map to onMapReady, and any failure here closes the activity.
					try {
						view.setEvents(this);
						view.onCreate(savedState);
						view.getMapAsync(this);
						view.onResume();
					}
					catch (Throwable e) {
						finish();
					}
				} else {
					// Tap handler for the status link. It opens the Play Store page for the Play
					// Services package; if that intent cannot be built or started, it opens the
					// package's app settings instead. It uses whichever activity is visible when
					// the link is tapped.
					playServicesLinkListener = new ViewActionListener() {
						@Override
						public void onAction(String action, View view) {
							SeldezoActivity activity = SeldezoActivity.getVisibleActivity();
							if (activity == null) {
								return;
							}
							boolean res = false;
							Intent intent;
							try {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
								intent.setPackage("com.android.vending");
							} catch (Throwable ignored) {
								intent = null;
							}
							if (intent != null) {
								res = SeldezoBase.tryStartActivity(activity, intent);
							}
							if (!res) {
								ViewHelper.openAppSettings(activity, "com.google.android.gms");
							}
						}
					};
					// The availability code is fetched again and wrapped in a Counter; if the
					// query fails, error stays null and the "unknown" message is chosen.
					Counter error = null;
					try {
						error = new Counter(GooglePlayServicesUtil.isGooglePlayServicesAvailable(SeldezoBase.getInstance()));
					} catch (Throwable e) {
						error = null;
					}
					if (error == null) {
						statusKey = "location_play_services_unknown";
						mapStatusView.setText(deviceInfo.formatName(statusKey));
						updatePlayServicesLink();
					} else {
						int status = error.getCount();
						// Status 1 opens the location externally and closes the activity. Status 2
						// and 3 choose an update or enable message, each with its matching link.
						// Any other value leaves statusKey and statusLinkKey as they were, for
						// example "location_map_not_ready" with no link after onCreate.
						if (status == 1) {
							navigateToLocation();
							finish();
						} else {
							if (status == 2) {
								statusKey = "location_play_services_update_required";
								statusLinkKey = "location_play_services_update_link";
							} else if (status == 3) {
								statusKey = "location_play_services_disabled";
								statusLinkKey = "location_play_services_enable_link";
							}
							mapStatusView.setText(deviceInfo.formatName(statusKey));
							updatePlayServicesLink();
						}
					}
				}
			} else {
				navigateToLocation();
				finish();
			}
		}
		// This runs on every resume: analytics, title and status text are applied again, since
		// contact resolution or statusKey may have changed since the last resume.
		trackView();
		updateTitle();
		MessageFormatter deviceInfo = AppGlobals.getDeviceInfo();
		mapStatusView.setText(deviceInfo.formatName(statusKey));
		updatePlayServicesLink();
	}

	final void trackView() {
		// Reports the screen only once loading has finished and a contact is resolved, for example
		// "/Details/<type label>/Location" for an entry that did not come from recents.
		if (!loadingDetails && resolvedContact != null) {
			if (fromRecents) {
				ServiceLocator.getCallHandler().trackScreen("/Recents/Location", null);
			} else {
				ServiceLocator.getCallHandler().trackScreen(AppLog.buildPath("/Details/").append(resolvedContact.getTypeLabel()).append("/Location").toString(), null);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (mapView != null) {
			// Saves the map's state into the bundle that onCreate later passes back as savedState.
			mapView.onSaveInstanceState(bundle);
		}
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		googleMap = map;
		setupMap();
		updateMapMarkers();
	}

	/**
	 * Depth-first search that returns v itself if it is an ImageView, else the first one found in
	 * child order, or null if there is none.
	 */
	private ImageView findImageView(View v) {
		if (v instanceof ImageView) {
			return (ImageView)v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				ImageView res = findImageView(((ViewGroup)v).getChildAt(i));
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onLongPress(float x, float y) {
	}

	@Override
	public boolean onTap(float x, float y, boolean mapTouch) {
		// Returning false leaves taps unhandled by this activity.
		return false;
	}

	@Override
	public void onTouchCancel() {
		// MapViewEx calls this on its first layout after being attached; here it retries setupMap,
		// which needs both the view and a ready map.
		setupMap();
	}

	@Override
	public void onUpdate(final long id) {
		SeldezoBase.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				if (refreshTimerId != id) {
					return;
				}
				updateMapMarkers();
			}
		}, 0);
	}

	private void updateTitle() {
		// Invalidating the menu makes onPrepareOptionsMenu rebuild it. The title waits for a
		// resolved contact, then shows that contact for a live location, or the "you" text for the
		// user's own.
		supportInvalidateOptionsMenu();
		if (resolvedContact == null) {
			return;
		}
		setTitle(isLiveLocation() ? resolvedContact.getTitle() : AppGlobals.getDeviceInfo().formatName("contacts_you"));
	}

	final void resolveContact() {
		// Picks the contact the location belongs to. For an incoming location in a Channel, the
		// author's display name is looked up in the directory (type 0), or a LocationItem is made
		// for that name if none is found. Otherwise the directory's match for the intent contact
		// is used. In both cases a null result falls back to the intent contact.
		if (loadingDetails) {
			return;
		}
		ContactItem res = null;
		if (isLiveLocation() && (contact instanceof Channel)) {
			ChannelUser user = null;
			if (locationMessage != null) {
				user = locationMessage.getSession();
			} else if (recentItem != null) {
				user = recentItem.getAuthor();
			}
			if (user != null) {
				res = AppLog.getContactDirectory().findByNameAndType(user.getDisplayName(), 0);
				if (res == null) {
					res = new LocationItem(this, user.getDisplayName());
				}
			}
		} else {
			res = AppLog.getContactDirectory().findMatching(contact, true);
		}
		if (res == null) {
			res = contact;
		}
		resolvedContact = res;
	}

	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		final int eventType = e.getType();
		switch (eventType) {
			// Event 55: while a recents item is shown, fetch the current item for the resolved
			// contact and take it only if it still has the same history id. The map redraws only
			// when no locationMessage overrides it.
			case 55:
				if (loadingDetails) {
					return;
				}
				if (recentItem != null) {
					ChatItem recent = SeldezoBase.getInstance().getClient().getConnectionHolder().findItem(resolvedContact.getKey());
					if ((recent != null) && (recent.getHid().equals(historyId))) {
						recentItem = recent;
						if (locationMessage != null) {
							return;
						}
						updateMapMarkers();
					}
				}
				return;
			// Event 7 carries a ContactList: re-resolve the contact, then refresh the title and
			// markers only if the list contains it.
			case 7:
				if (loadingDetails) {
					return;
				}
				resolveContact();
				if (((ContactList)e).contains(resolvedContact)) {
					updateTitle();
					updateMapMarkers();
				}
				return;
			// Event 24 redraws only the user's own (outgoing) location, whose marker shows the
			// account user.
			case 24: {
				if (loadingDetails) {
					return;
				}
				if (!isLiveLocation()) {
					updateMapMarkers();
				}
				return;
			}
			// Event 43 is a RecipientsEvent. While loading, it only sets pendingRefresh; otherwise
			// the history item is reloaded when the event includes locationMessage.
			case 43: {
				if (loadingDetails) {
					pendingRefresh = true;
					return;
				}
				if (locationMessage != null) {
					RecipientsEvent event = (RecipientsEvent)e;
					if (event.includes(locationMessage, false, true, true)) {
						requestHistory();
					}
				}
				return;
			}
		}
	}

	@Override
	protected void onRefreshEnd() {
		updateTitle();
		MessageFormatter deviceInfo = AppGlobals.getDeviceInfo();
		mapStatusView.setText(deviceInfo.formatName(statusKey));
		updatePlayServicesLink();
	}
}
