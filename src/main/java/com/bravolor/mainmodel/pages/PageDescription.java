package com.bravolor.mainmodel.pages;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;

/**
 * The description of one word, shown in the main screen's slide-up panel. For now it shows an
 * empty state.
 */
public class PageDescription extends FragmentConnection {
    private static final String ITEM_ID = "item_id";

    public static PageDescription newInstance(int dictItemId) {
        PageDescription fragment = new PageDescription();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, dictItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentId() {
        return Configuration.DESCRIPTION_PAGE_ID;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_placeholder, container, false);
        view.<android.widget.TextView>findViewById(R.id.page_empty_text).setText(R.string.page_empty_message);
        return view;
    }

    /**
     * Slides this page out to the right; the listener hears when the slide ends (at once when
     * there is no view).
     */
    public void removeFragmentWithAnimation(Animator.AnimatorListener listener) {
        View view = getView();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, view == null ? 0f : view.getWidth());
        animator.setDuration(view == null ? 0 : 300);
        animator.addListener(listener);
        animator.start();
    }
}
