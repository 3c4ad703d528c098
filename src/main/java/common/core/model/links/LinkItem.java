package common.core.model.links;

import app.links.Link;

/**
 * A link offered in a list dialog: an app.links.Link (text, type 1 web, 2 e-mail, 4 phone, and
 * its position in the source text).
 */
public class LinkItem extends Link {
    public LinkItem(String uri, int type, int startPosition, int endPosition) {
        super(uri, type, startPosition, endPosition);
    }
}
