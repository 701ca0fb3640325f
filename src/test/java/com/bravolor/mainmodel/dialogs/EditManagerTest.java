/*
 * Drives the description panel's edit dialog from start to finish. The test turns on the edit
 * toolbar item and opens word 1. It rewrites the word's markup through the dialog, then checks
 * both the rendered body and the stored isEdited flag. Finally it restores the word with the
 * dialog's neutral button. The edit item's state is kept in Configuration, so tearDown restores it
 * and refreshes the toolbar, keeping it from carrying over into other tests.
 */
package com.bravolor.mainmodel.dialogs;

import static com.bravolor.mainmodel.pages.PageHost.describedBody;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing a dictionary word's body from its panel, then restoring it. */
@RunWith(RobolectricTestRunner.class)
public class EditManagerTest {
    /**
     * Set by the test and read in tearDown, so tearDown restores the toolbar of the same activity.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Undoes the setToolbarItemState call made in the test; update then rebuilds the toolbar
        // from the restored state.
        Configuration.restoreToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT);
        DescriptionToolbarHelper.update(main);
    }

    /** Opens the edit dialog from the panel's edit item. */
    private AlertDialog edit() {
        tap(main, DescriptionToolbarHelper.ID_EDIT);
        // The dialog comes from the fragment tagged "edit_manager"; if the tap opened nothing,
        // findFragmentByTag gives null and this line throws.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("edit_manager")).requireDialog();
    }

    @Test
    public void editedBodyIsShownAndKeptUntilRestored() {
        main = PageHost.start();
        // The panel's edit item, as the user turns it on in the toolbar settings.
        Configuration.setToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT, true);
        DescriptionToolbarHelper.update(main);
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        main.showDescription(1);

        AlertDialog dialog = edit();
        EditText body = dialog.findViewById(R.id.description_edit_text);
        // The editor shows the entry's stored markup, not its rendered text.
        assertTrue(body.getText().toString().startsWith("[m1][p]noun[/p] [trn]кошка"));
        body.setText("[trn]a small cat[/trn]");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The saved markup is rendered, so the [trn] tags are dropped from the shown body.
        assertEquals("a small cat", describedBody(main));
        assertTrue(db.getItem(1, false, false).isEdited);

        edit().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets queued main-looper work run before the body and the flag are read again.
        idle();
        assertTrue(describedBody(main).contains("кошка"));
        assertFalse(db.getItem(1, false, false).isEdited);
    }
}
