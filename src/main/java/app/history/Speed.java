package app.history;

/**
 * History playback speed: normal, 1.25x and 1.5x (HistoryPlayer maps the ordinal to the rate, so
 * the order of the constants is fixed). The code is what the setting "historyPlaybackSpeed"
 * stores.
 */
public enum Speed {
    SPEED_1(0),
    SPEED_1_25(1),
    SPEED_1_5(2);

    private final int code;

    Speed(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The speed stored under a code; an unknown code gives normal speed. */
    public static Speed fromCode(int code) {
        for (Speed s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return SPEED_1;
    }
}
