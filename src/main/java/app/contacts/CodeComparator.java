/*
 * Sorts one-time codes by their code text and also accepts bare strings; each side is reduced to a
 * string and both are handed to StringUtils.compareIgnoreCase.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class CodeComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String codes1 = "";
        if (obj1 != null) {
            if (obj1 instanceof OneTimeCode) {
                codes1 = ((OneTimeCode) obj1).getCode();
                // A code object with no code text compares as the empty string, the same as a null
                // object or an unrelated type.
                if (codes1 == null) {
                    codes1 = "";
                }
            } else if (obj1 instanceof String) {
                codes1 = (String)obj1;
            }
        }
        String codes2 = "";
        if (obj2 != null) {
            if (obj2 instanceof OneTimeCode) {
                codes2 = ((OneTimeCode) obj2).getCode();
                if (codes2 == null) {
                    codes2 = "";
                }
            } else if (obj2 instanceof String) {
                codes2 = (String)obj2;
            }
        }
        return StringUtils.compareIgnoreCase((CharSequence) codes1, (CharSequence) codes2);
    }
}
