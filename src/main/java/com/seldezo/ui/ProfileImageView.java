/*
 * An image view that draws an avatar in one of three ways: as its ordinary image, as up to four
 * reference-counted tiles laid out by AvatarBuilder, or, when circular or showing a status badge,
 * from a cached square bitmap painted through a shader. Tile setters change tiles and tileTags
 * while holding the view's monitor. They acquire each new tile and release the one it replaces,
 * then clear bitmapValid and invalidate so the next onDraw rebuilds the cache. invalidateSafe
 * posts the redraw when called from a thread other than the one that constructed the view.
 * Detaching recycles the cache, releases every tile and drops both drawables.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.Styleables;
import app.picture.cache.RefCounted;

import com.seldezo.platform.Strings;

public class ProfileImageView extends AppCompatImageView {
    private boolean attached;
    /**
     * Id of the constructing thread; invalidateSafe compares the caller's thread against it to
     * choose between a direct invalidate and a post.
     */
    private long ownerThreadId;
    private int backgroundColor;
    private int borderColor;
    private float borderWidth;
    private Drawable foregroundDrawable;
    private Drawable statusDrawable;
    private float statusScale;
    /**
     * Square cache used only on the circular or status path. Its shader and paint draw it, and
     * bitmapValid false makes the next onDraw discard and rebuild it.
     */
    private Bitmap roundBitmap;
    private BitmapShader bitmapShader;
    private Paint bitmapPaint;
    private boolean bitmapValid;
    /**
     * Null until setTileCount or setOnlyTileIcon creates it, with length 1 to 4. Guarded by this,
     * like tileTags.
     */
    private RefCounted[] tiles;
    /**
     * Always four slots, whatever tiles.length is; slot i carries the tag of tiles[i].
     */
    private String[] tileTags = new String[4];
    private boolean circular;

    public ProfileImageView(Context context) {
        this(context, null, 0);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        this.ownerThreadId = Thread.currentThread().getId();
        if (attrs != null) {
            // Styleable indexes 0 to 3 supply border color, circular flag, background color and
            // border width, each defaulting to zero or false.
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.ProfileImageView, defStyleAttr, 0);
            if (ta != null) {
                this.borderColor = ta.getColor(0, 0);
                this.backgroundColor = ta.getColor(2, 0);
                this.borderWidth = ta.getDimension(3, 0.0f);
                this.circular = ta.getBoolean(1, false);
                ta.recycle();
            }
        }
        // A negative border width from XML is clamped to zero before it reaches AvatarBuilder.
        if (this.borderWidth < 0.0f) {
            this.borderWidth = 0.0f;
        }
    }

    /**
     * The shader is cleared with the bitmap because it wraps that bitmap; failures from recycle
     * are swallowed so teardown continues.
     */
    private void recycleBitmap() {
        if (this.roundBitmap != null) {
            if (!this.roundBitmap.isRecycled()) {
                try {
                    this.roundBitmap.recycle();
                } catch (Throwable th) {
                }
            }
            this.roundBitmap = null;
        }
        this.bitmapShader = null;
    }

    /**
     * Releases every held tile under the lock but redraws only if tiles existed, so clearing an
     * empty view causes no invalidation.
     */
    public void clearTiles() {
        boolean hadTiles;
        synchronized (this) {
            if (this.tiles != null) {
                RefCounted[] arr$ = this.tiles;
                for (RefCounted tile : arr$) {
                    // The instanceof test also skips null slots.
                    if (tile instanceof RefCounted) {
                        tile.release();
                    }
                }
                this.tiles = null;
                for (int i = 0; i < this.tileTags.length; i++) {
                    this.tileTags[i] = null;
                }
                hadTiles = true;
            } else {
                hadTiles = false;
            }
        }
        if (hadTiles) {
            this.bitmapValid = false;
            invalidateSafe();
        }
    }

    /**
     * Invalidates the parent View as well as this view. Off the owning thread both calls are
     * posted to this view's queue instead.
     */
    public void invalidateSafe() {
        if (this.ownerThreadId == Thread.currentThread().getId()) {
            invalidate();
            ViewParent p = getParent();
            if (p instanceof View) {
                ((View) p).invalidate();
                return;
            }
            return;
        }
        post(() -> {
            invalidate();
            ViewParent p2 = getParent();
            if (p2 instanceof View) {
                ((View) p2).invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        this.bitmapValid = false;
        recycleBitmap();
        // After detach no tiles remain and both drawables are null, so a reattached view shows
        // only its image until callers set them again.
        clearTiles();
        this.statusDrawable = null;
        this.foregroundDrawable = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips to the view's own bounds so nothing drawn by onDraw, including the translated
        // status badge, paints outside the view.
        canvas.save();
        int x = getWidth();
        int y = getHeight();
        canvas.clipRect(0, 0, x, y);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int statusDrawableWidth = 0;
        int statusDrawableHeight = 0;
        if (this.statusDrawable != null) {
            statusDrawableWidth = this.statusDrawable.getIntrinsicWidth();
            statusDrawableHeight = this.statusDrawable.getIntrinsicHeight();
        }
        // s is the status badge's larger intrinsic side, and 0 when there is no badge.
        int s = Math.max(statusDrawableWidth, statusDrawableHeight);
        // Direct path: tiles are drawn straight onto the view canvas with padding, falling back to
        // the normal image drawing when drawTiles reports nothing drawn.
        if (!this.circular && s < 1) {
            int x = getWidth();
            int y = getHeight();
            int px = getPaddingLeft();
            int py = getPaddingTop();
            int pw = getPaddingRight();
            int ph = getPaddingBottom();
            if (!drawTiles(canvas, x, y, px, py, pw, ph)) {
                super.onDraw(canvas);
                return;
            }
            return;
        }
        int px2 = getPaddingLeft();
        int py2 = getPaddingTop();
        int pw2 = getPaddingRight();
        int ph2 = getPaddingBottom();
        int x2 = getWidth();
        int y2 = getHeight();
        int dx = x2 - px2;
        int dy = y2 - py2;
        int w = dx - pw2;
        int h = dy - ph2;
        // The cache is square at the smaller content side. A 100x80 view with 10 px padding on
        // every side gives w=80, h=60 and size=60.
        int size = Math.min(w, h);
        if (size < 1) {
            return;
        }
        // A stale cache is dropped here so the null check below rebuilds it at the current size
        // and content.
        if (!this.bitmapValid) {
            recycleBitmap();
        }
        if (this.bitmapPaint == null) {
            this.bitmapPaint = new Paint();
            this.bitmapPaint.setAntiAlias(true);
        }
        if (this.roundBitmap == null) {
            this.roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            this.bitmapValid = true;
            Canvas c = new Canvas(this.roundBitmap);
            // Tiles are drawn without padding because the cached bitmap is the content box;
            // padding is applied later by the translate.
            if (!drawTiles(c, size, size, 0, 0, 0, 0)) {
                super.onDraw(c);
            }
            c.setBitmap(null);
            // AvatarBuilder post-processes the cache with the badge size and scale, which is why
            // setStatusDrawable marks the cache stale when either changes.
            AvatarBuilder.addBorderRing(this.roundBitmap, s, this.statusScale);
            this.bitmapShader = new BitmapShader(this.roundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.bitmapPaint.setShader(this.bitmapShader);
        }
        int sc = canvas.save();
        canvas.translate(px2, py2);
        if (this.circular) {
            canvas.save();
            // Centers the circle in the content box. With w=80, h=60 and size=60, the offset is
            // (10, 0).
            canvas.translate((w - size) / 2.0f, (h - size) / 2.0f);
            canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, this.bitmapPaint);
            canvas.restore();
        } else {
            // Without circular mode the w by h rectangle is filled from the size-square shader.
            // CLAMP repeats edge pixels, so in the 80x60 example the rightmost 20 px copy the last
            // column.
            canvas.drawRect(0.0f, 0.0f, w, h, this.bitmapPaint);
        }
        if (s > 0) {
            // Centers the badge on the point (w - s/2, h - s/2). For a 20x16 badge with w=80 and
            // h=60 this translates to (60, 42), putting the center at (70, 50).
            canvas.translate((w - (s / 2.0f)) - (statusDrawableWidth / 2.0f), (h - (s / 2.0f)) - (statusDrawableHeight / 2.0f));
            this.statusDrawable.draw(canvas);
        }
        canvas.restoreToCount(sc);
    }

    /**
     * Returns the first tile whose tag matches, where a null tag matches a null slot tag. The tile
     * is acquired first, so the caller holds a reference it must release.
     */
    public RefCounted getTileByTag(String tag) {
        synchronized (this) {
            if (this.tiles != null) {
                for (int i = 0; i < this.tiles.length; i++) {
                    RefCounted tile = this.tiles[i];
                    String t = this.tileTags[i];
                    if (tile != null && ((t == null && tag == null) || (t != null && t.equals(tag)))) {
                        tile.acquire();
                        return tile;
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Scans all four tag slots and returns the first index whose tag equals the given one; a null
     * tag never matches.
     */
    public int indexOfTag(String tag) {
        if (tag == null) {
            return -1;
        }
        synchronized (this) {
            if (this.tileTags != null) {
                for (int i = 0; i < this.tileTags.length; i++) {
                    String t = this.tileTags[i];
                    if (t != null && t.equals(tag)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * def is the one slot checked. The result is true only when that slot lies within tiles and
     * its tag equals the given tag.
     */
    public boolean hasTileWithTag(String tag, int def) {
        int index;
        if (tag == null || def < 0) {
            return false;
        }
        synchronized (this) {
            index = (this.tiles != null && def < this.tiles.length && this.tileTags[def] != null && this.tileTags[def].equals(tag)) ? def : -1;
        }
        return index >= 0;
    }

    /**
     * Empty or null tags are rejected. The loop stops at the first matching slot and replaces only
     * that tile, keeping its tag, and the slot index or -1 is returned.
     */
    public int setTileByTag(String tag, RefCounted tile) {
        int index = -1;
        if (Strings.isEmpty(tag)) {
            return -1;
        }
        synchronized (this) {
            if (this.tiles != null) {
                for (int i = 0; i < this.tileTags.length && index < 0; i++) {
                    if (this.tileTags[i] != null && this.tileTags[i].equals(tag)) {
                        index = i;
                        RefCounted prev = this.tiles[i];
                        if (prev != null) {
                            prev.release();
                        }
                        this.tiles[i] = tile;
                        if (tile != null) {
                            tile.acquire();
                        }
                    }
                }
            }
        }
        if (index >= 0) {
            this.bitmapValid = false;
            invalidateSafe();
        }
        return index;
    }

    /**
     * Rebuilds the set as a single slot holding this tile and tag, even when either is null. All
     * other tags are cleared and every previous tile is released, and it always redraws.
     */
    public void setOnlyTileIcon(RefCounted tile, String tag) {
        synchronized (this) {
            for (int i = 0; i < this.tileTags.length; i++) {
                this.tileTags[i] = null;
            }
            if (this.tiles != null) {
                RefCounted[] arr$ = this.tiles;
                for (RefCounted prev : arr$) {
                    if (prev instanceof RefCounted) {
                        prev.release();
                    }
                }
                if (this.tiles.length != 1) {
                    this.tiles = new RefCounted[1];
                }
            } else {
                this.tiles = new RefCounted[1];
            }
            if (tile != null) {
                tile.acquire();
            }
            this.tiles[0] = tile;
            this.tileTags[0] = tag;
        }
        this.bitmapValid = false;
        invalidateSafe();
    }

    /**
     * Replaces a tile but keeps the slot's tag. An out-of-range index or missing tiles change
     * nothing and cause no redraw.
     */
    public void setTileAt(int index, RefCounted tile) {
        boolean valid;
        synchronized (this) {
            if (this.tiles == null || index < 0 || index >= this.tiles.length) {
                valid = false;
            } else {
                RefCounted prev = this.tiles[index];
                if (prev != null) {
                    prev.release();
                }
                this.tiles[index] = tile;
                if (tile != null) {
                    tile.acquire();
                }
                valid = true;
            }
        }
        if (valid) {
            this.bitmapValid = false;
            invalidateSafe();
        }
    }

    /**
     * The cache is rebuilt only when the badge's larger side changes or the scale moves by more
     * than 0.01. Otherwise the badge is simply redrawn over the existing cache. This method calls
     * invalidate directly, not invalidateSafe.
     */
    public void setStatusDrawable(Drawable statusDrawable, float statusScale) {
        if (statusDrawable == this.statusDrawable) {
            return;
        }
        int prevSize = 0;
        if (this.statusDrawable != null) {
            prevSize = Math.max(this.statusDrawable.getIntrinsicWidth(), this.statusDrawable.getIntrinsicHeight());
        }
        int newSize = 0;
        if (statusDrawable != null) {
            newSize = Math.max(statusDrawable.getIntrinsicWidth(), statusDrawable.getIntrinsicHeight());
        }
        this.statusDrawable = statusDrawable;
        if (prevSize != newSize || Math.abs(this.statusScale - statusScale) > 0.01) {
            this.bitmapValid = false;
        }
        this.statusScale = statusScale;
        invalidate();
    }

    public void setForegroundDrawable(Drawable foregroundDrawable) {
        if (foregroundDrawable == this.foregroundDrawable) {
            return;
        }
        this.foregroundDrawable = foregroundDrawable;
        this.bitmapValid = false;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Registration with ImageLoader.helper happens only when ImageLoader.isDrawableReady
        // accepts the drawable. The cache is marked stale before super so the redraw super
        // triggers rebuilds it.
        if (ImageLoader.isDrawableReady(drawable)) {
            ImageLoader.helper.register(this);
        }
        this.bitmapValid = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bitmapValid = false;
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.bitmapValid = false;
        super.setBackgroundDrawable(background);
    }

    public void setCircular(boolean circular) {
        if (circular != this.circular) {
            this.circular = circular;
            this.bitmapValid = false;
            invalidateSafe();
        }
    }

    /**
     * The count is clamped to 1 to 4, so 7 becomes 4. Every existing tile is released and every
     * tag cleared, but the cache is not marked stale and no redraw is requested.
     */
    public void setTileCount(int count) {
        if (count < 1) {
            count = 1;
        }
        if (count > 4) {
            count = 4;
        }
        synchronized (this) {
            if (this.tiles != null) {
                for (int i = 0; i < this.tiles.length; i++) {
                    RefCounted tile = this.tiles[i];
                    if (tile != null) {
                        tile.release();
                    }
                    this.tiles[i] = null;
                }
                if (this.tiles.length != count) {
                    this.tiles = new RefCounted[count];
                }
                for (int i2 = 0; i2 < this.tileTags.length; i2++) {
                    this.tileTags[i2] = null;
                }
            } else {
                this.tiles = new RefCounted[count];
            }
        }
    }

    public static int getMaxTileCount() {
        return 4;
    }

    /**
     * Overrides View.getTag(int) to return the tile tag at that slot, or null outside tiles. Keyed
     * View tags are therefore not reachable through this method.
     */
    @Override
    public String getTag(int index) {
        if (index >= 0) {
            synchronized (this) {
                if (this.tiles != null && index < this.tiles.length) {
                    return this.tileTags[index];
                }
            }
        }
        return null;
    }

    /**
     * An invalid index changes nothing, yet the cache is still marked stale and the view redrawn.
     */
    public void setTileIcon(int index, RefCounted tile, String tag) {
        synchronized (this) {
            if (this.tiles != null && index >= 0 && index < this.tiles.length) {
                RefCounted prev = this.tiles[index];
                if (prev != null) {
                    prev.release();
                }
                if (tile != null) {
                    tile.acquire();
                }
                this.tiles[index] = tile;
                this.tileTags[index] = tag;
            }
        }
        this.bitmapValid = false;
        invalidateSafe();
    }

    private boolean drawTiles(Canvas canvas, int x, int y, int px, int py, int pw, int ph) {
        int sc = canvas.save();
        RefCounted[] tt = null;
        // Snapshots the tiles under the lock and acquires each one, so AvatarBuilder can draw
        // outside the lock without a concurrent setter freeing a tile mid-draw. tt stays null when
        // there are no tiles.
        synchronized (this) {
            if (this.tiles != null) {
                tt = new RefCounted[this.tiles.length];
                for (int i = 0; i < this.tiles.length; i++) {
                    RefCounted tile = this.tiles[i];
                    if (tile != null) {
                        tile.acquire();
                    }
                    tt[i] = tile;
                }
            }
        }
        boolean b = AvatarBuilder.drawTiles(canvas, x, y, px, py, pw, ph, getScaleType(), tt, this.borderColor, this.borderWidth, this.backgroundColor, this.circular);
        // The foreground is drawn only when AvatarBuilder reports that it drew something.
        if (b && this.foregroundDrawable != null) {
            int w = this.foregroundDrawable.getIntrinsicWidth();
            int h = this.foregroundDrawable.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                // Centers the foreground in the content box. For x=100, px=pw=10 and a 24 px
                // drawable, dx = 10 + (80-24)/2 = 38.
                int dx = px + ((((x - px) - pw) - w) / 2);
                int dy = py + ((((y - py) - ph) - h) / 2);
                this.foregroundDrawable.setBounds(dx, dy, w + dx, h + dy);
            } else {
                // Without a positive intrinsic size, the foreground is stretched over the whole
                // content box.
                this.foregroundDrawable.setBounds(px, py, x - pw, y - ph);
            }
            this.foregroundDrawable.draw(canvas);
        }
        // Balances the acquires made for the snapshot; the instanceof test skips null slots.
        if (tt != null) {
            for (RefCounted tile2 : tt) {
                if (tile2 instanceof RefCounted) {
                    tile2.release();
                }
            }
        }
        canvas.restoreToCount(sc);
        return b;
    }

    /**
     * True once setTileCount or setOnlyTileIcon has created the tile array, even if every slot is
     * empty.
     */
    public boolean hasTiles() {
        boolean z;
        synchronized (this) {
            z = this.tiles != null;
        }
        return z;
    }

    /**
     * Follows the attach and detach callbacks and is false until the first attach.
     */
    public boolean isAttached() {
        return this.attached;
    }
}
