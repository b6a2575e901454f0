// Stand-in for the phone maker's PowerKit client listener: told when the PowerKit service
// connection comes up or goes down.
package unnamed;

public interface PowerKitListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
