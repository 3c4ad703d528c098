/*
 * Fetches the raw identity map from the service, checks that each entry pairs a String key with a
 * SecureString value, and sorts the entries into a UserIdentityImpl. The username, displayName and
 * domain fields fill the three dedicated values, and every other field goes into the extra map. It
 * relies on owner.service being set, which the calling client ensures by checking the connection
 * first.
 */
package app.mda.client.impl;

import android.os.RemoteException;

import app.mda.client.error.MdaServiceException;
import app.mda.client.model.UserInfoField;
import app.mda.client.util.ValueTask;

import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the user identity from the service and builds a {@link UserIdentityImpl} from it.
 *
 * @see MdaClientImpl
 */
class UserIdentityTask implements ValueTask {

    /**
     * Storing the pointer to the owning object
     */
    final MdaServiceConnection owner;

    /**
     * @param owner the {@link MdaServiceConnection} used to reach the service
     */
    UserIdentityTask(final MdaServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public Object run() throws RemoteException, MdaServiceException {
        Map userIdentity = owner.service.getUserIdentity();
        Map<String, SecureString> userIdentityMap = new HashMap<>();
        // Entries are checked one at a time, and any wrong key or value type aborts the whole read
        // with MdaServiceException, so no partial identity is returned.
        for (Object item : userIdentity.entrySet()) {
            Map.Entry secureCredential;
            try {
                secureCredential = (Map.Entry) item;
            } catch (ClassCastException ignored) {
                throw new MdaServiceException("UserIdentity Map contains wrong Entry");
            }
            if (!(secureCredential.getKey() instanceof String)) {
                throw new MdaServiceException("UserIdentity Map contains wrong Key type");
            }
            if (!(secureCredential.getValue() instanceof SecureString)) {
                throw new MdaServiceException("UserIdentity Map contains wrong Value type for Key: " + secureCredential.getKey().toString());
            }
            userIdentityMap.put((String) secureCredential.getKey(), (SecureString) secureCredential.getValue());
        }
        Map<String, String> identity = new HashMap<>();
        // Any of these three fields that the service omits stays an empty string rather than null.
        String userId = "";
        String displayName = "";
        String domain = "";
        // Iterate thru User Identity returned
        for (Map.Entry<String, SecureString> entry : userIdentityMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().asString();
            // valueOf throws IllegalArgumentException for a key that names no UserInfoField
            // constant, which ends the read.
            switch (UserInfoField.valueOf(key)) {
                case username:
                    userId = value;
                    break;
                case displayName:
                    displayName = value;
                    break;
                case domain:
                    domain = value;
                    break;
                // A key naming any other UserInfoField constant lands here and is kept under its
                // original name.
                default:
                    identity.put(key, value);
                    break;
            }
        }
        return new UserIdentityImpl(userId, displayName, domain, identity);
    }

}
