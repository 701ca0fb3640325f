/*
 * Builds the home screen's category list on each view creation by walking the category tree from
 * the root, depth first, through the database helper. Two lists grow in step: categories holds the
 * items and rows their display strings, so a tapped row position indexes straight into categories.
 * The empty-state text shows only when the walk finds no category at all.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page (page id 9): the dictionary's category tree, sub-categories indented under their
 * parent, each with its number of words. A tap shows the category's words on the search page.
 */
public class PageHome extends FragmentConnection {
    /**
     * Runs parallel to the adapter rows: index n here is the category behind row n, which is why
     * it is cleared before each rebuild.
     */
    private final List<CategoryItem> categories = new ArrayList<>();

    /** Nothing is kept between activities; called when the main screen restarts. */
    public static void finish() {
    }

    @Override
    public int getFragmentId() {
        return Configuration.ID_HOME_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_home_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_home, container, false);
        categories.clear();
        List<String> rows = new ArrayList<>();
        addCategories(DatabaseHelper.newInstance(getContext(), null), CategoryItem.root().id, "", rows);

        ListView list = view.findViewById(R.id.home_categories);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, row, position, id) -> componentBox.showCategoryItems(categories.get(position)));
        view.findViewById(R.id.page_empty_text).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Adds the categories under parentId, each followed by its own, depth first. */
    private void addCategories(DatabaseHelper db, int parentId, String indent, List<String> rows) {
        for (DictItem item : db.getCategoryItems(parentId)) {
            // Non-category entries are skipped without adding a row, so both lists always stay the
            // same length.
            if (!(item instanceof CategoryItem)) continue;
            CategoryItem category = (CategoryItem) item;
            categories.add(category);
            rows.add(indent + getString(R.string.home_category_row, category.title, category.itemCount));
            // Each level adds four spaces of indent: a root child A with its child A1, then B,
            // gives categories [A, A1, B] and rows "A…", "    A1…", "B…".
            addCategories(db, category.id, indent + "    ", rows);
        }
    }
}
