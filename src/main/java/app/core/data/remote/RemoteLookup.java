package app.core.data.remote;

import app.invite.InviteLinkBuilder;
import app.invite.InviteType;
import app.invite.LinkCallback;

import com.seldezo.platform.packages.AppPackage;
import com.seldezo.platform.services.PlatformFactory;

/**
 * The invitation link of a user or channel name, made by the invite link service
 * (InviteLinkBuilder) for the installed app with its Google API key, as the add-user screen's
 * other invitation path (AddUserSearch) makes it.
 */
public final class RemoteLookup {

    /** What the name is. */
    public enum Type {
        USER,
        CHANNEL
    }

    private final InviteLinkBuilder builder;

    public RemoteLookup(AppPackage app, String apiKey) {
        this.builder = new InviteLinkBuilder(new PlatformFactory(app.getPackageName()), apiKey);
    }

    /**
     * Makes the link of name; callback gets it (null when the name is empty or no link could be
     * made). The link is the same whatever the language: the service takes none, so language is
     * not sent.
     */
    public void lookup(String name, Type type, LinkCallback callback, String language) {
        builder.createInviteLink(name, (type == Type.USER) ? InviteType.USER : InviteType.CHANNEL, callback, null);
    }
}
