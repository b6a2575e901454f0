package unnamed;

/**
 * The outcome of one session action posted to a device.
 */
public class DeviceResult {
    public final String actionName;
    public final boolean success;

    public DeviceResult(String actionName, boolean success) {
        this.actionName = actionName;
        this.success = success;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isSuccess() {
        return success;
    }
}
