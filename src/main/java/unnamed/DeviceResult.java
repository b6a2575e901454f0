/*
 * Immutable value recording whether a posted session action succeeded; callbacks read it through
 * isSuccess.
 */
package unnamed;

/**
 * The outcome of one session action posted to a device.
 */
public class DeviceResult {
    public final boolean success;

    public DeviceResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
