package androidx.savedstate;

import android.os.Bundle;

import unnamed.LifecycleState;
import unnamed.ResultValue;
import unnamed.StateOwner;

public final class b
{
  public final StateOwner a;
  public final a b;

  public b(StateOwner owner)
  {
    this.a = owner;
    this.b = new a();
  }

  public static b a(StateOwner owner)
  {
    return new b(owner);
  }

  public a b()
  {
    return this.b;
  }

  /**
   * Must run while the owner is still INITIALIZED. savedBundle may be null, in which case no
   * restored state exists.
   */
  public void c(Bundle savedBundle)
  {
    ResultValue resultValue = this.a.getResultValue();
    if (resultValue.getState() != LifecycleState.INITIALIZED)
      throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    // The Recreator observer is added before the registry's own observer.
    resultValue.addObserver(new Recreator(this.a));
    this.b.b(resultValue, savedBundle);
  }

  public void d(Bundle outBundle)
  {
    this.b.c(outBundle);
  }
}
