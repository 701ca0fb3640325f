package com.bravolor.mainmodel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Adding a word, and editing a word's body then restoring it, through the edit dialog. */
@RunWith(RobolectricTestRunner.class)
public class EditManagerTest {
    private AppCompatActivity activity;
    private DatabaseHelper db;
    private final List<DictItem> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DictionaryConfiguration.init(activity, new AppUnit(""));
        db = DatabaseHelper.newInstance(activity, null);
    }

    private AlertDialog open(EditManagerKt dialog) {
        dialog.setListener(new AddDialogAbstractListener() {
            @Override
            public void itemAdded(DictItem addedItem) {
                heard.add(addedItem);
            }

            @Override
            public void itemEdited(DictItem item) {
                heard.add(item);
            }

            @Override
            public void itemRestored(DictItem item) {
                heard.add(item);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "edit");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void editedBodyIsShownUntilRestored() {
        AlertDialog dialog = open(EditManagerKt.Companion.newInstance(1, null, null, null, EditManagerKt.ACTION_TYPE.EDIT));
        EditText body = dialog.findViewById(R.id.description_edit_text);
        assertTrue(body.getText().toString().startsWith("[m1][p]noun[/p] [trn]кошка"));
        body.setText("[trn]a small cat[/trn]");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(heard.get(0).isEdited);
        assertEquals("a small cat", heard.get(0).getBody(activity));
        assertEquals("a small cat", db.getItem(1, false, false).getBody(activity));

        dialog = open(EditManagerKt.Companion.newInstance(1, null, null, null, EditManagerKt.ACTION_TYPE.EDIT));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.get(1).isEdited);
        assertTrue(db.getItem(1, false, false).getBody(activity).contains("кошка"));
    }

    @Test
    public void addedWordIsStoredInItsLanguageAndNeedsATitle() {
        AlertDialog dialog = open(EditManagerKt.Companion.newInstance(-1, " ", "[trn]a word[/trn]", 1, EditManagerKt.ACTION_TYPE.ADD));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());

        ((EditText) dialog.findViewById(R.id.title_edit_text)).setText("слово");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DictItem added = heard.get(0);
        assertTrue(added.isAdded);
        assertEquals(1, added.lang);
        assertEquals("a word", added.getBody(activity));
        assertEquals(added.id, db.searchItems("слов", Configuration.PRIMARY_LANGUAGE_SECOND, false, false, false, 0, 10).get(0).id);
    }
}
