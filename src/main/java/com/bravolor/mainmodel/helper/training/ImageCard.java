/*
 * Plays one scale-up beat on a heart image as soon as the view is made, and tells the host the
 * result when the beat ends. The drawable resource arrives through the arguments, and it also
 * decides whether the answer counts as liked.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bravolor.model.R;

/**
 * A card showing a big heart that beats once; then the host activity, if it is a Listener, is
 * told whether the word was liked (any heart but the broken one).
 */
public class ImageCard extends Fragment {

    public interface Listener {
        void onLikeAnimationEnd(boolean liked);
    }

    public static ImageCard newInstance(@DrawableRes int drawable) {
        ImageCard card = new ImageCard();
        Bundle args = new Bundle();
        args.putInt("drawable", drawable);
        card.setArguments(args);
        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int drawable = requireArguments().getInt("drawable");
        ImageView image = (ImageView) inflater.inflate(R.layout.image_card, container, false);
        image.setImageResource(drawable);

        AnimatorSet beat = new AnimatorSet();
        // Both axes run the same 0.6, 1.1, 1 keyframes over 600 ms, so the heart grows past full
        // size and settles back without stretching.
        beat.playTogether(ObjectAnimator.ofFloat(image, "scaleX", 0.6f, 1.1f, 1f),
                ObjectAnimator.ofFloat(image, "scaleY", 0.6f, 1.1f, 1f));
        beat.setDuration(600);
        beat.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // instanceof is false for a null activity, so a card that is already detached when
                // the beat ends, or a host that is not a Listener, gets no call.
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onLikeAnimationEnd(drawable != R.drawable.ic_heart_broken_276);
                }
            }
        });
        beat.start();
        return image;
    }
}
