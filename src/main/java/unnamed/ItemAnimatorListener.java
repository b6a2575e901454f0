/*
 * Listener for one item-change animation of the recycler item animator. It reports the start, and
 * at the end it resets the item view and drops the holder from the animator's running change
 * animations.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ItemAnimatorListener extends AnimatorListenerAdapter {
    public final RecyclerItemAnimator itemAnimator;
    public final ItemChangeInfo changeInfo;
    public final ViewPropertyAnimator viewPropertyAnimator;
    public final View itemView;

    public ItemAnimatorListener(RecyclerItemAnimator itemAnimator, ItemChangeInfo changeInfo,
                                ViewPropertyAnimator viewPropertyAnimator, View itemView) {
        this.itemAnimator = itemAnimator;
        this.changeInfo = changeInfo;
        this.viewPropertyAnimator = viewPropertyAnimator;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // It detaches itself first so that the reused ViewPropertyAnimator does not call this
        // listener for later animations, then restores alpha and both translations so the view
        // shows at rest.
        this.viewPropertyAnimator.setListener(null);
        this.itemView.setAlpha(1.0f);
        this.itemView.setTranslationX(0.0f);
        this.itemView.setTranslationY(0.0f);
        this.itemAnimator.dispatchChangeFinished(this.changeInfo.holder, false);
        // The holder leaves changeAnimations before dispatchFinishedWhenDone runs, so that call no
        // longer counts this animation.
        this.itemAnimator.changeAnimations.remove(this.changeInfo.holder);
        this.itemAnimator.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.itemAnimator.dispatchChangeStarting(this.changeInfo.holder, false);
    }
}
