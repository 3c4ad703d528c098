package common.core.model.links;

import app.links.LinkFinder;

import java.util.List;

/**
 * Finds the links in a text for Clickify: app.links.LinkFinder under the name the screens use.
 * types is a bit mask (1 web addresses, 2 e-mail addresses, 4 phone numbers); the result is the
 * links sorted by position, or null when there are none.
 */
public final class LinkDetector {
    private LinkDetector() {
    }

    public static List detect(String text, int types) {
        return LinkFinder.find(text, types);
    }
}
