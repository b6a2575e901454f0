/*
 * Wraps a fragment so that each run of this Runnable calls its d() method.
 */
package unnamed;

public class DeferredRunner implements Runnable {

    public final androidx.fragment.app.b fragment;

    public DeferredRunner(androidx.fragment.app.b fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.d();
    }
}
