/*
 * Request loop that uploads a profile update to one server and then merges the returned profile
 * into the client's contacts. The constructor builds a single body. It starts with a UTF-8 JSON
 * header that names the command and the profile summary and gives the offset, size and type of
 * each attached part. The thumbnail, image and voice bytes follow in that order. buildRequest
 * sends the body with no verifier to a secure target and signed with the client's verifier
 * otherwise, passing the header length. A reply fills result and updates the contacts, while every
 * failure sets done and keeps the first error message.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.picture.cache.ChannelInfo;
import app.picture.cache.Contact;
import app.picture.cache.UserRecord;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import app.collections.ItemList;
import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

public class UpdateProfileRequest extends RequestLoop {
    /**
     * Byte length of the JSON header, which is also the position in body where the binary parts
     * start.
     */
    private int
        dataLength;
    /**
     * Set only for channel contacts; when set, the reply is parsed as a ChannelInfo.
     */
    private String
        userId;
    private byte[]
        body;
    /**
     * Starts as an empty ChannelInfo or UserRecord and is filled by copyTo from the server's
     * profile.
     */
    private Contact
        result;
    private String
        errorMessage;

    public UpdateProfileRequest(ClientSession client, Contact contact,
            byte[] thumbnail, byte[] image, byte[] voiceIntro,
            boolean removeImage, boolean removeVoiceIntro)
    {
        super(client, SecondaryEndpoint.getInstance());
        try {
            JSONObject data = new JSONObject();
            data.put("command", "update_profile");
            // Offsets in the part descriptors below count from the end of the header, not from the
            // start of body.
            data.put("profile", contact.toSummaryJson());
            int dataTail;
            // Deleting the picture skips both images even when they were given. Both thumbnail and
            // image must be non-null for either one to be sent.
            if (removeImage) {
                data.put("delete_picture", true);
                dataTail = 0;
            } else if ((thumbnail != null) && (image != null)) {
                JSONObject thumb = new JSONObject();
                thumb.put("offset", 0);
                thumb.put("size", thumbnail.length);
                thumb.put("type", "image/jpeg");
                data.put("picture", thumb);
                // For example, a 1000-byte thumbnail and a 5000-byte image give offsets 0 and 1000
                // and a dataTail of 6000.
                int thumbEnd = thumbnail.length + 0;

                JSONObject thumb256 = new JSONObject();
                thumb256.put("offset", thumbEnd);
                thumb256.put("size", image.length);
                thumb256.put("type", "image/jpeg");
                data.put("picture_thumb", thumb256);
                dataTail = thumbEnd + image.length;
            } else {
                dataTail = 0;
            }
            // Voice comes after the images: with the sizes above, a 2000-byte clip gets offset
            // 6000 and dataTail becomes 8000.
            if (removeVoiceIntro) {
                data.put("delete_voice", true);
            } else if (voiceIntro != null) {
                JSONObject voiceJson = new JSONObject();
                voiceJson.put("offset", dataTail);
                voiceJson.put("size", voiceIntro.length);
                voiceJson.put("type", "audio/speex");
                data.put("voice", voiceJson);
                dataTail += voiceIntro.length;
            }
            // The body is the JSON header followed by the binary parts it describes.
            byte[] header = StringUtils.toUtf8Bytes(data.toString());
            this.dataLength = header.length;
            // With a 300-byte header that example body is 8300 bytes: the header at 0, the
            // thumbnail at 300, the image at 1300 and the voice at 6300.
            this.body = new byte[this.dataLength + dataTail];
            System.arraycopy(header, 0, this.body, 0, header.length);
            int offset = this.dataLength;
            // The copy conditions mirror the ones above, so each part lands at the offset its
            // descriptor gives.
            if (!removeImage && (thumbnail != null) && (image != null)) {
                System.arraycopy(thumbnail, 0, this.body, offset, thumbnail.length);
                int imageOffset = offset + thumbnail.length;
                System.arraycopy(image, 0, this.body, imageOffset, image.length);
                offset = imageOffset + image.length;
            }
            if (!removeVoiceIntro && (voiceIntro != null)) {
                System.arraycopy(voiceIntro, 0, this.body, offset, voiceIntro.length);
            }
        } catch (Throwable th) {
        }

        // If building the body throws, body stays unset, and buildRequest then logs the
        // can't-create-connection error and returns null.
        if (contact instanceof ChannelInfo) {
            this.userId = contact.getName();
            this.result = new ChannelInfo();
        } else {
            this.result = new UserRecord();
        }
        // One packet is queued. It targets the active profile's host name but takes its security
        // and label from the supernode server. With no server address, nothing is queued.
        ServerAddress address = this.client.getSupernodes().getServer();
        if (address != null) {
            this.requests.add(new Packet(new ServerAddress(this.client.getActiveProfile().getHostName(), address.isSecure(), address.getLabel())));
        }
    }

    /**
     * Keeps the first error, so later failures do not overwrite it.
     */
    private void setErrorIfUnset(String errorMessage) {
        if (MediaUtils.isEmpty(this.errorMessage)) {
            this.errorMessage = errorMessage;
        }
    }

    @Override
    protected Transport createConnection(Packet packet) {
        return new TcpTransport();
    }

    @Override
    protected byte[] buildRequest(Packet packet) {
        String errorText;

        if (packet != null) {
            Transport connection = packet.connection;
            if ((connection != null) && (this.body != null)) {
                // A secure target gets no verifier. Otherwise the client's verifier signs the
                // packet, and a missing verifier logs an error and returns null.
                if (packet.target.isSecure()) {
                    return MessageBuilder.buildPacket(true, this.body, this.hostName, connection.getAddress(), connection.getPort(), this.accountName, null, null, this.dataLength, "j+", null, (Verifier) null);
                }
                Verifier verifier = this.client.getVerifier();
                if (verifier != null) {
                    return MessageBuilder.buildPacket(true, this.body, this.hostName, connection.getAddress(), connection.getPort(), this.accountName, null, null, this.dataLength, "j+", null, verifier);
                }
                errorText = "Can't set profile data (can't encrypt data)";
                AppLog.logError(errorText, "entry", errorText, (Throwable) null);
            } else {
                errorText = "Can't set profile data (can't create connection)";
                AppLog.logError(errorText, "entry", errorText, (Throwable) null);
            }
        }
        return null;
    }

    @Override
    protected void onResponse(Packet packet) {
        JSONObject json;
        String error;
        ProtocolParser response = packet.response;
        String str;
        // A null response or a non-zero type is a failure that records the raw text when there is
        // any, e.g. "invalid response []" for a null response.
        if ((response == null) || (response.getType() != 0)) {
            this.done = true;
            str = "";
            if (packet.response != null) {
                str = packet.response.getLength();
            }
            setErrorIfUnset("invalid response [" + str + "]");
            return;
        }
        String responseText = packet.response.getLength();
        try {
            json = new JSONObject(responseText);
            error = json.optString("error", "");
            // An empty error field means success; done stays false here, and isSuccessful reports
            // that.
            if (error.length() == 0) {
                ItemList results = new ObjectList();
                // A channel's returned profile is renamed to the original contact name; a user's
                // name comes from the profile's user field.
                if (this.userId != null) {
                    ChannelInfo channel = ChannelInfo.fromJson(json.getJSONObject("profile"));
                    if (channel != null) {
                        channel.setName(this.userId);
                        channel.copyTo(this.result);
                        results.add(channel);
                    }
                } else {
                    UserRecord user = UserRecord.fromJson(json.getJSONObject("profile"));
                    if (user != null) {
                        // getString throws when user is absent, and the catch turns that into an
                        // invalid json error.
                        user.setName(json.getJSONObject("profile").getString("user"));
                        user.copyTo(this.result);
                        results.add(user);
                    }
                }
                // The contacts are updated only when a profile was parsed.
                if (!results.empty()) {
                    this.client.applyContactsUpdate(results, null, false);
                }
            } else {
                this.done = true;
                str = "server error [";
                setErrorIfUnset(str + error + "]");
            }
        } catch (Throwable th) {
            this.done = true;
            str = "invalid json [";
            setErrorIfUnset(str + packet.response.getLength() + "]");
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        this.done = true;
        // An earlier error message, if one was set, is kept.
        if (MediaUtils.isEmpty(this.errorMessage)) {
            this.errorMessage = "failed to receive response";
        }
        super.onReadError(packet);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public Contact getResult() {
        return this.result;
    }

    /**
     * Success means done was not set, and every failure path in this class sets it.
     */
    public boolean isSuccessful() {
        return !this.done;
    }

    @Override
    protected void onSendError(Packet packet) {
        this.done = true;
        if (MediaUtils.isEmpty(this.errorMessage)) {
            this.errorMessage = "failed to send request";
        }
        super.onSendError(packet);
    }

    @Override
    protected int timeoutMillis() {
        // Allows ten minutes per exchange, compared with 20 seconds for subscribe and 5 for user
        // info.
        return 600000;
    }
}
