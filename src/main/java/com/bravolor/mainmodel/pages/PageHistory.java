package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;

/**
 * The words looked up before. Page id 2; for now it shows an empty state.
 */
public class PageHistory extends FragmentConnection {

    /** Nothing is kept between activities; called when the main screen restarts. */
    public static void finish() {
    }

    @Override
    public int getFragmentId() {
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_placeholder, container, false);
        view.<android.widget.TextView>findViewById(R.id.page_empty_text).setText(R.string.page_empty_message);
        return view;
    }
}
