/*
 * Plain record of a fragment with its id, enter, exit, pop enter and pop exit animation ints and
 * two lifecycle states; only the two-argument constructor sets both states to RESUMED.
 */
package unnamed;

public final class FragmentRecord {

    public int enterAnim;
    public int exitAnim;
    public androidx.fragment.app.b fragment;
    public int id;
    public LifecycleState oldState;
    public int popEnterAnim;
    public int popExitAnim;
    public LifecycleState currentState;

    public FragmentRecord() {
    }

    public FragmentRecord(int id, androidx.fragment.app.b fragment) {
        this.id = id;
        this.fragment = fragment;
        oldState = LifecycleState.RESUMED;
        currentState = LifecycleState.RESUMED;
    }
}
