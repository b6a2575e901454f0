/*
 * Wraps one animation for a child of the parent and calls endViewTransition for that child only
 * after the animation has finished, or after a frame has passed with no draw. Each
 * getTransformation marks that a frame was drawn and detects the end, while run keeps re-posting
 * itself on the parent as long as frames keep coming.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public class ViewTransitionAnimationSet extends AnimationSet implements Runnable {
    public final View child;

    public boolean ended;
    public boolean finished;
    public final ViewGroup parent;
    public boolean needsRedraw;

    public ViewTransitionAnimationSet(Animation animation, ViewGroup viewGroup, View view) {
        super(false);
        this.needsRedraw = true;
        this.parent = viewGroup;
        this.child = view;
        addAnimation(animation);
        this.parent.post(this);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation transformation) {
        this.needsRedraw = true;
        if (this.finished) {
            // After the end it keeps reporting true until run has ended the transition, so the
            // parent keeps drawing the child.
            return !this.ended;
        } else {
            if (!super.getTransformation(currentTime, transformation)) {
                this.finished = true;
                ViewTransitionHelper.finishTransition(this.parent, this);
            }
            return true;
        }
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation transformation, float maxScale) {
        this.needsRedraw = true;
        if (this.finished) {
            return !this.ended;
        } else {
            if (!super.getTransformation(currentTime, transformation, maxScale)) {
                this.finished = true;
                ViewTransitionHelper.finishTransition(this.parent, this);
            }
            return true;
        }
    }

    public void run() {
        // needsRedraw is cleared here and set again by each getTransformation, so the transition
        // ends on the first run after the finish, or on any run where no frame was drawn since the
        // last post.
        if (!this.finished && this.needsRedraw) {
            this.needsRedraw = false;
            this.parent.post(this);
            return;
        }
        this.parent.endViewTransition(this.child);
        this.ended = true;
    }
}
