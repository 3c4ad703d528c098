/*
 * Draws a badge inside its bounds: an optional rectangle or oval fill, then an optional image
 * loaded by key through the image loader and tinted with the text color, then text centered on
 * top. Paints are created lazily when first needed, and setters push color, alpha, filter and
 * typeface into them only once they exist, so earlier settings are applied at creation. The loaded
 * image is cached by size and mode and dropped when the key or text color changes.
 */
package com.seldezo.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import app.collections.StringUtils;

public class BadgeDrawable extends Drawable {

	private CharSequence text;
	private int backgroundColor;
	private int textColor;
	private Typeface typeface;
	private int style;
	private boolean oval;
	private String imageKey;

	public BadgeDrawable() {
		setAlpha(255);
	}

	public void setOval(boolean value) {
		this.oval = value;
	}

	@Override
	public boolean isStateful() {
		return false;
	}

	@Override
	public int getIntrinsicHeight() {
		return 0;
	}

	@Override
	public int getIntrinsicWidth() {
		return 0;
	}

	public void setTextColor(int value) {
		textColor = value;
		if (textPaint != null) {
			textPaint.setColor(value);
		}
		// The cached image is tinted with the text color, so it is dropped and reloaded with the
		// new tint on the next draw.
		image = null;
		imageSize = 0;
		imageLoaded = false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		drawContent(canvas, b.left, b.top, b.right, b.bottom, false, 0, 0);
	}

