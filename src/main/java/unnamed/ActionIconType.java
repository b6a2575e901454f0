/*
 * Names the three action-bar icons; their ordinals 0, 1 and 2 pick entries from the icon arrays.
 */
package unnamed;

/**
 * The action-bar icons of the screens. The order must match FileTransferNotifier.defaultIcons and
 * darkIcons, which are indexed by ordinal: search, stop, clear.
 */
public enum ActionIconType {
    IMM_SEARCH,
    IMM_STOP,
    IMM_CLEAR
}
