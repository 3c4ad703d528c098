package app.links;

import app.collections.StringUtils;

import com.seldezo.platform.Strings;

public class Link {
	/**
	 * Creates a new link.
	 * @param uri The text of the link.
	 * @param type Link type: 1 for a URL, 2 for an e-mail address, 4 for a phone number.
	 * @param startPosition Start position in the input text.
	 * @param endPosition End position in the input text.
	 */
	public Link(String uri, int type, int startPosition, int endPosition) {
		// An empty uri returns at once, leaving type 0, positions 0 and text null, so toString
		// gives "".
		if (Strings.isEmpty(uri)) {
			return;
		}
		this.type = type;
		this.start = startPosition;
		this.end = endPosition;
		switch (this.type) {
		case 1:
			this.text = uri.contains("://") ? uri : ("http://" + uri);
			break;
		case 2:
			// A leading "mailto:" in any case (7 characters) is cut off so text holds the bare
			// address; toString adds it back.
			this.text = (StringUtils.indexOfIgnoreCase(uri, "mailto:") == 0 ? uri.substring(7) : uri);
			break;
		case 4:
			// A leading "tel:" in any case (4 characters) is cut off the same way.
			this.text = (StringUtils.indexOfIgnoreCase(uri, "tel:") == 0 ? uri.substring(4) : uri);
			break;
		}
	}

	private int type = 0;
	int start;
	int end;
	private String text;

	/**
	 * Returns link start position.
	 * @return Link start position.
	 */
	public int getStart() {
		return this.start;
	}

	/**
	 * Returns link end position.
	 * @return Link end position.
	 */
	public int getEnd() {
		return this.end;
	}

	/**
	 * Returns text of the link.
	 * @return Text of the link.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Returns link type.
	 * @return Link type.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Returns URI for the hyperlink.
	 * @return Hyperlink URI.
	 */
	@Override
	public String toString() {
		switch (this.type) {
		case 1:
			String url = this.text;
			return (StringUtils.compareRegionIgnoreCase(url, 0, "http://", 0, 7) == 0 ? ("http://" + url.substring(7)) : url);
		case 2:
			return "mailto:" + this.text;
		case 4:
			return "tel:" + this.text;
		default:
			return "";
		}
	}
}
