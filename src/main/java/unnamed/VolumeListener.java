package unnamed;

/**
 * Subclasses receive each volume change as a VolumeInfo.
 */
public abstract class VolumeListener {
    /**
     * Called when a volume changes.
     */
    public abstract void onVolumeChanged(VolumeInfo newVolume);
}
