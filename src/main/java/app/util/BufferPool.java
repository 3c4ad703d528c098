package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioRecord;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import app.collections.ItemList;
import app.contacts.ContactItem;
import app.history.EncodedFrames;
import app.history.EncodedPair;
import app.history.RecordingInfo;
import app.transport.ServerAddress;

import com.seldezo.client.core.Labeled;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

/**
 * Static helpers shared across the app: byte/short buffers, lists kept sorted by a comparator,
 * small JSON helpers, paths, the soft keyboard and coroutine scopes.
 *
 * Sorted-list helpers expect the list already ordered by the comparator they are given; lookups
 * use binary search, so an item "matches" when the comparator returns 0.
 */
public final class BufferPool {
    private BufferPool() {
    }

    // ---------------------------------------------------------------- buffers

    /** A new zero-filled byte array of the given size (0 for a negative size). */
    public static byte[] allocate(int size) {
        return new byte[Math.max(size, 0)];
    }

    public static byte[] obtain(int size) {
        return allocate(size);
    }

    public static byte[] acquire(int size) {
        return allocate(size);
    }

    public static void copy(byte[] src, int srcPos, int length, byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void copyRange(byte[] src, int srcPos, int length, byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /** Joins the blocks in order; null blocks are skipped. Null for a null array. */
    public static byte[] concat(byte[][] blocks) {
        if (blocks == null) {
            return null;
        }
        int total = 0;
        for (byte[] b : blocks) {
            if (b != null) {
                total += b.length;
            }
        }
        byte[] out = new byte[total];
        int pos = 0;
        for (byte[] b : blocks) {
            if (b != null) {
                System.arraycopy(b, 0, out, pos, b.length);
                pos += b.length;
            }
        }
        return out;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        return concat(new byte[][] { first, second });
    }

    public static byte[] join(byte[][] blocks) {
        return concat(blocks);
    }

    public static short[] concat(short[] first, short[] second) {
        return join(first, second);
    }

    /** first followed by second; a null part counts as empty. */
    public static short[] join(short[] first, short[] second) {
        int a = first != null ? first.length : 0;
        int b = second != null ? second.length : 0;
        short[] out = new short[a + b];
        if (a > 0) {
            System.arraycopy(first, 0, out, 0, a);
        }
        if (b > 0) {
            System.arraycopy(second, 0, out, a, b);
        }
        return out;
    }

    /** A copy of length samples from start; null when the range is empty or outside the array. */
    public static short[] slice(short[] src, int start, int length) {
        if (src == null || start < 0 || length <= 0 || start + length > src.length) {
            return null;
        }
        short[] out = new short[length];
        System.arraycopy(src, start, out, 0, length);
        return out;
    }

    // ---------------------------------------------------------------- sorted lists

    /**
     * Index of the first item that compares equal to key, or -1. The list must be ordered by c.
     */
    @SuppressWarnings("unchecked")
    public static int indexOfSorted(Comparator c, List list, Object key) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = list.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int r = c.compare(list.get(mid), key);
            if (r < 0) {
                low = mid + 1;
            } else if (r > 0) {
                high = mid - 1;
            } else {
                found = mid;
                high = mid - 1;
            }
        }
        return found;
    }