	private int alpha;

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		if (textPaint != null) {
			textPaint.setAlpha(alpha);
		}
		if (image != null) {
			image.setAlpha(alpha);
		}
	}

	private ColorFilter colorFilter;

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.colorFilter = cf;
		if (textPaint != null) {
			textPaint.setColorFilter(cf);
		}
		if (image != null) {
			image.setColorFilter(cf);
		}
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public void setImageKey(String value) {
		// An unchanged key keeps the cached image, including a failed-load marker, so repeated
		// calls do not force reloads.
		if (StringUtils.compareText(imageKey, value) == 0) {
			return;
		}
		imageKey = value;
		image = null;
		imageSize = 0;
		imageLoaded = false;
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.style = style;
		applyTypeface(textPaint, typeface, style);
	}

	private static void applyTypeface(TextPaint textPaint, Typeface typeface, int style) {
		if (textPaint == null) {
			return;
		}
		if (style > 0) {
			Typeface actual;
			if (typeface == null) {
				actual = Typeface.defaultFromStyle(style);
			} else {
				actual = Typeface.create(typeface, style);
			}
			textPaint.setTypeface(actual);
			// Эмулировать стили, которых нет у шрифта
			int fake = ~(actual != null ? actual.getStyle() : 0) & (style);
			textPaint.setFakeBoldText((fake & Typeface.BOLD) != 0);
			textPaint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			textPaint.setFakeBoldText(false);
			textPaint.setTextSkewX(0);
			textPaint.setTypeface(typeface);
		}
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		if (fillPaint != null) {
			fillPaint.setColor(backgroundColor);
		}
	}

	private TextPaint textPaint;
	private Paint fillPaint;

	public void drawContent(
		Canvas canvas,
		float left,
		float top,
		float right,
		float bottom,
		boolean smallImage,
		int horizontalRelativeShift,
		int verticalRelativeShift
	) {
		float width = right - left;
		float height = bottom - top;
		canvas.save();
		canvas.translate(left, top);
		canvas.clipRect(0, 0, width, height);

		// Цвет фона
		if (backgroundColor != 0) {
			// A zero background color skips the fill entirely; the paint is built once here and
			// later color changes go through setBackgroundColor.
			if (fillPaint == null) {
				fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				fillPaint.setDither(true);
				fillPaint.setAntiAlias(true);
				fillPaint.setColor(backgroundColor);
			}
			if (oval) {
				RectF oval = new RectF(0, 0, width, height);
				canvas.drawOval(oval, fillPaint);
			} else {
				canvas.drawRect(0, 0, width, height, fillPaint);
			}
		}

		// Не рисовать контент, если он все равно не видимый
		if (!(width > 0.1f && height > 0.1f)) {
			// Every early return restores the save made above, otherwise the translate and clip
			// would leak into the caller's canvas.
			canvas.restore();
			return;
		}

		float size = Math.min(width, height);
		// Shifts are percentages of the shorter side: a 40 px badge with a shift of 10 moves
		// content 4 px.
		float correctionX = size * horizontalRelativeShift / 100.0f;
		float correctionY = size * verticalRelativeShift / 100.0f;
		canvas.translate(correctionX, correctionY);

		// Изображение
		do {
			// imageSize -1 records a failed load, so drawing skips the image until setImageKey or
			// setTextColor clears it.
			if (imageKey == null || imageSize == -1) {
				break;
			}
			// Small mode loads at natural size; otherwise the image is requested at the shorter
			// side, and a change of mode or size discards the cached drawable.
			int imageSize = smallImage ? 0 : (int)Math.min(width, height);
			if (imageLoaded != smallImage || this.imageSize != imageSize) {
				image = null;
				this.imageSize = 0;
			}
			if (image == null) {
				if (!smallImage) {
					image = ImageLoaderFacade.INSTANCE.getHelper().getTintedDrawable(imageKey, null, imageSize, textColor);
				} else {
					image = ImageLoaderFacade.INSTANCE.getHelper().getDrawableUncached(imageKey, null, 0, textColor);
				}
				if (image == null) {
					this.imageSize = -1;
					break;
				}
				this.imageSize = imageSize;
				imageLoaded = smallImage;
				image.setAlpha(alpha);
				image.setColorFilter(colorFilter);
			}

			int actualWidth = image.getIntrinsicWidth();
			int actualHeight = image.getIntrinsicHeight();

			int imageWidth;
			int imageHeight;
			if (actualWidth < 1 || actualHeight < 1) {
				imageWidth = (int)width;
				imageHeight = (int)height;
			} else {
				// Fits the image keeping its aspect ratio: a 24x12 image in a 48x48 badge scales
				// by 2 to 48x24 and is centered with 12 px above and below.
				float scale = Math.min(width / actualWidth, height / actualHeight);
				imageWidth = (int)(actualWidth * scale);
				imageHeight = (int)(actualHeight * scale);
			}
			canvas.save();
			canvas.translate((width - imageWidth) / 2.0f, (height - imageHeight) / 2.0f);
			image.setBounds(0, 0, imageWidth, imageHeight);
			image.draw(canvas);
			canvas.restore();
		} while (false);

		// Текст
		if (text == null) {
			canvas.restore();
			return;
		}

		// Кисть для текста
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setDither(true);
			textPaint.setAntiAlias(true);
			applyTypeface(textPaint, typeface, style);
			textPaint.setColor(textColor);
			textPaint.setAlpha(alpha);
			textPaint.setColorFilter(colorFilter);
		}

		// Подготовиться
		textPaint.setTextSize(10);
		// Text size is the shorter side divided by 2.8, enlarged by the descent ratio measured at
		// size 10, so a 56 px badge with descent 2 at size 10 gets 20 × 12 / 10 = 24.
		size = Math.min(width, height);
		size /= 2.8f;
		size = size * (textPaint.getTextSize() + textPaint.getFontMetrics().descent) / textPaint.getTextSize();
		textPaint.setTextSize(size);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Rect bounds = new Rect();
		String string = text.toString();
		textPaint.getTextBounds(string, 0, string.length(), bounds);
		float textX = width / 2.0f;
		// Subtracting the midpoint of the glyph bounds puts the visual center of the text, not its
		// baseline, at the badge center.
		float textY = (height / 2.0f) - ((float)(bounds.top + bounds.bottom)) / 2.0f;

		// Рисование
		canvas.drawText(string, 0, string.length(), textX, textY, textPaint);

		canvas.restore();
	}

	/**
	 * imageLoaded holds the smallImage mode the cached image was loaded in; imageSize is 0 when
	 * nothing is cached and -1 after a failed load.
	 */
	private boolean imageLoaded;
	private int imageSize;
	private Drawable image;
}
