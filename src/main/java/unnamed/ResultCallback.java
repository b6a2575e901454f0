/*
 * Single-method callback that is handed a DeviceResult.
 */
package unnamed;

public interface ResultCallback {
    void onResult(DeviceResult deviceResult);
}
