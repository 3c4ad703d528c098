/*
 * Contact with an integer set of role bits, exposed through getRoles and setRoles and stored in
 * JSON under r. The constructor and setRoles apply the same bit rule, while loadFromJson stores
 * the value it reads unchanged.
 */
package app.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactRank extends ChannelContact {
    @Override
    public int getRoles() {
        return rank;
    }

    protected int rank;

    protected ContactRank(String _name, String _fullName, int _rank) {
        super(_name, _fullName);

        // Bit 0x80 clears bit 0x2; any of the bits 0x83 clears bit 0x40
        if ((_rank& 0x80) != 0) {
            _rank &= ~0x2;
        }

        // Example: 0xC2 has 0x80 set, so 0x2 is cleared to give 0xC0; 0xC0 & 0x83 is 0x80, so 0x40
        // is cleared and rank becomes 0x80.
        rank = (_rank & 0x83) != 0 ? (_rank & 0xFFFFFFBF) : _rank;
    }

    @Override
    public void setRoles(int value) {
        // Bit 0x80 clears bit 0x2; any of the bits 0x83 clears bit 0x40
        if ((value & 0x80) != 0) {
            value &= ~0x2;
        }

        rank = (value & 0x83) != 0 ? (value & 0xFFFFFFBF) : value;
    }

    @Override
    public ChannelUser copy() {
        return new ContactRank(this.name, this.fullName, this.rank);
    }

    @Override
    protected String getJsonTag() {
        return "cuwfnar";
    }

    protected ContactRank() {
    }

    @Override
    protected void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        rank = json.optInt("r");
        super.loadFromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("r", rank);
        } catch (JSONException ignored) {
        }

        return json;
    }

    @Override
    public boolean sameUser(ChannelUser other) {
        if (!super.sameUser(other)) {
            return false;
        }

        if (!(other instanceof ContactRank)) {
            return false;
        }

        // Equal only when the parent matches, the other object is also a ContactRank, and the raw
        // rank values are identical.
        return rank == ((ContactRank) other).rank;
    }
}
