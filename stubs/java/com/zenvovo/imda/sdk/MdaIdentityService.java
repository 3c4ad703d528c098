/*
 * Stand-in (stubs/java) for the identity service of the vendor's MDA app (package com.zenvovo.imda, service
 * com.zenvovo.imda.sdk.MdaIdentityService), which holds the credentials of the device's user for the apps it
 * manages; the vendor app can't be had here. It answers, in this process, the binder calls the MDA SDK copy in
 * app.mda.client makes for ZenvovoPlugin (MdaService): it keeps the credentials by their field codes as they are
 * set (by the device's MDA set-up, here its caller, a test, through setCredentials; the app writes its account back
 * the same way) and hands out those asked for. A run binds it under the vendor's component name.
 */
package com.zenvovo.imda.sdk;

import android.os.Binder;
import android.os.IBinder;

import app.mda.client.ipc.MdaCallback;
import app.mda.client.ipc.MdaService;
import app.mda.client.model.ResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdaIdentityService extends Binder implements MdaService {
    private final Map<Object, Object> credentials = new HashMap<>();
    private final List<MdaCallback> subscribers = new ArrayList<>();

    public MdaIdentityService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void subscribe(MdaCallback callback) {
        subscribers.add(callback);
    }

    @Override
    public synchronized void unsubscribe(MdaCallback callback) {
        subscribers.remove(callback);
    }

    /** A user is signed in (SessionState userAuthenticated, 3) once credentials are held, else none (lockedNoUser, 1). */
    @Override
    public synchronized long getState() {
        return credentials.isEmpty() ? 1L : 3L;
    }

    @Override
    public Long getSdkVersion() {
        return 1L;
    }

    @Override
    public Long getSdkStatus() {
        return ResultCode.success.getCode();
    }

    @Override
    public Map getUserIdentity() {
        return new HashMap<>();
    }

    @Override
    public synchronized Long getCredentials(List<String> keys, Map out) {
        if (credentials.isEmpty()) {
            return ResultCode.noUserAppCredentials.getCode();
        }
        for (Map.Entry<Object, Object> e : credentials.entrySet()) {
            if (keys.isEmpty() || keys.contains(e.getKey())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return ResultCode.success.getCode();
    }

    @Override
    public synchronized Long setCredentials(Map values) {
        credentials.putAll(values);
        return ResultCode.success.getCode();
    }

    @Override
    public void log(int level, String message) {
        android.util.Log.i("MdaIdentityService", message);
    }
}
