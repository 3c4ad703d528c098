/*
 * Builds reference-counted avatar images for a single contact or for an ad-hoc conversation, whose
 * members are drawn as tiles in one square bitmap. A caller sets the target size and callback with
 * setCallback, then asks getImage for an image. buildImage resolves a tile for each contact
 * through ContactDisplay.resolveTileIcon, falls back to an initials or profile-key badge, and may
 * redraw the result as a circle with a bottom-right cut-out. The builder is its own cache and
 * picture listener: late cache hits and loaded pictures are applied in a posted runnable, which
 * rebuilds through refreshImage and hands the new image to the callback. The current image, the
 * tiles and their contacts are kept between builds so unchanged pictures and histories can be
 * reused, and release() cancels pending lookups and drops the held image references.
 */
package com.seldezo.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.contacts.AdhocConversation;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.NewsBotContact;
import app.contacts.User;
import app.picture.cache.Contact;
import app.picture.cache.ContactCacheListener;
import app.picture.cache.PictureListener;
import app.picture.cache.RefCounted;
import app.collections.FlagHolder;
import app.collections.StringUtils;

import com.seldezo.platform.DrawableHolder;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.profile.ProfileIconColors;

import java.util.List;

import net.beltator.R;

/**
 * A helper class for constructing contact images consisting of one or more tiles
 * (normal image from one contact, or multiple tiles from ad-hoc conversation members).
 */
public class AvatarBuilder implements ContactCacheListener, PictureListener {
    // Image that is currently being displayed.
    private RefCounted currentImage;

    // Other images used for tiling. All or part of these images may be reused while
    // tiling the current image. These images should be disposed of when no longer in use.
    private RefCounted[] tileImages;

    /**
     * One flag per tile, passed to resolveTileIcon in the latest build; release() sets each of
     * them to true.
     */
    private FlagHolder[] pendingTasks;
    /**
     * Joined describe() text of the tiles from the last build. A new build sets the changed flag
     * only when its own text differs from this, and an ad-hoc build keeps the current composite
     * only when its text equals this.
     */
    private String lastText;
    /**
     * Shape the current image was built with. buildImage reuses the current image only when circle
     * matches and both border values match within 0.01.
     */
    private boolean lastCircle;
    private float lastBorderWidth;
    private float lastBorderInset;

    // The contact displayed by the current image.
    private ContactItem contact;

    // Contacts that make up the current image.
    private ContactItem[] tileContacts;

    /**
     * Receives images rebuilt by refreshImage after cache hits and picture loads; cleared by
     * release().
     */
    private ContactSelectionCallback listener;
    /**
     * Edge length in pixels of the square bitmaps rendered by buildImage and by the listener
     * callbacks. It stays zero until setCallback runs, and at zero createBitmap returns null.
     */
    private int size;

    /**
     * Picks a badge for the contact. The news bot contact, matched by raw name, gets its own
     * profile key and news-bot colours, while any other or null contact gets the default key and
     * colours for the chosen background. The span's fields go to createTileImage as background
     * colour, text colour and key. The result is a non-oval badge already acquired once, which the
     * caller must release.
     */
    public static RefCounted createContactImage(boolean dark, ContactItem contact) {
        String name = contact == null ? null : contact.getRawName();
        TextSpanInfo ts;
        if (ContactList.isReservedName(name))
            ts = new TextSpanInfo("profile_echo", ProfileIconColors.getBackgroundColor(dark), ProfileIconColors.getForegroundColor(dark));
        else if (name != null && (name.equals(NewsBotContact.instance.getRawName())))
            ts = new TextSpanInfo("profile_seldezo", ProfileIconColors.getNewsBotBackgroundColor(dark), ProfileIconColors.getNewsBotForegroundColor(dark));
        else
            ts = new TextSpanInfo("profile_echo", ProfileIconColors.getBackgroundColor(dark), ProfileIconColors.getForegroundColor(dark));
        return createTileImage(ts.end, ts.start, ts.text, false);
    }

    /**
     * Cancels lookups still in flight by setting their flags, then drops the references to the
     * current image and tiles and clears the callback and contact. Once contact is null, runnables
     * posted by onHit and onPictureLoaded return without rebuilding.
     */
    public void release() {
        FlagHolder[] tasks = pendingTasks;
        pendingTasks = null;
        if (tasks != null) {
            for (int i = 0; i < tasks.length; i++) {
                FlagHolder task = tasks[i];
                if (task != null) {
                    tasks[i] = null;
                    task.setValue(true);
                }
            }
        }
        if (currentImage != null) {
            currentImage.release();
            currentImage = null;
        }
        releaseAll(tileImages);
        tileImages = null;
        listener = null;
        contact = null;
    }

