// Stand-in for the phone maker's PowerKit client. Here the "service" is in-process: it connects at
// once, and a resource hold for (package, type) is a partial wake lock that keeps the CPU running
// until it is released or its time runs out.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class PowerKit {
    private static PowerKit instance;

    private final Context appContext;

    private final PowerManager powerManager;

    private final Map<String, PowerManager.WakeLock> holds = new HashMap<>();

    private PowerKit(Context context) {
        appContext = context.getApplicationContext();
        powerManager = appContext.getSystemService(PowerManager.class);
    }

    /**
     * Returns the application's shared client and reports onServiceConnected to the listener on
     * the main looper.
     */
    public static synchronized PowerKit getInstance(Context context, final PowerKitListener listener) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PowerKit(context);
        }
        if (listener != null) {
            // The connection is reported as up on the next main-looper turn without any real
            // service; this stub never calls onServiceDisconnected, whereas the phone maker's
            // client reports it when its system service connection is lost.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onServiceConnected();
                }
            });
        }
        return instance;
    }

    /** Holds the resource for timeoutMs; a new apply for the same package and type restarts it. */
    public synchronized boolean applyForResourceUse(String pkg, int type, long timeoutMs, String reason)
            throws RemoteException {
        String key = pkg + ":" + type;
        PowerManager.WakeLock hold = holds.get(key);
        if (hold == null) {
            hold = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerKit:" + key);
            hold.setReferenceCounted(false);
            holds.put(key, hold);
        }
        hold.acquire(timeoutMs);
        return true;
    }

    /** Releases the hold; returns whether it was still held. */
    public synchronized boolean unapplyForResourceUse(String pkg, int type) throws RemoteException {
        PowerManager.WakeLock hold = holds.remove(pkg + ":" + type);
        if (hold == null || !hold.isHeld()) {
            return false;
        }
        hold.release();
        return true;
    }
}
