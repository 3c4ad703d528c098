/*
 * Parses a '#'-separated route string into optional fields plus an ordered list of items, which a
 * caller then walks with a cursor. parse treats the first character of each part as a tag and the
 * rest as its value, with every '-' turned into '.'. requireAll selects which set of tags applies.
 * getCurrentItem, hasMoreItems and advance share the index cursor, which starts at 0.
 */
package app.collections;

import com.seldezo.platform.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteSpec {
    
    private List items;
    private int index = 0;
    private String domain;
    private String path;
    private String scheme;
    private String reason;
    private String url;
    private String code;

    public static RouteSpec parse(String input, boolean requireAll) {
        if (MediaUtils.isEmpty(input)) {
            return null;
        } else {
            String[] parts = input.split("#");
            RouteSpec spec = new RouteSpec();
            String[] params = parts;
            int paramsLength = parts.length;
            
            for(int index = 0; index < paramsLength; ++index) {
                String part = params[index];
                // Parts shorter than two characters have no value and are skipped, as are parts
                // with an unrecognised tag. The continue inside each switch moves on to the next
                // part.
                if (part != null && part.length() >= 2) {
                    char tag = part.charAt(0);
                    
                    // With requireAll true the tags are c, d, u and w, where w adds an item.
                    // Otherwise they are c, l, p, r, s and u, where l adds an item. A repeated
                    // field tag keeps its last value.
                    if (requireAll) {
                        switch(tag) {
                            case 'c':
                                spec.code = decodeToken(part);
                                continue;
                            case 'd':
                                spec.domain = decodeToken(part);
                                continue;
                            case 'u':
                                spec.url = decodeToken(part);
                                continue;
                            case 'w':
                                spec.addItem(decodeToken(part));
                                continue;
                        }
                    } else {
                        switch(tag) {
                            case 'c':
                                spec.code = decodeToken(part);
                                continue;
                            case 'l':
                                spec.addItem(decodeToken(part));
                                continue;
                            case 'p':
                                spec.path = decodeToken(part);
                                continue;
                            case 'r':
                                spec.reason = decodeToken(part);
                                continue;
                            case 's':
                                spec.scheme = decodeToken(part);
                                continue;
                            case 'u':
                                spec.url = decodeToken(part);
                                continue;
                        }
                    }
                }
            }

            // A spec is returned only when at least one item was added. For example, "cab#wx-y"
            // with requireAll true gives code "ab" and items ["x.y"], while "cab" alone gives
            // null.
            if (spec.items == null) {
                return null;
            } else {
                return spec;
            }
        }
    }

    public String getDomain() {
        return this.domain;
    }

    public String getCurrentItem() {
        // items is non-null for any spec that parse returns; once the cursor passes the end, this
        // returns null.
        return this.index >= this.items.size() ? null : (String)this.items.get(this.index);
    }

    public String getPath() {
        return this.path;
    }

    public String getReason() {
        return this.reason;
    }

    public String getScheme() {
        return this.scheme;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean hasMoreItems() {
        return this.items != null && this.items.size() > this.index;
    }

    public void advance() {
        // There is no bound: advancing past the last item is allowed, and hasMoreItems then
        // reports false.
        ++index;
    }

    private static String decodeToken(String input) {
        return input.substring(1).replace('-', '.');
    }

    public String getCode() {
        return this.code;
    }

    private void addItem(String input) {
        if (!MediaUtils.isEmpty(input)) {
            if (this.items == null) {
                this.items = new ArrayList();
            }

            this.items.add(input);
        }
    }
}