    /** The position where key belongs in the list ordered by c (after equal items). */
    @SuppressWarnings("unchecked")
    private static int insertionPoint(Comparator c, List list, Object key) {
        int low = 0;
        int high = list.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (c.compare(list.get(mid), key) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    public static int indexOf(Comparator c, List list, Object key) {
        return indexOfSorted(c, list, key);
    }

    public static int search(Comparator c, List list, Object key) {
        return indexOfSorted(c, list, key);
    }

    public static int findIndexSorted(Comparator c, List list, Object key) {
        return indexOfSorted(c, list, key);
    }

    /** The item that compares equal to key, or null. */
    public static Object findSorted(Comparator c, List list, Object key) {
        int i = indexOfSorted(c, list, key);
        return i >= 0 ? list.get(i) : null;
    }

    public static Object findString(Comparator c, List list, String key) {
        return findSorted(c, list, key);
    }

    public static Object find(Comparator c, List list, Object key) {
        return findSorted(c, list, key);
    }

    public static Object findItem(Comparator c, List list, Object key) {
        return findSorted(c, list, key);
    }

    public static Object getItem(Comparator c, List list, Object key) {
        return findSorted(c, list, key);
    }

    public static Object lookup(Comparator c, List list, Object key) {
        return findSorted(c, list, key);
    }

    /** Natural-order lookup for lists of Comparable items. */
    public static Object find(List list, Object key) {
        return findSorted(NATURAL, list, key);
    }

    /**
     * Inserts item at its sorted place unless an equal item is already there. Returns true when
     * the item was added.
     */
    @SuppressWarnings("unchecked")
    public static boolean addSorted(Comparator c, List list, Object item) {
        if (list == null) {
            return false;
        }
        if (indexOfSorted(c, list, item) >= 0) {
            return false;
        }
        list.add(insertionPoint(c, list, item), item);
        return true;
    }

    public static boolean insertSorted(Comparator c, List list, Object item) {
        return addSorted(c, list, item);
    }

    public static boolean insert(Comparator c, List list, Object item) {
        return addSorted(c, list, item);
    }

    public static boolean insertUnique(Comparator c, List list, Object item) {
        return addSorted(c, list, item);
    }

    public static boolean add(Comparator c, List list, Object item) {
        return addSorted(c, list, item);
    }

    public static boolean addIfAbsent(Comparator c, List list, Object item) {
        return addSorted(c, list, item);
    }

    /** Natural-order insert for lists of Comparable items (Strings, records). */
    public static boolean add(List list, Object item) {
        return addSorted(NATURAL, list, item);
    }

    /** Removes and returns the item that compares equal to key, or null. */
    public static Object removeSorted(Comparator c, List list, Object key) {
        int i = indexOfSorted(c, list, key);
        return i >= 0 ? list.remove(i) : null;
    }

    public static Object remove(Comparator c, List list, Object key) {
        return removeSorted(c, list, key);
    }

    public static Object removeItem(Comparator c, List list, Object key) {
        return removeSorted(c, list, key);
    }

    public static Object removeMatching(Comparator c, List list, Object key) {
        return removeSorted(c, list, key);
    }

    @SuppressWarnings("unchecked")
    public static void sort(Comparator c, List list) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, c);
        }
    }

    public static void sortList(Comparator c, List list) {
        sort(c, list);
    }

    public static void sortWith(Comparator c, List list) {
        sort(c, list);
    }

    /**
     * Removes every item that compares equal to the item before it (the list is sorted by c
     * first). Returns how many were removed.
     */
    @SuppressWarnings("unchecked")
    public static int removeDuplicates(Comparator c, List list) {
        if (list == null || list.size() < 2) {
            return 0;
        }
        sort(c, list);
        int removed = 0;
        int i = 1;
        while (i < list.size()) {
            if (c.compare(list.get(i - 1), list.get(i)) == 0) {
                list.remove(i);
                removed++;
            } else {
                i++;
            }
        }
        return removed;
    }

    /**
     * Keeps at most max items: the ones that sort lowest under trimOrder are dropped, the others
     * keep their places. Dropped items are appended to removed when it is not null. Returns how
     * many were dropped.
     */
    @SuppressWarnings("unchecked")
    public static int trimSorted(Comparator trimOrder, List list, int max, List removed) {
        if (list == null || list.size() <= max) {
            return 0;
        }
        int excess = list.size() - Math.max(max, 0);
        List byOrder = new ArrayList(list);
        Collections.sort(byOrder, trimOrder);
        for (int i = 0; i < excess; i++) {
            Object drop = byOrder.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) == drop) {
                    list.remove(j);
                    break;
                }
            }
            if (removed != null) {
                removed.add(drop);
            }
        }
        return excess;
    }

    // ---------------------------------------------------------------- string lists

    /** Sorted, case-sensitive, without duplicates. Returns true when added. */
    public static boolean addString(List list, String s) {
        return s != null && addSorted(NATURAL, list, s);
    }

    public static boolean removeString(List list, String s) {
        return s != null && removeSorted(NATURAL, list, s) != null;
    }

    public static boolean containsString(List list, String s) {
        return s != null && indexOfSorted(NATURAL, list, s) >= 0;
    }

    /** User names compare without regard to case. */
    public static boolean addName(List list, String name) {
        return name != null && addSorted(String.CASE_INSENSITIVE_ORDER, list, name);
    }

    public static boolean removeName(List list, String name) {
        return name != null && removeSorted(String.CASE_INSENSITIVE_ORDER, list, name) != null;
    }

    public static boolean containsName(List list, String name) {
        return name != null && indexOfSorted(String.CASE_INSENSITIVE_ORDER, list, name) >= 0;
    }

    /** Position of value in the array (equals), or -1. */
    public static int indexOf(Object[] array, Object value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            Object o = array[i];
            if (o == value || (o != null && o.equals(value))) {
                return i;
            }
        }
        return -1;
    }

    /** Position of value in the list (equals), or -1. */
    public static int indexOf(List list, Object value) {
        return list != null ? list.indexOf(value) : -1;
    }

    /** Position of an array equal in content to value (byte or other arrays), or -1. */
    public static int indexOf(Object[] arrays, byte[] value) {
        if (arrays == null) {
            return -1;
        }
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] instanceof byte[] && java.util.Arrays.equals((byte[]) arrays[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** Splits a comma separated list; items are trimmed and those shorter than minLength dropped. */
    public static String[] split(String text, int minLength) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                String s = part.trim();
                if (s.length() >= minLength) {
                    out.add(s);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- JSON

    /**
     * Strings of a JSON array (a single string gives one item); empty and non-string items are
     * skipped. Null when there is nothing. maxDepth is kept for the callers and not used.
     */
    public static String[] toStringArray(Object json, int maxDepth) {
        List<String> out = new ArrayList<>();
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            for (int i = 0; i < a.length(); i++) {
                Object o = a.opt(i);
                if (o instanceof String && ((String) o).length() > 0) {
                    out.add((String) o);
                }
            }
        } else if (json instanceof String && ((String) json).length() > 0) {
            out.add((String) json);
        }
        return out.isEmpty() ? null : out.toArray(new String[0]);
    }

    /** The non-empty strings of a JSON array as a list. */
    public static ItemList toList(Object json, int maxDepth) {
        ItemList list = new ObjectList();
        String[] items = toStringArray(json, maxDepth);
        if (items != null) {
            for (String s : items) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The strings of a JSON array whose items are either strings or objects holding the string
     * under key.
     */
    public static ItemList toList(JSONArray array, String key) {
        ItemList list = new ObjectList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object o = array.opt(i);
                String s = null;
                if (o instanceof JSONObject) {
                    s = ((JSONObject) o).optString(key, null);
                } else if (o instanceof String) {
                    s = (String) o;
                }
                if (s != null && s.length() > 0) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static ItemList fromJsonArray(JSONArray array, String key) {
        return toList(array, key);
    }

    /** {key: value}. */
    public static JSONObject toJson(String key, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static JSONObject jsonObject(String key, Object value) {
        return toJson(key, value);
    }

    /** Puts value unless it is null, an empty string or an empty array. */
    public static void putOptional(JSONObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof CharSequence && ((CharSequence) value).length() == 0) {
            return;
        }
        if (value.getClass().isArray()) {
            if (Array.getLength(value) == 0) {
                return;
            }
            putArray(o, key, value);
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Puts value unless it equals the default. */
    public static void putOptional(JSONObject o, String key, long value, long defaultValue) {
        if (value == defaultValue) {
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Puts an array as a JSON array; null is skipped. */
    public static void putArray(JSONObject o, String key, Object array) {
        if (array == null) {
            return;
        }
        JSONArray a = new JSONArray();
        if (array instanceof List) {
            for (Object item : (List) array) {
                a.put(item);
            }
        } else if (array.getClass().isArray()) {
            int n = Array.getLength(array);
            for (int i = 0; i < n; i++) {
                a.put(Array.get(array, i));
            }
        } else {
            a.put(array);
        }
        try {
            o.put(key, a);
        } catch (JSONException ignored) {
        }
    }

    /** Puts a string; null is stored as an empty string. */
    public static void putString(JSONObject o, String key, String value) throws JSONException {
        o.put(key, value != null ? value : "");
    }

    /** An Integer/Long/number string as int, else def. */
    public static int intOrDefault(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /**
     * The addresses of the JSON array under key that have a host; null when the array is missing
     * or holds none.
     */
    public static ServerAddress[] parseAddresses(JSONObject json, String key) {
        JSONArray a = json != null ? json.optJSONArray(key) : null;
        if (a == null) {
            return null;
        }
        List<ServerAddress> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            String s = a.optString(i, "");
            if (s.length() > 0) {
                ServerAddress address = new ServerAddress(s);
                if (address.hasHost()) {
                    out.add(address);
                }
            }
        }
        return out.isEmpty() ? null : out.toArray(new ServerAddress[0]);
    }

    // ---------------------------------------------------------------- paths

    /** dir + "/" + name, with exactly one separator between them. */
    public static String joinPath(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean a = dir.endsWith(File.separator);
        boolean b = name.startsWith(File.separator);
        if (a && b) {
            return dir + name.substring(1);
        }
        if (a || b) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    public static String combinePath(String dir, String name) {
        return joinPath(dir, name);
    }

    public static String combine(String dir, String name) {
        return joinPath(dir, name);
    }

    // ---------------------------------------------------------------- labels

    /** The display text of a labeled item, or "" when it has none. */
    public static String describe(Labeled item) {
        CharSequence text = item != null ? item.getDisplayText() : null;
        return text != null ? text.toString() : "";
    }

    public static String labelOf(Labeled item) {
        return describe(item);
    }

    public static String toText(Labeled item) {
        return describe(item);
    }

    // ---------------------------------------------------------------- keyboard

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        }
        hideKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the soft keyboard of a dialog's window before the dialog goes away. */
    public static void hideDialog(Object dialog) {
        if (dialog instanceof Dialog) {
            Window w = ((Dialog) dialog).getWindow();
            if (w != null) {
                View focus = w.getCurrentFocus();
                hideKeyboard(focus != null ? focus : w.getDecorView());
            }
        }
    }

    /** Hides the soft keyboard of an activity that leaves the screen. */
    public static void release(Object owner) {
        if (owner instanceof Activity) {
            hideKeyboard((Activity) owner);
        } else if (owner instanceof View) {
            hideKeyboard((View) owner);
        }
    }

    /** Hides the soft keyboard of an activity that starts a blocking operation. */
    public static void register(Activity activity) {
        hideKeyboard(activity);
    }

    /** Checks that an initialized recorder really starts, then stops it again. */
    public static void retain(AudioRecord record) {
        record.startRecording();
        record.stop();
    }

    // ---------------------------------------------------------------- downloaded media

    /** Decodes downloaded audio blocks of a recording into its frames. */
    public static EncodedFrames storeAudio(RecordingInfo entry, byte[][] chunks, ContactItem source) {
        return EncodedFrames.decode(entry, chunks);
    }

    /** Decodes a downloaded image: the blocks kept on the entry and the blocks just loaded. */
    public static EncodedPair storeImage(RecordingInfo entry, byte[][] first, byte[][] second, ContactItem source) {
        return EncodedPair.decodePair(entry, first, second);
    }

    // ---------------------------------------------------------------- coroutines

    public static CoroutineScope newScope() {
        return CoroutineScopeKt.MainScope();
    }

    public static void cancelScope(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }

    public static void cancelJob(Job job) {
        job.cancel(null);
    }

    private static final Comparator NATURAL = new Comparator() {
        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object a, Object b) {
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            return ((Comparable) a).compareTo(b);
        }
    };
}
