package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import app.util.BufferPool;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.drew.lang.annotations.NotNull;
import com.seldezo.client.core.ChannelState;
import com.seldezo.client.core.ContactSelection;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.IncomingMessage;
import com.seldezo.client.core.MessageManager;
import com.seldezo.client.core.OutgoingMessage;
import com.seldezo.platform.MessageDispatcher;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.WeakMessageHandler;
import com.seldezo.ui.history.DefaultHistoryListItemFactory;

import net.beltator.R;

/**
 * A basic action bar with optional search mode and display of incoming messages.
 */
public class ActionBarController implements MessageDispatcher, TextWatcher, ClearButtonEditText.KeyPreImeListener {
	    private ImageView             homeButton;          // Home (logo) button or null if not available.
	    private View                  progressView;        // Progress view or null if not available.
	    private View                  titleSpace;          // A space next to the title or null if not available.
	    private TextView              titleView;           // The title text or null if not available.
	    private View                  incomingView;        // Incoming message view or null if the flipper is not available.
	    private ViewFlipper           flipper;             // View flipper to switch between the title, the incoming message view and the search field or null if not available.
	    private WeakMessageHandler    handler;             // A talker to pass async messages.
	    private ClearButtonEditText   searchEdit;          // Search edit field.
	    private TextView              incomingNameView;    // Incoming message name view or null if not available.
	    private TextView              incomingInfoView;    // Incoming message info view or null if not available.
	    private ImageView             incomingImage;       // Incoming message image view or null if not available.
	    private SearchListener             searchListener;      // An optional listener of search text. Not null when in search mode.
	    private SeldezoActivity         activity;            // An owner activity.
	    private ContactItem           target;              // Contact associated with the message being shown.
	    private ChannelUser           channelTarget;       // Channel user associated with the incoming message being shown.
	    private ChannelUser           alternateTarget;     // Channel user of the message being shown.
	    private String                targetName;          // Channel user name of the message being shown.
	    private Drawable              mutedIcon;           // Muted users icon or null if not initialized.
	    private boolean               incoming;            // Whether we are showing incoming or sending message. 
	    private boolean               refreshScheduled;    // Whether uiRefreshMsgViews message has been sent.
	    private boolean               overlayActive;       // If some overlay view is active.
	    private boolean               homeVisible;         // Home button visible yes/no
	    private long                  uiThreadId;          // UI thread ID.
	    private final PublishSubject<Boolean> searchChanges = PublishSubject.create(); // Search mode on/off, for the owner's menu.

	    /**
	     * Codes for messages sent to receiveMessage through the handler.
	     */
	    private static final int uiRefreshActionBar = 1; // Update action bar matching current state.
	    private static final int uiRefreshMsgViews = 2;  // Update viewing/sending message data.
	    /**
	     * 50 ms between ticks gives at most 1000 / 50 = 20 updates per second.
	     */
	    private static final int messageViewHold = 50;   // A delay between updates: allows to update up to 20 fps.

	    private int lastAnimation;   // In-animation last used for the flipper.
	    
		// View flipper subviews.
	    private static final int viewTitle = 0;          // Channel or chat name view.
	    private static final int viewIncoming = 1;       // Incoming or sending.
	    private static final int viewSearch = 2;         // Search text entry view.

