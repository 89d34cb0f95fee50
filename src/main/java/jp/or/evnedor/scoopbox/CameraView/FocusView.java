/*
 * startAnimation shrinks the view from 1.5 to 1.0 around its centre and fades it out. It keeps the
 * final state and, at the end, removes the view from the parent passed in, which must be its
 * actual parent.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The focus box shown at a tap: it shrinks onto the point, fades, and removes itself from its
 * parent when the animation ends.
 */
public class FocusView extends View {
    public FocusView(Context context) {
        super(context);
    }

    public void startAnimation(final ViewGroup parentView) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        // setDuration on the set gives both children 400 ms. The shrink runs from 0 to 400 ms, and
        // the delayed fade runs from 600 to 1000 ms.
        fade.setStartOffset(600);
        set.addAnimation(fade);
        set.setDuration(400);
        // Fill-after keeps the view invisible between the end of the fade and its removal.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted rather than done inside the animation-end callback, so the
                // view is detached after the current frame finishes.
                post(new Runnable() {
                    @Override
                    public void run() {
                        parentView.removeView(FocusView.this);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(set);
    }
}