    /**
     * size should be set before the first getImage, since every bitmap buildImage renders is size
     * by size pixels.
     */
    public void setCallback(ContactSelectionCallback callback, int size) {
        listener = callback;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Builds with icons and loading both on. The caller receives its own acquired reference and
     * must release it, while the builder keeps a second one as currentImage. A null contact yields
     * a default badge that is not stored.
     */
    public RefCounted getImage(ContactItem contact, boolean darkBackground, boolean circle, float borderWidth, float borderInset) {
        return buildImage(contact, null, true, true, darkBackground, circle, borderWidth, borderInset);
    }

    /**
     * Core build step. When changed is given, it is set to true if the joined tile description
     * differs from the last build's. icons decides whether this builder is passed as the first
     * listener to resolveTileIcon, and loading decides whether a lookup runs at all. Results are
     * built into locals and swapped into the fields at the end, so the previous tiles and contacts
     * stay readable for reuse during the build.
     */
    private RefCounted buildImage(ContactItem contact, FlagHolder changed, boolean icons, boolean loading, boolean darkBackground, boolean circle, float borderWidth, float borderInset) {
        // A null contact gets a default badge, made round or bordered when asked, and leaves all
        // builder state untouched.
        if (contact == null) {
            RefCounted res = createDefaultImage(null, darkBackground);
            if (circle || borderWidth > 0) {
                // The redrawn copy keeps the key and stamp of the badge it came from, and the
                // badge's own reference is released once the copy holds one.
                RefCounted c = new RefCounted(new DrawableHolder(makeCircleBitmapFromImage(res,
                        size, circle, borderWidth, borderInset)), res.getKey(), res.getStamp());
                c.acquire();
                res.release();
                res = c;
            }
            return res;
        } else if (this.contact != null && !this.contact.sameIdentity(contact)) {
            // A contact with another identity must not inherit the previous one's description,
            // picture or tiles, so all of them are dropped before building.
            lastText = null;
            if (currentImage != null) {
                currentImage.release();
                currentImage = null;
            }
            tileContacts = null;
            releaseAll(tileImages);
            tileImages = null;
        }
        this.contact = contact;
        FlagHolder[] pendingTasks = null;
        RefCounted image = null;
        RefCounted[] tileImages = null;
        ContactItem[] tileContacts = null;
        String text = null;
        int type = contact.getType();
        // Border values closer than 0.01 count as equal, see isDifferent.
        boolean borderDifferent = isDifferent(borderWidth, lastBorderWidth) || isDifferent(borderInset, lastBorderInset);
        switch (type) {
            // Single contacts get one tile and one pending flag.
            case 0:
            case 1:
            case 3: {
                FlagHolder pendingTask = new FlagHolder();
                pendingTasks = new FlagHolder[] { pendingTask };
                FlagHolder cancel = new FlagHolder();
                RefCounted tile = null;
                // Without loading, the cancel flag is set by hand, so the check below treats the
                // missing tile like a cancelled lookup and may keep the current image.
                if (loading) {
                    tile = ContactDisplay.resolveTileIcon(contact, pendingTask, icons ? this : null,
                            new ImageOptions(darkBackground, circle, borderWidth, borderInset),
                            this, false, cancel, darkBackground);
                } else {
                    cancel.setValue(true);
                }
                // Keeps the current picture when no tile came back, the cancel flag is set, the
                // current image reports busy and the shape is unchanged. text stays null in this
                // branch.
                if (tile == null && cancel.getValue() && currentImage != null
                        && currentImage.isBusy() && (circle == lastCircle) && !borderDifferent) {
                    // Keep the current image.
                    tile = currentImage;
                    tile.acquire();
                } else {
                    if (tile == null) {
                        tile = createDefaultImage(contact, darkBackground);
                    }
                    // This description is what lastText is compared against to detect a change.
                    text = tile.describe();
                    Drawable res = null;
                    int width = 0;
                    int height = 0;
                    DrawableHolder disposer = tile.getDisposer();
                    if (disposer != null) {
                        res = disposer.getDrawable();
                        if (res != null) {
                            width = res.getIntrinsicWidth();
                            height = res.getIntrinsicHeight();
                        }
                    }
                    // The tile is drawn again into a size by size bitmap when it must be round or
                    // bordered, or when its drawable's intrinsic size differs from size. With size
                    // 96, a borderless square 96 by 96 drawable is used as is, while a 128 by 128
                    // one is redrawn. A tile without a drawable keeps width and height 0 and so is
                    // always redrawn.
                    if (circle || borderWidth > 0 || (size != width) || (size != height)) {
                        RefCounted c = new RefCounted(new DrawableHolder(makeCircleBitmapFromImage(tile,
                                size, circle, borderWidth, borderInset)), tile.getKey(), tile.getStamp());
                        // The copy takes its own reference and the tile's is given up, so image
                        // holds exactly one reference when leaving the switch.
                        c.acquire();
                        tile.release();
                        tile = c;
                    }
                }
                image = tile;
                break;
            }
            // An ad-hoc conversation gets one tile per member returned by the navigator, composed
            // into a single bitmap.
            case 4: {
                AdhocConversation adhocChannel = (AdhocConversation)contact;
                ContactListSource navigator = ServiceLocator.getNavigator();
                // A missing navigator or an empty member list falls through to the default
                // conversation badge below.
                List<?> tiles = navigator != null ? navigator.getContacts(adhocChannel) : null;
                if ((tiles != null) && !tiles.isEmpty()) {
                    pendingTasks = new FlagHolder[tiles.size()];
                    tileImages = new RefCounted[tiles.size()];
                    tileContacts = new ContactItem[tiles.size()];
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < pendingTasks.length; i++) {
                        FlagHolder pendingTask = new FlagHolder();
                        pendingTasks[i] = pendingTask;
                        User user = (User) tiles.get(i);
                        // The member matching the navigator's key is enabled for notification,
                        // pinned and given the navigator's search filter as history. Other members
                        // take the history of the same identity from the previous build, or null.
                        if (user.sameNameAs(navigator.getKey())) {
                            user.setNotifyEnabled(true);
                            user.markPinned();
                            user.loadHistory(navigator.getSearchFilter());
                        } else {
                            // Reuse the data of the same contact from the previous tiles.
                            Contact history = null;
                            if (this.tileContacts != null) {
                                for (ContactItem item : this.tileContacts) {
                                    if ((item != null) && item.sameIdentity(user)) {
                                        history = item.getHistory();
                                        break;
                                    }
                                }
                            }
                            user.loadHistory(history);
                        }
                        tileContacts[i] = user;

                        RefCounted tile = null;
                        // Lookup or borrowing happens only for members with notification enabled,
                        // or for any member when the navigator is enabled; all others get a
                        // default badge.
                        if (user.isNotifyEnabled() || navigator.isEnabled()) {
                            FlagHolder cancel = new FlagHolder();
                            if (loading) {
                                tile = ContactDisplay.resolveTileIcon(user, pendingTasks[i],
                                        icons ? this : null, new ImageOptions(darkBackground, circle, borderWidth, borderInset),
                                        this, false, cancel, darkBackground);
                            }
                            // Borrowing applies when nothing came back and either no lookup ran or
                            // the cancel flag is set. The borrowed tile is acquired here because
                            // the old array is released after the switch. This is how a picture
                            // that onPictureLoaded stored in tileImages reaches the next
                            // composite.
                            if (tile == null && (!loading || cancel.getValue()) && (this.tileContacts != null) && (this.tileImages != null)) {
                                // Borrow the previous tile image of the same contact.
                                for (int j = 0; j < this.tileContacts.length; j++) {
                                    ContactItem contact1 = this.tileContacts[j];
                                    if (contact1 != null && contact1.sameIdentity(user)) {
                                        if (j < this.tileImages.length) {
                                            tile = this.tileImages[j];
                                            if (tile != null) {
                                                tile.acquire();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (tile == null) {
                            tile = createDefaultImage(user, darkBackground);
                        }
                        tileImages[i] = tile;
                        // Descriptions are joined with "; ", so three tiles give "d0; d1; d2",
                        // where each dN is that tile's describe().
                        if (i > 0) {
                            sb.append("; ");
                        }
                        sb.append(tile.describe());
                    }
                    text = sb.toString();
                    // The composite is redrawn only when a tile description or the shape changed;
                    // otherwise the current image is shared with one more reference.
                    if ((currentImage != null) && currentImage.isBusy() && (StringUtils.compareNullSafe(text, lastText) == 0) &&
                        (circle == lastCircle) && !borderDifferent) {
                        image = currentImage;
                        image.acquire();
                    } else {
                        // Tiles are drawn center-cropped with no background or divider, separated
                        // by the tile spacing dimension. createBitmap returns null for size below
                        // 1 or on failure, which leaves image null for the fallback.
                        Bitmap target = createBitmap(size);
                        if (target != null) {
                            Canvas canvas = new Canvas(target);
                            float tilePadding = ListUtils.getDimensionPixelSize(R.dimen.contact_profile_tile_spacing);
                            drawTiles(canvas, size, size, 0, 0, 0, 0,
                                    ImageView.ScaleType.CENTER_CROP, tileImages, 0, tilePadding, 0, circle);
                            // Detaches the bitmap from the canvas before it is wrapped or copied.
                            canvas.setBitmap(null);
                            // The composite's key is "adhoc " followed by the conversation's raw
                            // name, and its stamp is the current elapsed time.
                            String key = "adhoc " + contact.getRawName();
                            // makeCircleBitmap returns a new bitmap, so the square composite is
                            // recycled here. Without circle, the border cut-out is applied to the
                            // composite in place and the composite is wrapped directly.
                            if (circle) {
                                image = new RefCounted(new DrawableHolder(makeCircleBitmap(target, size, true,
                                        borderWidth, borderInset)), key, TimeUtils.getElapsedMillis());
                                image.acquire();
                                recycleBitmap(target);
                            } else {
                                addBorderRing(target, borderWidth, borderInset);
                                image = new RefCounted(new DrawableHolder(target), key, TimeUtils.getElapsedMillis());
                                image.acquire();
                            }
                        }
                    }
                }
                // Fallback for a conversation: createDefaultImage with type 4 finds no initials
                // and so yields the "profile_adhoc" badge, redrawn when round or bordered.
                if (image == null) {
                    image = createDefaultImage(contact, darkBackground);
                    text = image.describe();
                    if (circle || borderWidth > 0) {
                        RefCounted c = new RefCounted(new DrawableHolder(makeCircleBitmapFromImage(image,
                                size, circle, borderWidth, borderInset)), image.getKey(), image.getStamp());
                        c.acquire();
                        image.release();
                        image = c;
                    }
                }
                break;
            }
            // Other types build nothing. image, text and the tile arrays stay null, so the old
            // current image is released and null is returned.
            default:
                break;
        } // end switch
        // Old tiles are released only now, after any borrowed ones were acquired above.
        releaseAll(this.tileImages);
        this.tileImages = tileImages;
        this.tileContacts = tileContacts;
        this.pendingTasks = pendingTasks;
        if (StringUtils.compareNullSafe(text, lastText) != 0) {
            lastText = text;
            if (changed != null) {
                changed.setValue(true);
            }
        }
        // The field's previous reference is given up, and the new image takes one reference for
        // currentImage and one for the caller. When image is the current image itself, it survives
        // because the reuse branch acquired it first.
        if (currentImage != null) {
            currentImage.release();
        }
        currentImage = image;
        lastCircle = circle;
        lastBorderWidth = borderWidth;
        lastBorderInset = borderInset;
        if (image != null) {
            image.acquire();
        }
        return image;
    }

    /**
     * Rebuilds the current contact and hands the result to the callback. Its icons argument is
     * passed as buildImage's loading flag while buildImage's icons is false, so rebuilds pass no
     * first listener to resolveTileIcon. With ignoreChanged the callback fires whenever an image
     * comes back; otherwise it fires only when the tile description changed. The reference from
     * buildImage is released right after the callback, so a callback that keeps the image must
     * acquire it.
     */
    private void refreshImage(boolean icons, boolean darkBackground, boolean circle, float borderWidth, float borderInset, boolean ignoreChanged) {
        FlagHolder changed = ignoreChanged ? null : new FlagHolder();
        RefCounted image = buildImage(contact, changed, false, icons, darkBackground, circle, borderWidth, borderInset);
        if (image == null) {
            return;
        }
        if (changed == null || changed.getValue()) {
            ContactSelectionCallback listener = this.listener;
            if (listener != null) {
                listener.onContactSelected(image, contact);
            }
        }
        image.release();
    }

    // ContactCacheListener.

    /**
     * Applies cached contact data and refreshes the image when it changed.
     */
    @Override
    public void onHit(final Object tag, final String name, final int type, final Contact history) {
        // All reads and changes of the builder's fields happen inside the posted runnable, not in
        // the callback itself.
        SeldezoBase.get().postRunnable(new Runnable() {
            @Override
            public void run() {
                // A builder released in the meantime has no contact and ignores the hit.
                if (contact == null) {
                    return;
                }
                boolean darkBackground = false;
                boolean circle = false;
                float borderWidth = 0;
                float borderInset = 0;
                // tag is the ImageOptions passed to resolveTileIcon, so the rebuild uses the shape
                // requested then. Any other tag gives a square, non-dark, borderless image.
                if (tag instanceof ImageOptions) {
                    ImageOptions options = (ImageOptions)tag;
                    darkBackground = options.isDark();
                    circle = options.isCircle();
                    borderWidth = options.getBorderWidth();
                    borderInset = options.getBorderInset();
                }
                int type1 = contact.getType();
                switch (type1) {
                case 0:
                case 1: {
                    // The hit is applied only when name and type match, and a rebuild with lookups
                    // on runs only when loadHistory reports a change. Type 3 is not handled here
                    // and ends at the type check below.
                    if (contact.sameNameAs(name) && (type1 == type)) {
                        boolean changed = contact.loadHistory(history);
                        if (changed) {
                            refreshImage(true, darkBackground, circle, borderWidth, borderInset, false);
                        }
                    }
                    return;
                }
                default:
                    break;
                }
                if (type1 != 4) {
                    return;
                }
                // For a conversation only type 0 entries are matched against members. The first
                // member with that name and type takes the history, and the search stops there.
                if (tileContacts != null && type == 0) {
                    for (ContactItem item : tileContacts) {
                        if (item.sameNameAs(name) && (item.getType() == type)) {
                            boolean changed = item.loadHistory(history);
                            if (changed) {
                                refreshImage(true, darkBackground, circle, borderWidth, borderInset, false);
                            }
                            return;
                        }
                    }
                }
            }
        }, 0);
    }

    @Override
    public void onMiss(final Object tag, final String name, final int type) {
    }

    /**
     * image is acquired before posting so it stays valid until the runnable runs, and every path
     * in the runnable releases that reference once.
     */
    @Override
    public void onPictureLoaded(final Object userData, final int type, final String name, final RefCounted image) {
        image.acquire();
        SeldezoBase.get().postRunnable(new Runnable() {
            @Override
            public void run() {
                if (contact == null) {
                    image.release();
                    return;
                }

                boolean darkBackground = false;
                boolean circle = false;
                float borderWidth = 0;
                float borderInset = 0;
                if (userData instanceof ImageOptions) {
                    ImageOptions options = (ImageOptions)userData;
                    darkBackground = options.isDark();
                    circle = options.isCircle();
                    borderWidth = options.getBorderWidth();
                    borderInset = options.getBorderInset();
                }
                int type1 = contact.getType();
                switch (type1) {
                case 0:
                case 1: {
                    // For a single contact, the loaded picture becomes currentImage directly,
                    // copied round or bordered when requested, and lastText takes its description.
                    // The refresh that follows runs without loading, so buildImage sees no tile, a
                    // set cancel flag and a busy current image. When the shape matches the last
                    // build, it keeps the picture, and the callback fires.
                    if (contact.sameNameAs(name) && (type1 == type)) {
                        if (currentImage != null) {
                            currentImage.release();
                        }
                        if ((circle || borderWidth > 0)) {
                            currentImage = new RefCounted(new DrawableHolder(makeCircleBitmapFromImage(image,
                                    size, circle, borderWidth, borderInset)), image.getKey(), image.getStamp());
                        } else {
                            currentImage = image;
                        }
                        currentImage.acquire();
                        lastText = image.describe();
                        refreshImage(false, darkBackground, circle, borderWidth, borderInset, true);
                    }
                    image.release();
                    return;
                }
                default:
                    break;
                }
                if (type1 != 4) {
                    image.release();
                    return;
                }
                // For a conversation, the loaded picture replaces the tile of the first member
                // with that name and type, taking its own reference in the array. Because loading
                // is off, the refresh then borrows it from tileImages, and a changed description
                // makes the composite redraw and the callback fire.
                if (tileContacts != null) {
                    int index = -1;
                    for (int i = 0; i < tileContacts.length; i++) {
                        ContactItem item = tileContacts[i];
                        if (item.sameNameAs(name) && (item.getType() == type)) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        if ((tileImages != null) && (tileImages.length > index)) {
                            if (tileImages[index] != null) {
                                tileImages[index].release();
                            }
                            image.acquire();
                            tileImages[index] = image;
                        }
                        refreshImage(false, darkBackground, circle, borderWidth, borderInset, false);
                    }
                }
                image.release();
            }
        }, 0);
    }

    @Override
    public void onPictureMiss(final Object userData, final int type, final String name) {
    }

    /**
     * Releases each non-null entry once. The array itself is left as it is, so callers drop or
     * replace it afterwards.
     */
    private static void releaseAll(RefCounted[] list) {
        if (list == null) {
            return;
        }
        for (RefCounted image2 : list) {
            if (image2 != null) {
                image2.release();
            }
        }
    }

    /**
     * Border values are compared with a 0.01 tolerance, so 2.0 and 2.005 count as equal while 2.0
     * and 2.02 do not.
     */
    private boolean isDifferent(float f1, float f2) {
        return Math.abs(f1 - f2) > 0.01;
    }

    /**
     * Draws images as tiles.
     *
     * @param canvas
     *          Canvas to draw on.
     * @param width
     *          Total width.
     * @param height
     *          Total height.
     * @param leftMargin
     *          Left margin.
     * @param topMargin
     *          Top margin.
     * @param rightMargin
     *          Right margin.
     * @param bottomMargin
     *          Bottom margin.
     * @param scaleType
     *          Scale type.
     * @param sources
     *          Images for the tiles. The order of this array defines the tile layout:
     *          - a single image fills the whole area;
     *          - two images are placed left to right;
     *          - with three images the first one takes the left half, the others the right half top to bottom;
     *          - four images form a 2x2 grid, first row left to right, then second row.
     * @param backgroundColor
     *          Tile background color, 0 for none.
     * @param tilePadding
     *          Space between tiles and divider width in pixels.
     * @param dividerColor
     *          Divider color, 0 for none.
     * @param circle
     *          Whether badge tiles are drawn with offsets for a round image.
     * @return
     *          True if anything was drawn.
     */
    public static boolean drawTiles(Canvas canvas, int width, int height,
            int leftMargin, int topMargin, int rightMargin, int bottomMargin,
            ImageView.ScaleType scaleType, RefCounted[] sources, int backgroundColor, float tilePadding,
            int dividerColor, boolean circle) {
        if (sources == null) {
            return false;
        }

        // Size.
        int save = canvas.save();
        // Margins shrink the area. Except for a single center-cropped image, the tiles use the
        // largest centred square: 120 by 80 with no margins gives side 80, dx 20 and dy 0.
        int w = width - leftMargin - rightMargin;
        int h = height - topMargin - bottomMargin;
        int dx;
        int dy;
        if (sources.length == 1 && scaleType == ImageView.ScaleType.CENTER_CROP) {
            dx = 0;
            dy = 0;
        } else {
            int side = Math.min(w, h);
            dx = (w - side) / 2;
            dy = (h - side) / 2;
            w = side;
            h = side;
        }

        boolean drawn = false;
        if (w < 1 || h < 1) {
            return false;
        }
        float cw = w;
        float ch = h;
        float halfWidth = cw / 2f;
        float halfHeight = ch / 2f;
        // Center the square region.
        canvas.translate(dx, dy);

        // Number of tiles.
        int m = sources.length;

        RectF destRect = new RectF();
        Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setAntiAlias(true);
        AvatarSize avatarSize = null;
        boolean smallBadge = false;
        for (int i = 0; i < m; i++) {
            // Destination rectangle and badge offsets.
            int x;
            int y;
            if (sources.length == 1) {
                destRect.set(leftMargin, topMargin, leftMargin + w, topMargin + h);
                x = 0;
                y = 0;
            } else {
                float halfPadding = tilePadding / 2;
                float left;
                float right;
                float top;
                float bottom;
                // Tile 0, and tile 2 when there are four, go in the left column. Tiles 1 and 3,
                // and tile 2 when there are three, go in the right column. Each inner edge gives
                // up half the padding, so width 100 with padding 4 gives a left column from 0 to
                // 48 and a right one from 52 to 100.
                if (i != 1 && i != 3 && (i != 2 || m != 3)) {
                    left = leftMargin;
                    right = left + halfWidth - halfPadding;
                    // x and y are badge offsets, passed to BadgeDrawable.drawContent only for
                    // round images. Left tiles get 5, or 10 when there are four tiles; right tiles
                    // get 0 with two tiles and -10 with three or more.
                    x = m > 3 ? 10 : 5;
                } else {
                    left = leftMargin + halfWidth + halfPadding;
                    right = leftMargin + w;
                    x = m > 2 ? -10 : 0;
                }
                // Tile 0 spans the full height unless there are four tiles, and tile 1 spans it
                // only when there are two. Later tiles take the lower half. Offset y is 10 for top
                // cells, -10 for bottom cells and 0 for full-height ones.
                if (i == 0) {
                    top = topMargin;
                    if (m > 3) {
                        bottom = top + halfHeight - halfPadding;
                        y = 10;
                    } else {
                        bottom = topMargin + h;
                        y = 0;
                    }
                } else if (i == 1) {
                    top = topMargin;
                    if (m > 2) {
                        bottom = top + halfHeight - halfPadding;
                        y = 10;
                    } else {
                        bottom = topMargin + h;
                        y = 0;
                    }
                } else {
                    y = -10;
                    top = topMargin + halfHeight + halfPadding;
                    bottom = topMargin + h;
                }
                destRect.set(left, top, right, bottom);
            }

            // Background.
            if (backgroundColor != 0) {
                p.setColor(backgroundColor);
                canvas.drawRect(destRect, p);
                drawn = true;
            }

            // Capture drawable to temp.
            RefCounted holder = sources[i];
            // A missing holder, disposer or drawable leaves the tile empty apart from the optional
            // background.
            Drawable drawable = null;
            DrawableHolder disposer = null;
            if ((holder != null) && ((disposer = holder.getDisposer()) != null)) {
                drawable = disposer.getDrawable();
            }

            // Draw.
            if (drawable != null) {
                float destWidth = destRect.width();
                float destHeight = destRect.height();

                if (drawable instanceof BitmapDrawable) {
                    // Bitmap.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if ((bitmap != null) && !bitmap.isRecycled()) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        if ((bitmapWidth > 0) && (bitmapHeight > 0)) {
                            if ((w > 0) && (h > 0)) {
                                Rect source = new Rect();
                                // FIT_CENTER shrinks the destination to the scaled bitmap and
                                // draws all of it, while other scale types crop the bitmap's
                                // centre. For a 200 by 100 bitmap in a 50 by 50 cell, the crop
                                // uses scale 0.5 and the source rectangle from 50,0 to 150,100.
                                if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                                    float scale = Math.min(destWidth / bitmapWidth, destHeight / bitmapHeight);
                                    int dw = (int)(scale * bitmapWidth);
                                    int dh = (int)(scale * bitmapHeight);
                                    // destRect is inset in place; it is set anew for each tile.
                                    destRect.inset((int)((destWidth - dw) / 2f), (int)((destHeight - dh) / 2f));
                                    source.set(0, 0, bitmapWidth, bitmapHeight);
                                } else {
                                    float scale = Math.max(destWidth / bitmapWidth, destHeight / bitmapHeight);
                                    int dw = (int)(scale * bitmapWidth);
                                    int dh = (int)(scale * bitmapHeight);
                                    int x1 = (int)(((dw - destWidth) / 2f) / scale);
                                    int y1 = (int)(((dh - destHeight) / 2f) / scale);
                                    source.set(x1, y1, (int)(destWidth / scale) + x1, (int)(destHeight / scale) + y1);
                                }

                                // Drawing errors are swallowed, and the tile still counts as
                                // drawn.
                                try {
                                    canvas.drawBitmap(bitmap, source, destRect, p);
                                } catch (Throwable t) {
                                    // Ignore drawing failures.
                                }

                                drawn = true;
                            }
                        }
                    }
                } else if (drawable instanceof BadgeDrawable) {
                    // The avatar size is derived once from the square's width and height and
                    // reused for every badge tile.
                    if (avatarSize == null) {
                        avatarSize = AvatarSize.forDimensions(cw, ch);
                        smallBadge = (avatarSize == AvatarSize.Small || avatarSize == AvatarSize.Medium || avatarSize == AvatarSize.Large);
                    }
                    BadgeDrawable badgeDrawable = (BadgeDrawable)drawable;
                    badgeDrawable.drawContent(canvas, destRect.left, destRect.top, destRect.right, destRect.bottom, smallBadge, circle ? x : 0, circle ? y : 0);
                } else {
                    // Calculate size.
                    int dw = drawable.getIntrinsicWidth();
                    int dh = drawable.getIntrinsicHeight();
                    // Other drawables are centred in the cell. Without an intrinsic size they fill
                    // the cell, FIT_CENTER fits them inside, and other scale types fill the cell
                    // and are clipped to it. The bounds are set at the origin while the canvas
                    // moves, and they stay set on the drawable afterwards.
                    int save1 = canvas.save();

                    float scaledWidth;
                    float scaledHeight;
                    if (dw < 1 || dh < 1) {
                        scaledWidth = destWidth;
                        scaledHeight = destHeight;
                    } else {
                        float factor;
                        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                            factor = Math.min(destWidth / dw, destHeight / dh);
                        } else {
                            // Other scale types crop.
                            canvas.clipRect(destRect);
                            factor = Math.max(destWidth / dw, destHeight / dh);
                        }
                        scaledWidth = dw * factor;
                        scaledHeight = factor * dh;
                    }

                    drawable.setBounds(0, 0, (int)scaledWidth, (int)scaledHeight);
                    canvas.translate((destWidth - scaledWidth) / 2f + destRect.left, (destHeight - scaledHeight) / 2f + destRect.top);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save1);

                    drawn = true;
                }
            }
        }

        // Draw lines.
        if (dividerColor != 0) {
            // Dividers follow the layout: a vertical line at mid width, plus a horizontal line
            // across the right half for three tiles or across the full width for four, each as
            // thick as tilePadding.
            if (m > 1) {
                p.setColor(dividerColor);
                p.setStrokeWidth(tilePadding);
                canvas.drawLine(leftMargin + halfWidth, topMargin, leftMargin + halfWidth, topMargin + h, p);
                if (m > 2) {
                    float x = leftMargin + halfWidth;
                    if (m >= 4) {
                        x = leftMargin;
                    }
                    canvas.drawLine(x, topMargin + halfHeight, leftMargin + w, topMargin + halfHeight, p);
                }
                drawn = true;
            }
        }

        // Undoes the centring translation.
        canvas.restoreToCount(save);
        return drawn;
    }

    /**
     * Returns a new size by size bitmap and leaves source unchanged. It returns null for a missing
     * or recycled source, a size below 1 or a failed allocation. Without circle it draws the
     * centred square crop of source scaled to size; with circle it fills a circle of radius size/2
     * from source. The border cut-out is applied in both cases.
     */
    public static Bitmap makeCircleBitmap(Bitmap source, int size, boolean circle, float borderWidth, float borderInset) {
        if ((source == null) || source.isRecycled() || (size < 1)) {
            return null;
        }
        Bitmap target = createBitmap(size);
        if (target == null) {
            return null;
        }
        Canvas canvas = new Canvas(target);
        Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setAntiAlias(true);
        if (!circle) {
            Rect s = computeCenteredRect(size, source.getWidth(), source.getHeight());
            Rect d = new Rect(0, 0, size, size);
            canvas.drawBitmap(source, s, d, p);
            canvas.setBitmap(null);
            addBorderRing(target, borderWidth, borderInset);
            return target;
        }
        Bitmap normalized = null;
        // BitmapShader samples the bitmap at its own pixel scale, so a source of another size is
        // first scaled into a temporary size by size square, which is recycled after use.
        if ((source.getWidth() != size) || (source.getHeight() != size)) {
            normalized = createBitmap(size);
            if (normalized == null) {
                return null;
            }
            Canvas normalizedCanvas = new Canvas(normalized);
            Rect s = computeCenteredRect(size, source.getWidth(), source.getHeight());
            Rect d = new Rect(0, 0, size, size);
            normalizedCanvas.drawBitmap(source, s, d, p);
            normalizedCanvas.setBitmap(null);
            source = normalized;
        }
        float f = size / 2f;
        p.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(f, f, f, p);
        p.setShader(null);
        canvas.setBitmap(null);
        recycleBitmap(normalized);
        addBorderRing(target, borderWidth, borderInset);
        return target;
    }

    /**
     * Renders an image's drawable through drawableToCircleBitmap and leaves the image's reference
     * count unchanged. It returns null unless the image reports busy and holds a drawable.
     */
    public static Bitmap makeCircleBitmapFromImage(RefCounted source, int size, boolean circle, float borderWidth, float borderInset) {
        if ((source == null) || !source.isBusy()) {
            return null;
        }
        DrawableHolder drawable = source.getDisposer();
        if (drawable == null) {
            return null;
        }
        if (drawable.getDrawable() == null) {
            return null;
        }
        return drawableToCircleBitmap(drawable.getDrawable(), size, circle, borderWidth, borderInset);
    }

    /**
     * A BitmapDrawable goes straight to makeCircleBitmap. Any other drawable is first drawn into a
     * size by size bitmap, scaled so its shorter side equals size and centred, which crops the
     * longer side. A 40 by 20 drawable with size 96 gets bounds from -48,0 to 144,96, and
     * drawables without an intrinsic size are stretched to the square. The intermediate bitmap is
     * recycled, while the new bounds stay set on the caller's drawable.
     */
    public static Bitmap drawableToCircleBitmap(Drawable drawable, int size, boolean circle, float borderWidth, float borderInset) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return makeCircleBitmap(((BitmapDrawable)drawable).getBitmap(), size, circle, borderWidth, borderInset);
        }
        Bitmap source = createBitmap(size);
        if (source == null) {
            return null;
        }
        Canvas sourceCanvas = new Canvas(source);
        // The draw filter clears the anti-alias flag from every paint used while drawing.
        sourceCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if ((dw > 0) && (dh > 0)) {
            Rect bounds;
            if ((size >= 1) && (dw >= 1) && (dh >= 1)) {
                int min = Math.min(dw, dh);
                int scaledWidth = dw * size / min;
                int scaledHeight = dh * size / min;
                int x = (size - scaledWidth) / 2;
                int y = (size - scaledHeight) / 2;
                bounds = new Rect(x, y, scaledWidth + x, scaledHeight + y);
            } else {
                bounds = new Rect(0, 0, size, size);
            }
            drawable.setBounds(bounds);
        } else {
            drawable.setBounds(0, 0, size, size);
        }
        drawable.draw(sourceCanvas);
        sourceCanvas.setBitmap(null);
        Bitmap bitmap = makeCircleBitmap(source, size, circle, borderWidth, borderInset);
        recycleBitmap(source);
        return bitmap;
    }

    /**
     * Clears a transparent circle in the bitmap's bottom-right corner, in place. Its centre sits
     * half a border width in from both edges, and its radius is half the width plus the inset, so
     * a 96 pixel bitmap with width 12 and inset 2 loses a circle of radius 8 around 90,90. Widths
     * below 1 leave the bitmap unchanged.
     */
    public static void addBorderRing(Bitmap bitmap, float borderWidth, float borderInset) {
        if ((bitmap == null) || bitmap.isRecycled() || (borderWidth < 1)) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float x = bitmap.getWidth() - borderWidth + (borderWidth / 2f);
        float y = bitmap.getHeight() - borderWidth + (borderWidth / 2f);
        canvas.drawCircle(x, y, (borderWidth / 2f) + borderInset, p);
        canvas.setBitmap(null);
    }

    /**
     * Uses the display name for initials and the raw name to pick colours. A null contact is
     * treated as type 0 with no raw name.
     */
    public static RefCounted createDefaultImage(ContactItem contact, boolean darkBackground) {
        return createTextImage(ContactDisplay.getDisplayName(contact), contact != null ? contact.getRawName() : null,
                contact != null ? contact.getType() : 0, darkBackground, false);
    }

    /**
     * The same name supplies both the initials and the colour choice.
     */
    public static RefCounted createInitialsImage(String name, int type, boolean darkBackground) {
        return createTextImage(name, name, type, darkBackground, false);
    }

    // Creates a tile image based on name and type.
    // The image is using initials if possible and an image otherwise.
    public static RefCounted createTextImage(String name, String rawName, int type, boolean darkBackground, boolean circle) {
        BadgeDrawable d = null;
        String text = null;
        if (!Strings.isEmpty(name)) {
            switch (type) {
            // Only type 0 names produce initials: the first letter of each of the first two words,
            // where a word counts only when its first character is a letter. "  mary ann smith"
            // gives "MA", "john 2nd" gives "J", and "(bob) lee" gives "L".
            case 0:
                name = name.trim();
                if (name.length() >= 1) {
                    char a = 0, b = 0;
                    boolean inWord = true;
                    for (int i = 0; i < name.length(); i++) {
                        char c = name.charAt(i);
                        boolean sep = Character.isWhitespace(c);
                        // Stops once both letters are found. The check runs before each character,
                        // so at most one character more is read.
                        if (a != 0 && b != 0) {
                            break;
                        }
                        if (sep) {
                            inWord = true;
                        } else {
                            if (Character.isLetter(c)) {
                                if (inWord) {
                                    if (a == 0) {
                                        a = Character.toUpperCase(c);
                                    } else {
                                        b = Character.toUpperCase(c);
                                    }
                                }
                            }
                            inWord = false;
                        }
                    }
                    if (a != 0) {
                        if (b == 0) {
                            text = String.valueOf(a);
                        } else {
                            text = String.valueOf(new char[] { a, Character.toUpperCase(b) });
                        }
                        // The badge's key is the initials, and its colours are chosen from the raw
                        // name and background.
                        d = new BadgeDrawable();
                        d.setOval(circle);
                        d.setTextColor(ProfileIconColors.getForegroundColorFor(rawName, darkBackground));
                        d.setBackgroundColor(ProfileIconColors.getBackgroundColorFor(rawName, darkBackground));
                        d.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                        d.setText(text);
                    }
                }
                break;
            default:
                break;
            }
        }

        if (d != null) {
            RefCounted rc = new RefCounted(new DrawableHolder(d), text, TimeUtils.getElapsedMillis());
            rc.acquire();
            return rc;
        }

        // Names without letters, empty names and other types get an icon badge keyed by the type's
        // profile key.
        text = getProfileKey(type);
        return createTileImage(ProfileIconColors.getBackgroundColorFor(rawName, darkBackground),
                ProfileIconColors.getForegroundColorFor(rawName, darkBackground), text, circle);
    }

    /**
     * Wraps a badge that shows the image named by textImage. That name is also the RefCounted key,
     * the stamp is the current elapsed time, and the one acquired reference belongs to the caller.
     */
    public static RefCounted createTileImage(int backgroundColor, int textColor, String textImage, boolean circle) {
        BadgeDrawable d = new BadgeDrawable();
        d.setOval(circle);
        d.setTextColor(textColor);
        d.setBackgroundColor(backgroundColor);
        d.setImageKey(textImage);
        RefCounted rc = new RefCounted(new DrawableHolder(d), textImage, TimeUtils.getElapsedMillis());
        rc.acquire();
        return rc;
    }

    // Returns the largest square centered in a width x height area.
    private static Rect computeCenteredRect(int size, int width, int height) {
        if ((size < 1) || (width < 1) || (height < 1)) {
            return null;
        }
        float f = size;
        // Computes min(width, height) through float division: width 200 and height 100 give side
        // 100 and the rectangle from 50,0 to 150,100 for any size. Non-positive input gives null.
        int side = (int)(f / Math.max(f / width, f / height));
        int x = (width - side) / 2;
        int y = (height - side) / 2;
        return new Rect(x, y, x + side, side + y);
    }

    /**
     * ARGB_8888 keeps an alpha channel, which the transparent corners of round images and the
     * border cut-out need. Allocation failures, such as running out of memory, give null instead
     * of an exception.
     */
    private static Bitmap createBitmap(int size) {
        if (size < 1) {
            return null;
        }
        try {
            return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Recycling errors are ignored.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if ((bitmap == null) || bitmap.isRecycled()) {
            return;
        }
        try {
            bitmap.recycle();
        } catch (Throwable ex) {
        }
    }

    /**
     * Types 1 and 3 share the channel key and type 4 uses the ad-hoc key. Every other type,
     * including 0, gets the user key.
     */
    public static String getProfileKey(int type) {
        switch (type) {
            case 4:
                return "profile_adhoc";
            case 1:
            case 3:
                return "profile_channel";
            default:
                return "profile_user";
        }
    }
}
