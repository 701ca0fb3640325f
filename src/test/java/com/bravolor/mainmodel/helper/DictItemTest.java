/*
 * Builds DictItems by hand to check getBody on two kinds of body. An edited body, stored as plain
 * UTF-8 markup, comes back as HTML with its tags converted and "&" escaped. A body that is not
 * edited and is not valid compressed data gives an empty string instead of an exception.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** An entry's text: an edited body is read as plain text, an unreadable one gives empty text. */
@RunWith(RobolectricTestRunner.class)
public class DictItemTest {
    private Context context;

    @Before
    public void setUp() {
        // Resets Configuration before each run, so settings left by other tests can't change how
        // getBody renders.
        Configuration.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void editedBodyIsReadAsPlainTextAndUnreadableZipGivesEmptyText() {
        DictItem edited = new DictItem(2, "dog", 0, 0);
        edited.isEdited = true;
        edited.body = "[b]a dog[/b] & co".getBytes(StandardCharsets.UTF_8);
        assertEquals("<b>a dog</b> &amp; co", edited.getBody(context));

        DictItem broken = new DictItem(3, "x", 0, 0);
        broken.body = "not gzip".getBytes(StandardCharsets.UTF_8);
        // broken is not marked edited, so its bytes are read as compressed data.
        assertEquals("", broken.getBody(context));
    }
}
