/*
 * Converts a binder into a PowerKitApi: a null binder gives null, a binder with a matching local
 * interface is returned as that object, and any other binder is wrapped in a PowerKitApiProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class PowerKitApiStub extends Binder implements PowerKitApi {
    public static PowerKitApi asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.android.powerkit.adapter.IPowerKitApi");
        if (queryLocalInterface != null && (queryLocalInterface instanceof PowerKitApi)) {
            return (PowerKitApi) queryLocalInterface;
        }
        return new PowerKitApiProxy(iBinder);
    }

    public static PowerKitApi getDefault() {
        return PowerKitApiProxy.defaultImpl;
    }
}
