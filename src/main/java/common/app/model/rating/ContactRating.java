package common.app.model.rating;

import app.contacts.ChannelUser;

/**
 * The signed-in user's rating of a channel's last speaker: who is rated and the vote given
 * (1 up, -1 down, 0 none yet). The talk screen's actions menu shows it as the "rate last speaker"
 * row with its thumbs.
 */
public class ContactRating {
    private final ChannelUser user;
    private final int score;

    public ContactRating(ChannelUser user, int score) {
        this.user = user;
        this.score = score;
    }

    /** The rated user. */
    public ChannelUser getUser() {
        return user;
    }

    /** The vote given: 1 up, -1 down, 0 none. */
    public int getScore() {
        return score;
    }
}
