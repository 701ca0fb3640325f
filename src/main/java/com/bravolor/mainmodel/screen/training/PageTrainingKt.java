package com.bravolor.mainmodel.screen.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;

/**
 * Stand-in for the training tab (page id 16) while PageTraining.kt, which declares the real
 * PageTrainingKt, is left out of the build; delete this file when PageTraining.kt comes in.
 */
public class PageTrainingKt extends FragmentConnection {

    @Override
    public int getFragmentId() {
        return 16;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_placeholder, container, false);
        view.<android.widget.TextView>findViewById(R.id.page_empty_text).setText(R.string.page_empty_message);
        return view;
    }
}
