package app.picture.cache;

/**
 * Names under which a channel's type and image policy are written to JSON; the parser in
 * ChannelInfo reads the same names back. Code 0 (and any unknown code) has no name, so it is
 * left out and parses back as 0.
 */
final class ChannelFormat {
    private ChannelFormat() {
    }

    static String typeName(int type) {
        switch (type) {
            case 1:
                return "broadcast";
            case 2:
                return "protected";
            case 3:
                return "protected+";
            default:
                return null;
        }
    }

    static String imageName(int imageType) {
        switch (imageType) {
            case 1:
                return "open";
            case 2:
                return "premod";
            case 3:
                return "admin";
            default:
                return null;
        }
    }
}
