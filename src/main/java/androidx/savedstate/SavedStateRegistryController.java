/*
 * Ties one owner to its own registry and passes restore and save calls through to it, checking the
 * owner's lifecycle before a restore. The owner must call performRestore while its lifecycle is
 * still INITIALIZED, and must call performSave with a non-null bundle, which the registry fills in
 * place.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public final class SavedStateRegistryController
{
  public final SavedStateRegistryOwner mOwner;
  public final SavedStateRegistry mRegistry;

  public SavedStateRegistryController(SavedStateRegistryOwner owner)
  {
    this.mOwner = owner;
    // Each controller builds a fresh registry, so restored state is never shared between owners.
    this.mRegistry = new SavedStateRegistry();
  }

  public static SavedStateRegistryController create(SavedStateRegistryOwner owner)
  {
    return new SavedStateRegistryController(owner);
  }

  public SavedStateRegistry getSavedStateRegistry()
  {
    return this.mRegistry;
  }

  /**
   * Must run while the owner is still INITIALIZED. savedBundle may be null, in which case no
   * restored state exists.
   */
  public void performRestore(Bundle savedBundle)
  {
    Lifecycle lifecycle = this.mOwner.getLifecycle();
    // Any state past INITIALIZED throws, even though the registry's own performRestore would
    // accept the call.
    if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED)
      throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    // The Recreator observer is added before the registry's own observer.
    lifecycle.addObserver(new Recreator(this.mOwner));
    this.mRegistry.performRestore(lifecycle, savedBundle);
  }

  public void performSave(Bundle outBundle)
  {
    // A null outBundle fails inside the registry, which writes straight into it.
    this.mRegistry.performSave(outBundle);
  }
}
