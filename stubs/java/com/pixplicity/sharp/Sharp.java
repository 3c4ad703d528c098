/*
 * Stand-in (stubs/java) for the Sharp SVG library (com.pixplicity.sharp), which Maven Central does
 * not serve; used by com.seldezo.ui.IconRenderer, SvgDrawable and DrawableFactory.
 * Only the members the code calls: load an SVG from a raw resource or a string, set the element
 * listener, and render it into a drawable. Renders the common static subset of SVG: svg (width,
 * height, viewBox), g, path (all commands, arcs included), rect, circle, ellipse, line, polyline,
 * polygon, text (x, y, font-size, font-weight bold, text-anchor; its own characters, no tspan);
 * fill, stroke, stroke-width, opacity, fill-opacity, stroke-opacity, fill-rule, style, transform,
 * display/visibility. Gradients, patterns, use and filters are not drawn.
 * Each shape goes through the listener with its id (or the nearest enclosing group's id), a text
 * as its String.
 */
package com.pixplicity.sharp;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sharp {
    private final String svgText;
    private OnSvgElementListener listener;

    private Sharp(String svgText) {
        this.svgText = svgText;
    }

    public static Sharp loadString(String svg) {
        if (svg == null) {
            throw new IllegalArgumentException("null SVG");
        }
        return new Sharp(svg);
    }

    public static Sharp loadResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new Sharp(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read SVG resource " + resId, e);
        }
    }

    /** Pictures are drawn in software: switches the view to a software layer. */
    public static void prepareView(android.view.View view) {
        view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnElementListener(OnSvgElementListener listener) {
        this.listener = listener;
    }

    /** Parses and renders the SVG now (the listener sees every element) and returns the picture. */
    public SharpDrawable getDrawable() {
        try {
            return new SharpDrawable(render());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot render SVG", e);
        }
    }

    // ---------------------------------------------------------------- rendering

    private static final class Style {
        Integer fill = Color.BLACK;      // null: none
        Integer stroke = null;
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        boolean evenOdd;
        String id;
        boolean hidden;

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.opacity = 1f;              // opacity applies per element, multiplied below
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.evenOdd = evenOdd;
            s.id = id;
            s.hidden = hidden;
            return s;
        }
    }

    private Picture render() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(svgText));
        Picture picture = new Picture();
        Canvas canvas = null;
        RectF canvasBounds = null;
        Deque<Style> styles = new ArrayDeque<>();
        Deque<Float> opacities = new ArrayDeque<>();
        int skipDepth = 0;
        StringBuilder text = null;
        Map<String, String> textAttrs = null;
        Style textStyle = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Map<String, String> attrs = attributes(parser);
                if (skipDepth > 0) {
                    skipDepth++;
                } else if (canvas == null) {
                    if ("svg".equals(tag)) {
                        float[] vb = numbers(attrs.get("viewBox"));
                        float width = length(attrs.get("width"), vb.length == 4 ? vb[2] : 100f);
                        float height = length(attrs.get("height"), vb.length == 4 ? vb[3] : 100f);
                        canvasBounds = new RectF(0, 0, width, height);
                        canvas = picture.beginRecording(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
                        if (listener != null) {
                            listener.onSvgStart(canvas, canvasBounds);
                        }
                        canvas.save();
                        if (vb.length == 4 && vb[2] > 0 && vb[3] > 0) {
                            canvas.scale(width / vb[2], height / vb[3]);
                            canvas.translate(-vb[0], -vb[1]);
                        }
                        Style root = new Style();
                        applyStyle(root, attrs, 1f);
                        styles.push(root);
                        opacities.push(root.opacity);
                    }
                } else if ("text".equals(tag)) {
                    textStyle = styles.peek().copy();
                    applyStyle(textStyle, attrs, opacities.peek());
                    textAttrs = attrs;
                    text = new StringBuilder();
                    skipDepth = 1;
                } else if ("defs".equals(tag) || "clipPath".equals(tag) || "mask".equals(tag) || "symbol".equals(tag)
                        || "linearGradient".equals(tag) || "radialGradient".equals(tag) || "pattern".equals(tag)
                        || "style".equals(tag) || "metadata".equals(tag) || "title".equals(tag)
                        || "desc".equals(tag)) {
                    skipDepth = 1;
                } else {
                    Style style = styles.peek().copy();
                    float parentOpacity = opacities.peek();
                    applyStyle(style, attrs, parentOpacity);
                    canvas.save();
                    Matrix m = transform(attrs.get("transform"));
                    if (m != null) {
                        canvas.concat(m);
                    }
                    Path path = "g".equals(tag) || "svg".equals(tag) ? null : shape(tag, attrs);
                    if (path != null && !style.hidden) {
                        draw(canvas, canvasBounds, path, style);
                    }
                    styles.push(style);
                    opacities.push(style.opacity);
                }
            } else if (event == XmlPullParser.TEXT && text != null && skipDepth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (skipDepth > 0) {
                    skipDepth--;
                    if (skipDepth == 0 && text != null) {
                        drawText(canvas, canvasBounds, text.toString().trim(), textAttrs, textStyle);
                        text = null;
                    }
                } else if (canvas != null && styles.size() > 1) {
                    styles.pop();
                    opacities.pop();
                    canvas.restore();
                } else if (canvas != null && "svg".equals(parser.getName())) {
                    canvas.restore();
                    if (listener != null) {
                        listener.onSvgEnd(canvas, canvasBounds);
                    }
                    picture.endRecording();
                    return picture;
                }
            }
            event = parser.next();
        }
        throw new IllegalArgumentException("No complete <svg> element");
    }

    private void draw(Canvas canvas, RectF canvasBounds, Path path, Style style) {
        path.setFillType(style.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        RectF elementBounds = new RectF();
        path.computeBounds(elementBounds, true);
        if (style.fill != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(withOpacity(style.fill, style.opacity * style.fillOpacity));
            drawWithListener(canvas, canvasBounds, path, elementBounds, style.id, paint);
        }
        if (style.stroke != null && style.strokeWidth > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.strokeWidth);
            paint.setColor(withOpacity(style.stroke, style.opacity * style.strokeOpacity));
            drawWithListener(canvas, canvasBounds, path, elementBounds, style.id, paint);
        }
    }

    private void drawText(Canvas canvas, RectF canvasBounds, String text, Map<String, String> a, Style style) {
        if (text.isEmpty() || style.hidden || style.fill == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(withOpacity(style.fill, style.opacity * style.fillOpacity));
        paint.setTextSize(length(a.get("font-size"), 16f));
        if ("bold".equals(a.get("font-weight"))) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        String anchor = a.get("text-anchor");
        paint.setTextAlign("middle".equals(anchor) ? Paint.Align.CENTER : "end".equals(anchor) ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = attr(a, "x"), y = attr(a, "y");
        canvas.save();
        Matrix m = transform(a.get("transform"));
        if (m != null) {
            canvas.concat(m);
        }
        Object element = text;
        if (listener != null) {
            float w = paint.measureText(text);
            float left = x - ("middle".equals(anchor) ? w / 2 : "end".equals(anchor) ? w : 0);
            RectF bounds = new RectF(left, y + paint.ascent(), left + w, y + paint.descent());
            element = listener.onSvgElement(style.id, text, bounds, canvas, canvasBounds, paint);
        }
        if (element instanceof String) {
            canvas.drawText((String) element, x, y, paint);
        }
        if (listener != null) {
            listener.onSvgElementDrawn(style.id, element, canvas, paint);
        }
        canvas.restore();
    }

    private void drawWithListener(Canvas canvas, RectF canvasBounds, Path path, RectF elementBounds, String id, Paint paint) {
        Object element = path;
        if (listener != null) {
            element = listener.onSvgElement(id, path, elementBounds, canvas, canvasBounds, paint);
        }
        if (element instanceof Path) {
            canvas.drawPath((Path) element, paint);
        }
        if (listener != null) {
            listener.onSvgElementDrawn(id, element, canvas, paint);
        }
    }

    private static int withOpacity(int color, float opacity) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        String style = attrs.get("style");
        if (style != null) {
            for (String decl : style.split(";")) {
                int colon = decl.indexOf(':');
                if (colon > 0) {
                    attrs.put(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private static void applyStyle(Style s, Map<String, String> a, float parentOpacity) {
        if (a.containsKey("id")) {
            s.id = a.get("id");
        }
        if (a.containsKey("fill")) {
            s.fill = color(a.get("fill"), s.fill);
        }
        if (a.containsKey("stroke")) {
            s.stroke = color(a.get("stroke"), s.stroke);
        }
        if (a.containsKey("stroke-width")) {
            s.strokeWidth = length(a.get("stroke-width"), s.strokeWidth);
        }
        if (a.containsKey("fill-opacity")) {
            s.fillOpacity = length(a.get("fill-opacity"), 1f);
        }
        if (a.containsKey("stroke-opacity")) {
            s.strokeOpacity = length(a.get("stroke-opacity"), 1f);
        }
        if (a.containsKey("fill-rule")) {
            s.evenOdd = "evenodd".equals(a.get("fill-rule"));
        }
        s.opacity = parentOpacity * (a.containsKey("opacity") ? length(a.get("opacity"), 1f) : 1f);
        if ("none".equals(a.get("display")) || "hidden".equals(a.get("visibility"))) {
            s.hidden = true;
        }
    }

    private static Integer color(String value, Integer current) {
        if (value == null) {
            return current;
        }
        value = value.trim();
        if (value.isEmpty() || "inherit".equals(value) || "currentColor".equals(value)) {
            return current;
        }
        if ("none".equals(value) || value.startsWith("url(")) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 4) {
                char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
                return Color.parseColor("#" + r + r + g + g + b + b);
            }
            if (value.startsWith("rgb")) {
                String[] parts = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String p = parts[i].trim();
                    c[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
                            : Math.round(Float.parseFloat(p));
                }
                return Color.rgb(c[0], c[1], c[2]);
            }
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return current;
        }
    }

    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private static float[] numbers(String text) {
        if (text == null) {
            return new float[0];
        }
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            list.add(Float.parseFloat(m.group()));
        }
        float[] r = new float[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = list.get(i);
        }
        return r;
    }

    /** A number with its unit (px, pt, ...) dropped; a percentage is not resolved. */
    private static float length(String text, float fallback) {
        if (text == null) {
            return fallback;
        }
        Matcher m = NUMBER.matcher(text);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    private static float attr(Map<String, String> a, String name) {
        return length(a.get(name), 0f);
    }

    private static Matrix transform(String text) {
        if (text == null) {
            return null;
        }
        Matrix result = new Matrix();
        Matcher m = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)").matcher(text);
        while (m.find()) {
            float[] v = numbers(m.group(2));
            Matrix t = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    if (v.length == 6) {
                        t.setValues(new float[] { v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1 });
                    }
                    break;
                case "translate":
                    if (v.length > 0) {
                        t.setTranslate(v[0], v.length > 1 ? v[1] : 0);
                    }
                    break;
                case "scale":
                    if (v.length > 0) {
                        t.setScale(v[0], v.length > 1 ? v[1] : v[0]);
                    }
                    break;
                case "rotate":
                    if (v.length == 3) {
                        t.setRotate(v[0], v[1], v[2]);
                    } else if (v.length > 0) {
                        t.setRotate(v[0]);
                    }
                    break;
                case "skewX":
                    if (v.length > 0) {
                        t.setSkew((float) Math.tan(Math.toRadians(v[0])), 0);
                    }
                    break;
                case "skewY":
                    if (v.length > 0) {
                        t.setSkew(0, (float) Math.tan(Math.toRadians(v[0])));
                    }
                    break;
                default:
                    break;
            }
            result.preConcat(t);
        }
        return result;
    }

    private static Path shape(String tag, Map<String, String> a) {
        Path p = new Path();
        switch (tag) {
            case "path":
                return PathParser.parse(a.get("d"));
            case "rect": {
                float x = attr(a, "x"), y = attr(a, "y"), w = attr(a, "width"), h = attr(a, "height");
                if (w <= 0 || h <= 0) {
                    return null;
                }
                float rx = a.containsKey("rx") ? attr(a, "rx") : attr(a, "ry");
                float ry = a.containsKey("ry") ? attr(a, "ry") : rx;
                if (rx > 0 || ry > 0) {
                    p.addRoundRect(new RectF(x, y, x + w, y + h), Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
                } else {
                    p.addRect(x, y, x + w, y + h, Path.Direction.CW);
                }
                return p;
            }
            case "circle": {
                float r = attr(a, "r");
                if (r <= 0) {
                    return null;
                }
                p.addCircle(attr(a, "cx"), attr(a, "cy"), r, Path.Direction.CW);
                return p;
            }
            case "ellipse": {
                float cx = attr(a, "cx"), cy = attr(a, "cy"), rx = attr(a, "rx"), ry = attr(a, "ry");
                if (rx <= 0 || ry <= 0) {
                    return null;
                }
                p.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return p;
            }
            case "line":
                p.moveTo(attr(a, "x1"), attr(a, "y1"));
                p.lineTo(attr(a, "x2"), attr(a, "y2"));
                return p;
            case "polyline":
            case "polygon": {
                float[] v = numbers(a.get("points"));
                if (v.length < 4) {
                    return null;
                }
                p.moveTo(v[0], v[1]);
                for (int i = 2; i + 1 < v.length; i += 2) {
                    p.lineTo(v[i], v[i + 1]);
                }
                if ("polygon".equals(tag)) {
                    p.close();
                }
                return p;
            }
            default:
                return null;
        }
    }

    /** SVG path data to an android.graphics.Path (arcs as cubic Béziers). */
    static final class PathParser {
        private final String s;
        private int pos;

        private PathParser(String s) {
            this.s = s;
        }

        static Path parse(String d) {
            Path path = new Path();
            if (d == null) {
                return path;
            }
            new PathParser(d).run(path);
            return path;
        }

        private void skipSeparators() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
        }

        private boolean hasNumber() {
            skipSeparators();
            if (pos >= s.length()) {
                return false;
            }
            char c = s.charAt(pos);
            return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
        }

        private float number() {
            skipSeparators();
            Matcher m = NUMBER.matcher(s);
            if (!m.find(pos) || m.start() != pos) {
                throw new IllegalArgumentException("Bad path data at " + pos + ": " + s);
            }
            pos = m.end();
            return Float.parseFloat(m.group());
        }

        /** Arc flags may be written without separators ("a1 1 0 00 1 1"). */
        private boolean flag() {
            skipSeparators();
            char c = s.charAt(pos++);
            return c == '1';
        }

        private void run(Path p) {
            float x = 0, y = 0, startX = 0, startY = 0, lastCx = 0, lastCy = 0;
            char prev = ' ';
            char cmd = ' ';
            while (true) {
                skipSeparators();
                if (pos >= s.length()) {
                    break;
                }
                char c = s.charAt(pos);
                if (Character.isLetter(c) && c != 'e' && c != 'E') {
                    cmd = c;
                    pos++;
                } else if (cmd == ' ') {
                    throw new IllegalArgumentException("Path data without command: " + s);
                } else if (cmd == 'M') {
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                }
                boolean rel = Character.isLowerCase(cmd);
                float ox = rel ? x : 0, oy = rel ? y : 0;
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + number();
                        y = oy + number();
                        p.moveTo(x, y);
                        startX = x;
                        startY = y;
                        break;
                    case 'L':
                        x = ox + number();
                        y = oy + number();
                        p.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + number();
                        p.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + number();
                        p.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + number(), y1 = oy + number(), x2 = ox + number(), y2 = oy + number();
                        x = ox + number();
                        y = oy + number();
                        p.cubicTo(x1, y1, x2, y2, x, y);
                        lastCx = x2;
                        lastCy = y2;
                        break;
                    }
                    case 'S': {
                        boolean smooth = "CcSs".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - lastCx : x, y1 = smooth ? 2 * y - lastCy : y;
                        float x2 = ox + number(), y2 = oy + number();
                        x = ox + number();
                        y = oy + number();
                        p.cubicTo(x1, y1, x2, y2, x, y);
                        lastCx = x2;
                        lastCy = y2;
                        break;
                    }
                    case 'Q': {
                        float x1 = ox + number(), y1 = oy + number();
                        x = ox + number();
                        y = oy + number();
                        p.quadTo(x1, y1, x, y);
                        lastCx = x1;
                        lastCy = y1;
                        break;
                    }
                    case 'T': {
                        boolean smooth = "QqTt".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - lastCx : x, y1 = smooth ? 2 * y - lastCy : y;
                        x = ox + number();
                        y = oy + number();
                        p.quadTo(x1, y1, x, y);
                        lastCx = x1;
                        lastCy = y1;
                        break;
                    }
                    case 'A': {
                        float rx = Math.abs(number()), ry = Math.abs(number()), angle = number();
                        boolean large = flag(), sweep = flag();
                        float x2 = ox + number(), y2 = oy + number();
                        arc(p, x, y, x2, y2, rx, ry, angle, large, sweep);
                        x = x2;
                        y = y2;
                        break;
                    }
                    case 'Z':
                        p.close();
                        x = startX;
                        y = startY;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown path command " + cmd);
                }
                prev = cmd;
                if (Character.toUpperCase(cmd) == 'Z' && hasNumber()) {
                    throw new IllegalArgumentException("Numbers after Z: " + s);
                }
            }
        }

        /** Endpoint arc (SVG 1.1 appendix F.6) as cubic Béziers of at most 90 degrees each. */
        private static void arc(Path p, float x1, float y1, float x2, float y2, float rx, float ry,
                                float angleDeg, boolean large, boolean sweep) {
            if (x1 == x2 && y1 == y2) {
                return;
            }
            if (rx == 0 || ry == 0) {
                p.lineTo(x2, y2);
                return;
            }
            double phi = Math.toRadians(angleDeg % 360);
            double cos = Math.cos(phi), sin = Math.sin(phi);
            double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
            double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
            double rxs = rx * rx, rys = ry * ry;
            double lambda = x1p * x1p / rxs + y1p * y1p / rys;
            if (lambda > 1) {
                double k = Math.sqrt(lambda);
                rx *= k;
                ry *= k;
                rxs = rx * rx;
                rys = ry * ry;
            }
            double num = rxs * rys - rxs * y1p * y1p - rys * x1p * x1p;
            double den = rxs * y1p * y1p + rys * x1p * x1p;
            double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
            double cxp = coef * rx * y1p / ry, cyp = -coef * ry * x1p / rx;
            double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0, cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
            double theta1 = angle(1, 0, (x1p - cxp) / rx, (y1p - cyp) / ry);
            double delta = angle((x1p - cxp) / rx, (y1p - cyp) / ry, (-x1p - cxp) / rx, (-y1p - cyp) / ry);
            if (!sweep && delta > 0) {
                delta -= 2 * Math.PI;
            } else if (sweep && delta < 0) {
                delta += 2 * Math.PI;
            }
            int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
            double step = delta / segments;
            double t = 4.0 / 3.0 * Math.tan(step / 4);
            double a = theta1;
            for (int i = 0; i < segments; i++) {
                double cosA = Math.cos(a), sinA = Math.sin(a), cosB = Math.cos(a + step), sinB = Math.sin(a + step);
                double e1x = cosA - t * sinA, e1y = sinA + t * cosA;
                double e2x = cosB + t * sinB, e2y = sinB - t * cosB;
                p.cubicTo(
                        (float) (cx + rx * cos * e1x - ry * sin * e1y), (float) (cy + rx * sin * e1x + ry * cos * e1y),
                        (float) (cx + rx * cos * e2x - ry * sin * e2y), (float) (cy + rx * sin * e2x + ry * cos * e2y),
                        (float) (cx + rx * cos * cosB - ry * sin * sinB), (float) (cy + rx * sin * cosB + ry * cos * sinB));
                a += step;
            }
        }

        private static double angle(double ux, double uy, double vx, double vy) {
            double dot = ux * vx + uy * vy;
            double len = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
            double ang = Math.acos(Math.max(-1, Math.min(1, dot / len)));
            return (ux * vy - uy * vx) < 0 ? -ang : ang;
        }
    }
}
