/*
 * SessionTimeoutTask ends a RECEIVE_ACCEPT_TIMEOUT session as CANCELED and a TRANSPORT_TIMEOUT
 * session as ERROR.
 */
package unnamed;

/**
 * What a receive session is waiting for when its timer runs out: the user's answer to the confirm
 * dialog, or the next item or byte of the transfer.
 */
public enum TimeoutType {
    RECEIVE_ACCEPT_TIMEOUT,
    TRANSPORT_TIMEOUT
}
