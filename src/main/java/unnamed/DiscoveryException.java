/*
 * Exception that carries only a message, passing null as AppException's second argument.
 */
package unnamed;

public final class DiscoveryException extends AppException {

    public DiscoveryException(String s) {
        super(s, null);
    }
}
