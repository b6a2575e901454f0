package unnamed;

/**
 * Marker type of FileTransferHandler's second constructor; callers pass null.
 */
public final class TransferOptions {
    private TransferOptions() {
    }
}
