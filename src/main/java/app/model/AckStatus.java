package app.model;

import java.util.List;

/**
 * One acknowledgement state of a contact's outgoing traffic: a code (0 none, 1 pending, higher
 * values more severe) and an optional detail. Two statuses with the same code and detail are
 * equal, so a status can be removed from a history by value.
 */
public final class AckStatus {
    public static final AckStatus NONE = new AckStatus(0, null);

    private final int code;
    private final String detail;

    public AckStatus(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isNone() {
        return code == 0;
    }

    /**
     * The aggregate of a history is its status with the highest code (the first one on a tie),
     * or NONE for an empty history.
     */
    public static AckStatus combine(List<AckStatus> history) {
        AckStatus result = NONE;
        if (history != null) {
            for (AckStatus status : history) {
                if ((status != null) && (status.code > result.code)) {
                    result = status;
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AckStatus)) {
            return false;
        }
        AckStatus o = (AckStatus) other;
        return (code == o.code) && ((detail == null) ? (o.detail == null) : detail.equals(o.detail));
    }

    @Override
    public int hashCode() {
        return 31 * code + ((detail != null) ? detail.hashCode() : 0);
    }

    @Override
    public String toString() {
        return (detail != null) ? (code + ":" + detail) : String.valueOf(code);
    }
}
