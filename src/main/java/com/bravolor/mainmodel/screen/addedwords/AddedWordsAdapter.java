/*
 * Hands a row's delete request to the page's Listener, which removes the added word; the rest of
 * the row behaviour comes from DictItemAdapter.
 */
package com.bravolor.mainmodel.screen.addedwords;

import android.content.Context;

import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.DictItemAdapter;

import java.util.List;

/**
 * The rows of the added-words page; a row's delete button removes the word itself.
 */
public class AddedWordsAdapter extends DictItemAdapter {

    public interface Listener extends DictItemAdapter.Listener {
        /** Removes the word; above 0 when it was removed. */
        long onDeleteAddedWord(int itemId, boolean updateSelection);
    }

    public AddedWordsAdapter(Context context, Listener listener, List<DictItem> items) {
        super(context, listener, items);
    }

    @Override
    protected long delete(int itemId) {
        // The constructor accepts only this Listener, so the inherited listener can be cast back
        // to it; true asks the listener to update the selection as well.
        return ((Listener) listener).onDeleteAddedWord(itemId, true);
    }
}