	    /**
	     * Used to inflate the custom view of the action bar.
	     */
	    @SuppressLint("InflateParams")
		public ActionBarController(SeldezoActivity activity) {
	    	this.activity = activity;
	    	// refresh() compares the calling thread with this one, so the controller must be built
	    	// on the UI thread.
	    	this.uiThreadId = Thread.currentThread().getId();
	    	this.handler = new WeakMessageHandler(this);

	    	View panel = null;

	    	// Any missing view or inflation error leaves every view field null. isReady() then
	    	// returns false, and the public methods do nothing.
	    	try {
		        LayoutInflater inflater = this.activity.getLayoutInflater();
		        // Inflated without a parent; actionBarSetCustomView attaches the panel later.
		        panel = inflater.inflate(R.layout.message_view, null);
				this.flipper = (ViewFlipper)panel.findViewById(R.id.actionbar_flipper);
				View title = this.flipper.getChildAt(viewTitle);
				this.titleView = (TextView)title.findViewById(R.id.actionbar_title_text);
				this.titleSpace = title.findViewById(R.id.actionbar_title_space);
				this.incomingView = this.flipper.getChildAt(viewIncoming);
				this.incomingNameView = (TextView)this.incomingView.findViewById(R.id.actionbar_incoming_name);
				this.incomingInfoView = (TextView)this.incomingView.findViewById(R.id.actionbar_incoming_info);
				this.incomingImage = (ImageView)this.incomingView.findViewById(R.id.actionbar_incoming_image);
				this.searchEdit = (ClearButtonEditText)this.flipper.findViewById(R.id.actionbar_search);
				this.homeButton = (ImageView)panel.findViewById(R.id.actionbar_home);
				this.progressView = panel.findViewById(R.id.actionbar_progress);
				if (this.titleView == null || this.incomingView == null

						|| this.incomingNameView == null || this.incomingInfoView == null || this.incomingImage == null

						|| this.searchEdit == null || this.homeButton == null) {
					throw new Exception("bad layout");
				}
				if (this.titleSpace == null) {
					throw new Exception("bad layout");
				}
				if (this.progressView == null) {
					throw new Exception("bad layout");
				}
			}
			catch (Throwable t) {
				// Reset everything so a partly found layout never survives; later code only
				// null-checks these fields.
				this.flipper = null;
				this.titleView = null;
				this.incomingView = null;
				this.incomingNameView = null;
				this.incomingInfoView = null;
				this.incomingImage = null;
				this.searchEdit = null;
				this.homeButton = null;
				this.titleSpace = null;
				this.progressView = null;
				// Returning here skips listener setup and the custom view, so the action bar keeps
				// its default look.
				return;
			}

			this.homeButton.setImageResource(R.mipmap.ic_launcher);
			
			this.titleView.setText(this.activity.getTitle());

			this.incomingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SeldezoActivity a = activity;
					if (a == null) {
						return;
					}
					ClientSession s = SeldezoBase.getInstance().getClient();

					// Let's first check the contact is still around at all.
					ContactItem item = target;
					if (s.getContacts().find(item) == null) {
						App.showContactProfile(a, item);
						return;
					}

					if (item != null && !s.isOffline()) {
						// Type 1 is treated as a channel; the cast below relies on that.
						if (item.getType() == 1 && channelTarget != null) {
							Channel ch = (Channel)item;
							boolean online = ch.isOnline();
							// For a private recipient: if the sender is our own account, open the
							// recipient while online or the name alone while offline. For anyone
							// else, open the sender only when online.
							if (channelTarget.isPrivate()) {
								if (alternateTarget != null && alternateTarget.isSameUser(s.getAccount())) {
									if (online) {
										openChannel(channelTarget, null);
									}
									else {
										openChannel(null, targetName);
									}
									return;
								}

								if (online) {
									openChannel(alternateTarget, targetName);
									return;
								}
							}
							else {
								// Precedence: online AND (restricted channel with a non-privileged
								// recipient, OR the contact is the active channel).
								if (online && (ch.isRestricted() && !channelTarget.isPrivileged() || item.same(s.getActiveChannel().getContact()))) {
									openChannel(channelTarget, targetName);
									return;
								}
							}
						}
					}

					// Open the contact without a specific channel user.
					openChannel((ChannelUser)null, null);
				}
			});

			this.searchEdit.addTextChangedListener(this);

	    	this.searchEdit.setEvents(this);
	    	this.searchEdit.setClearButtonDrawable(ImageLoader.loadDrawable("ic_clear_text"));

	        this.activity.actionBarSetCustomView(panel);
	        ActionBar bar = this.activity.getSupportActionBar();
	        if (bar != null) {
	            // The second argument is the mask: it turns the custom view on and the standard
	            // title off.
	            bar.setDisplayOptions(
	                      ActionBar.DISPLAY_SHOW_CUSTOM,
	                  ActionBar.DISPLAY_SHOW_CUSTOM
	                    | ActionBar.DISPLAY_SHOW_TITLE);
	        }
	        
	        updateHint();
	    }

	    /**
	     * Formats playback position of the incoming message.
	     * Must be done in the UI thread.
	     */
	    private String getIncomingInfo() {
	      ClientSession x = SeldezoBase.getInstance().getClient();
	      IncomingMessage msg = x.getAudioController().getActiveMessage();
	      // Empty when nothing is playing; refresh() hides the info view on empty text.
	      return (msg == null || !msg.isPlaying()) ? "" : TimeUtils.formatDuration(msg.getPlayedMs(), true);
	    }
	    
	    /**
	     * Formats sending message's state in a compact form (duration).
	     * Must be done in the UI thread.
	     */
	    private String getSendingInfo() {
	    	ClientSession x = SeldezoBase.getInstance().getClient();
        	OutgoingMessage msg = x.getAudioController().getSendingMessage();
        	String connecting;
        	if (msg != null) {
	            MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
        		// While the message has to wait, the connecting label is shown instead of the
        		// elapsed time.
        		connecting = msg.shouldWait() ? deviceInfo.formatName("status_channel_connecting") : TimeUtils.formatDuration((int) msg.getElapsedMillis(), true);
        	}
        	else {
        		connecting = "";
        	}
        	return connecting;
	    }

	    /**
	     * Copies hint to the search edit control.
	     * Must be done in the UI thread. 
	     */
	    private void updateHint() {
	    	if (this.searchEdit == null) {
	    		return;
	    	}
	    	// The hint is cleared whenever search mode is off.
	    	this.searchEdit.setHint(this.searchListener != null ? this.searchListener.getSearchHint() : null);
	    }

		/**
		 * Updates visibility of the home button and the title space.
		 */
	    private void updateHomeViews() {
	        if (this.homeButton != null) {
	        	this.homeButton.setVisibility(homeVisible ? View.VISIBLE : View.GONE);
	        }
	        if (this.titleSpace != null) {
	        	// The title space is shown only when neither the home button nor an overlay takes
	        	// its place.
	        	this.titleSpace.setVisibility(homeVisible || overlayActive ? View.GONE : View.VISIBLE);
	        }
		}
	    
	    /**
	     * ClearButtonEditTextEvents interface.
	     */
		@Override
		public boolean onKeyPreImeEvent(int keyCode, KeyEvent event) {
			// Always false; no key is consumed here.
			return false;
		}

	    /**
	     * TextWatcher interface.
	     */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

	    /**
	     * TextWatcher interface.
	     */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	    /**
	     * TextWatcher interface.
	     */
		@Override
		public void afterTextChanged(Editable s) {
			// Text is forwarded only while a search listener is set, that is, in search mode.
			if (this.searchListener != null) {
				this.searchListener.setValue(s.toString());
			}
		}

		/**
		 * Updates the title label.
		 */
		public void setTitle(CharSequence title) {
			if (this.titleView == null) {
				return;
			}
			this.titleView.setText(title);
		}

		/**
		 * Returns 'true' if all needed views are present.
		 */
	    public boolean isReady() {
	    	// flipper is null after a failed constructor or after clear().
	    	return this.flipper != null;
	    }

	    /**
	     * Updates content of the flipper without touching other action bar's parameters such as title.
	     */
	    public void refresh() {
	    	SeldezoActivity activity = this.activity;
	    	if (activity == null || !activity.isAlive() || this.flipper == null) {
	    		return;
	    	}

	    	// Off the UI thread, the refresh is posted back to the UI thread and done there. Each
	    	// such call posts its own message.
	    	if (this.uiThreadId != Thread.currentThread().getId()) {
	    		if (this.handler != null) {
	    			this.handler.sendMessage(this.handler.obtainMessage(uiRefreshActionBar));
	    		}
	    		return;
	    	}

	    	ClientSession session = ServiceLocator.getNetwork();
	    	if (session == null) {
	    		return;
	    	}

	    	MessageManager messages = session.getAudioController();
	    	OutgoingMessage chanState = messages.getSendingMessage();
	    	IncomingMessage inMessage = messages.getActiveMessage();
	    	ContactSelection activeState = session.getActiveChannel();
	    	ContactItem activeChannel = activeState.getContact();

	    	// Search mode keeps this value; the message branches below replace it.
	    	int hold = viewSearch;
	    	boolean incoming = false; // Tells whether the message being shown is incoming or sending.
	    	String shownName = null;
	    	ContactItem shownTarget = null;
	    	ChannelUser shownUser;
	    	ChannelUser shownRecipient;
	    	Drawable rxOverlay;
	    	CharSequence rx;
	    	CharSequence tx;

	    	// In search mode all message data is cleared, so the click targets are emptied too.
	    	if (this.searchListener != null) {
	    		shownUser = null;
	    		shownRecipient = null;
	    		rxOverlay = null;
	    		rx = "";
	    		tx = "";
	    	}
	    	else {
	    		boolean show;
				// The sending message is evaluated first. A shown incoming message below overrides
				// its texts and targets.
				if (chanState != null) {
					shownTarget = chanState.getContact();
					if (shownTarget != null) {
						// An empty channel user name is turned into null.
						shownName = (String) Strings.nullIfEmpty(chanState.getChannelUserName());
						shownUser = chanState.getChannelUser();

						// Sending to the active channel of the main screen is not shown.
						show = activeChannel == null || !(activity instanceof App)
								|| !messages.isSelected(shownTarget, shownName, shownUser, null, activeState)
								|| !messages.isSameTarget(shownTarget, shownName, shownUser, null, chanState.getContact(), chanState.getChannelUserName(), chanState.getChannelUser())
								|| activity.isInPictureInPictureMode();
					}
					else {
						shownUser = null;
						show = false;
					}
					if (show) {
						rx = ContactDisplay.getTalkingToText(shownTarget, (ChannelUser) null);
						tx = getSendingInfo();
						hold = viewIncoming;
					}
					else {
						shownName = null;
						shownTarget = null;
						shownUser = null;
						rx = "";
						tx = "";
						hold = viewTitle;
					}
				}
				else {
					shownUser = null;
					rx = "";
					tx = "";
					show = false;
					hold = viewTitle;
				}

				// If an incoming message exists but is hidden, the targets are cleared while hold
				// and the sending texts from above stay. If its contact is null, show keeps the
				// sending result.
				if (inMessage != null) {
					shownTarget = inMessage.getUser();
					if (shownTarget != null) {
						shownRecipient = inMessage.getContact();
						shownName = (String) Strings.nullIfEmpty(inMessage.getSenderName());
						shownUser = inMessage.getSenderInfo();

						// Incoming message in the active channel of the main screen is not shown.
						show = activeChannel == null || !(activity instanceof App)
								|| !messages.isSelected(shownTarget, shownName, shownUser, shownRecipient, activeState)
								|| (chanState != null && !messages.isSameTarget(shownTarget, shownName, shownUser, shownRecipient, chanState.getContact(), chanState.getChannelUserName(), chanState.getChannelUser()))
								|| activity.isInPictureInPictureMode();
					}
					else {
						shownRecipient = null;
					}

					if (show) {
						boolean muted = inMessage.isMuted();
						// The title is built the same way as the history list entry for this
						// record.
						CharSequence title = new DefaultHistoryListItemFactory(session.getUsername(), session.getContacts(), ServiceLocator.getDeviceInfo(), ServiceLocator.getConfig()).createItem(inMessage.getMessage(), shownTarget).getDisplayText();
						rx = inMessage.getRequest().isReviewed() ? title + " " + ServiceLocator.getDeviceInfo().formatName("dispatch_notification_label_broadcast") : title;
						tx = getIncomingInfo();
						if (muted) {
							// The muted icon is loaded once and cached. Bounds must be set because
							// setCompoundDrawables draws with the drawable's own bounds.
							rxOverlay = this.mutedIcon;
							if (rxOverlay == null && this.activity != null) {
								rxOverlay = ImageLoader.loadDrawableStyled("ic_muted_users", IconStyle.RED);
								if (rxOverlay != null) {
									// A square icon, sized like list item text.
									int size = ListUtils.getDimensionPixelSize(R.dimen.list_item_text);
									rxOverlay.setBounds(0, 0, size, size);
								}
								this.mutedIcon = rxOverlay;
							}
						}
						else {
							rxOverlay = null;
						}
						incoming = true;
						hold = viewIncoming;
					}
					else {
						shownRecipient = null;
						shownName = null;
						shownTarget = null;
						shownUser = null;
						rxOverlay = null;
						incoming = false;
					}
				}
				else {
					shownRecipient = null;
					rxOverlay = null;
					incoming = false;
				}
	    	}

	    	// Stored for the click listener on the incoming view.
	    	this.target = shownTarget;
	    	this.channelTarget = shownRecipient;
	    	this.alternateTarget = shownUser;
	    	this.targetName = shownName;
	    	this.incoming = incoming;

	    	// Message views are filled only when that view will be displayed. Empty text becomes
	    	// INVISIBLE, so the layout keeps its space.
	    	if (hold == viewIncoming) {
	    		if (this.incomingNameView != null) {
	    			this.incomingNameView.setText(rx);
	    			this.incomingNameView.setVisibility((rx != null && rx.length() > 0) ? View.VISIBLE : View.INVISIBLE);
	            }
		    	if (this.incomingInfoView != null) {
		    		this.incomingInfoView.setText(tx);
					this.incomingInfoView.setCompoundDrawables(null, null, rxOverlay, null);
		    		this.incomingInfoView.setVisibility((tx != null && tx.length() > 0) ? View.VISIBLE : View.INVISIBLE);
	    		}
		    	ImageLoader.setImage(this.incomingImage, incoming ? "ic_message_incoming" : "ic_message_outgoing", IconStyle.DEFAULT_SECONDARY);
	    	}

	    	ViewFlipper flipper = this.flipper;
	    	// Animation, flipping and the tick timer change only when the displayed child changes.
	    	if (flipper != null && flipper.getDisplayedChild() != hold) {
	    		int next = 0;
	    		Animation inAnimation = null;
	    		Animation outAnimation = null;
	    		if (activity.isActivityVisible()) {
	    			int prev = R.anim.ani_out_to_bottom;
				    // The direction follows the last in-animation. Example: if the last view slid
				    // in from the bottom, the title enters from the top and the old view leaves to
				    // the bottom.
				    switch (hold) {
				    case viewTitle:
				    	if (this.lastAnimation == R.anim.ani_in_from_bottom) {
				    		next = R.anim.ani_in_from_top;
				    	}
				    	else {
				    		prev = R.anim.ani_out_to_top;
				    		next = R.anim.ani_in_from_bottom;
				    	}
				    	break;

				    case viewIncoming:
				    	if (this.incoming) {
				    		next = R.anim.ani_in_from_top;
				    	}
				    	else {
				    		prev = R.anim.ani_out_to_top;
				    		next = R.anim.ani_in_from_bottom;
				    	}
				    	break;

				    case viewSearch:
				    	next = R.anim.ani_in_from_top;
				    	break;

				    default:
				    	// Unreachable for the three known views. A resource id of 0 fails to load,
				    	// and the catch then leaves both animations null.
				    	prev = 0;
				    	break;
				    }

			    	try {
			            Animation newInAnimation = AnimationUtils.loadAnimation(activity, next);
			            Animation newOutAnimation = AnimationUtils.loadAnimation(activity, prev);
			            // Both directions run for 200 ms.
			            newInAnimation.setDuration(200);
			            newOutAnimation.setDuration(200);
			            newInAnimation.setInterpolator(new DecelerateInterpolator());
			            newOutAnimation.setInterpolator(new DecelerateInterpolator());
			            inAnimation = newInAnimation;
			            outAnimation = newOutAnimation;
					}
					catch (Throwable unused) {}
	    		}
	    		// Recorded even when animations are off, in which case it is 0.
	    		this.lastAnimation = next;
				flipper.setInAnimation(inAnimation);
				flipper.setOutAnimation(outAnimation);
	    		flipper.setDisplayedChild(hold);

		    	if (this.handler != null) {
		    		// Trigger check if updating incoming message view, disable it if switching to title/search.
		    		if (hold == viewIncoming) {
		    			// Only one tick chain runs; receiveMessage re-posts itself every 50 ms
		    			// while the flag stays set.
		    			if (!this.refreshScheduled) {
		    				this.handler.sendMessageDelayed(this.handler.obtainMessage(uiRefreshMsgViews), messageViewHold);
		    				this.refreshScheduled = true;
		    			}
		    		}
		    		else if (this.refreshScheduled) {
		    			// Leaving the message view stops the tick chain.
		    			this.refreshScheduled = false;
		    			this.handler.removeMessages(uiRefreshMsgViews);
		    		}
		    	}
	    	}
	    }

		/**
		 * Shows or hides the progress view.
		 */
	    public void setProgressVisible(boolean value) {
	    	if (this.progressView == null) {
	    		return;
	    	}
			this.progressView.setVisibility(value ? View.VISIBLE : View.GONE);
	    }

		/**
		 * Describes the title text for accessibility.
		 */
		public void setTitleDescription(CharSequence value) {
			if (this.titleView == null) {
				return;
			}
            this.titleView.setContentDescription(value);
		}

		/**
		 * If the search mode is currently on.
		 */
	    public boolean isSearching() {
	    	return this.searchListener != null;
	    }

	    /**
	     * Search mode on (true) or off, each time startSearch or startSearchWith switches it.
	     */
	    public Observable<Boolean> observeChanges() {
	    	return this.searchChanges;
	    }

		/**
		 * Switches to search mode and opens soft keyboard, or back to normal mode if the listener is null.
		 */
		public boolean startSearch(SearchListener listener) {
			if (this.searchEdit == null) {
				return false;
			}
	    	// The listener is set before setText(""), so on entering search it receives "". On
	    	// leaving, it is already null and is not notified.
	    	this.searchListener = listener;
	        refresh();
	        this.searchEdit.setText("");
	        this.searchChanges.onNext(this.searchListener != null);
	        if (this.searchListener != null) {
	        	updateHint();
	        	int size = this.searchListener.getSize();
            	// Caps typed input at the listener's size.
            	this.searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(size) });
	        	this.searchEdit.requestFocus();
	            BufferPool.showKeyboard((EditText)this.searchEdit);
	        }
	        else {
	        	// From search to normal mode.
	            BufferPool.hideKeyboard((EditText)this.searchEdit);
	        }
	        return true;
		}		

		/**
		 * Switches to search mode without showing keyboard but with already set search string.
		 */
		public void startSearchWith(@NotNull String searchString, @NotNull SearchListener listener) {
			if (this.searchEdit == null) {
				return;
			}
			// The listener is set before setText, so it receives the preset string through
			// afterTextChanged.
			this.searchListener = listener;
	    	int size = this.searchListener.getSize();
        	this.searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(size) });
	        refresh();
	        this.searchEdit.setText(searchString);
	        this.searchChanges.onNext(true);
	        // Places the cursor after the preset text.
	        this.searchEdit.setSelection(this.searchEdit.length());
		}	

		/**
		 * Makes home button visible yes/no
		 */
		public void setHomeVisible(boolean value) {
	        this.homeVisible = value;
	        updateHomeViews();
		}

		/**
		 * Marks an overlay as active; the title space is hidden while it is.
		 */
		public void setOverlayActive(boolean value) {
			this.overlayActive = value;
	        updateHomeViews();
		}

		/**
		 * Opens the target contact with an optional channel user and name.
		 */
		private void openChannel(ChannelUser user, String name) {
			// Does nothing after clear() or when no target is stored.
			if (this.activity != null) {
				ContactItem channel = this.target;
				if (channel != null) {
					App.showTalkScreen(channel.getName(), name, user);
				}
			}
		}

	    /**
	     * MessageDispatcher interface.
	     */
	    @Override
	    public void receiveMessage(Message msg) {
            switch (msg.what) {
	    	case uiRefreshActionBar:
	    		refresh();
	    		break;
	    		
	    	case uiRefreshMsgViews:
				// The flag check drops a delayed tick that survived a switch away from the message
				// view. Each tick updates only the info text.
				if (this.incomingInfoView != null && this.handler != null && this.refreshScheduled) {
    				this.incomingInfoView.setText(this.incoming ? getIncomingInfo() : getSendingInfo());
    				this.handler.sendMessageDelayed(this.handler.obtainMessage(uiRefreshMsgViews), messageViewHold);
    			}
	    		break;
	    	}
	    }

	    /**
		 * Detaches from the activity and removes all references.
		 */
		public void clear() {
			// Pending messages are removed before the handler is dropped, so no callback arrives
			// after detaching. After this, isReady() returns false.
			this.target = null;
	    	this.channelTarget = null;
	    	this.alternateTarget = null;
	    	this.targetName = null;
			this.refreshScheduled = false;
			if (this.handler != null) {
				this.handler.removeMessages(uiRefreshActionBar);
				this.handler.removeMessages(uiRefreshMsgViews);
				this.handler = null;
			}
			this.flipper = null;
			this.titleView = null;
			this.incomingNameView = null;
			this.incomingInfoView = null;
			if (this.searchEdit != null) {
				this.searchEdit.removeTextChangedListener(this);
		    	this.searchEdit.setEvents(null);
				this.searchEdit = null;
			}
			this.activity = null;
			this.searchListener = null;
			this.mutedIcon = null;
			this.incomingView = null;
				}
}
