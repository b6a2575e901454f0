/*
 * One per process, created lazily. Finished session ids go in through onSessionFinished, readers
 * get a snapshot, and clear empties the set; every method holds the object's lock.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the sessions whose "sent" summary notification was posted, so that they can be
 * cancelled together.
 */
public class TransferReporter {
    public static TransferReporter instance;

    /**
     * As a set, it stores a session that finishes twice only once; iteration order is unspecified.
     */
    public final Set<String> notificationIds = new HashSet<>();

    /**
     * Static synchronized, so two threads calling this at the same time cannot create two
     * instances.
     */
    public static synchronized TransferReporter getInstance() {
        if (instance == null) {
            instance = new TransferReporter();
        }
        return instance;
    }

    public synchronized void onSessionFinished(String sessionId) {
        notificationIds.add(sessionId);
    }

    /**
     * Returns a copy, so that callers may iterate while sessions finish.
     */
    public synchronized Set<String> getNotificationIds() {
        return new HashSet<>(notificationIds);
    }

    public synchronized void clear() {
        notificationIds.clear();
    }
}
