/*
 * Connects to a device-identifier service and stores the resulting interface in the DialogHelper's
 * extra field. On connect, the binder is first checked for an in-process implementation under the
 * service's interface descriptor; otherwise a DeviceIdProxy wrapping the binder is used, and a
 * null binder stores null. On disconnect, extra is reset to null, so later readers see no
 * connection.
 */
package app.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import deviceidapi.DeviceIdInterface;
import deviceidapi.DeviceIdProxy;
import deviceidapi.DeviceIdStub;

import syneNia.DialogHelper;

public final class DeviceIdServiceConnection implements ServiceConnection {
    public final DialogHelper callback;

    public DeviceIdServiceConnection(DialogHelper callback) {
        this.callback = callback;
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder service) {
        int stubCode = DeviceIdStub.code;
        DeviceIdInterface deviceIdInterface;
        if (service == null) {
            deviceIdInterface = null;
        } else {
            // queryLocalInterface returns an object only when the service runs in this process;
            // across processes it returns null, so the proxy branch covers remote services.
            IInterface localInterface = service.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (localInterface instanceof DeviceIdInterface) {
                deviceIdInterface = (DeviceIdInterface) localInterface;
            } else {
                // Remote service: talk to it through a proxy over the binder
                DeviceIdProxy proxy = new DeviceIdProxy();
                proxy.remote = service;
                deviceIdInterface = proxy;
            }
        }
        callback.extra = deviceIdInterface;
        callback.getClass();
        callback.getClass();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        callback.extra = null;
        callback.getClass();
    }
}
