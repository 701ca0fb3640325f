package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** An entry's text: a stored body is unzipped and its DSL markup turned into HTML. */
@RunWith(RobolectricTestRunner.class)
public class DictItemTest {
    private Context context;

    @Before
    public void setUp() {
        Configuration.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void compressedDslBodyBecomesHtml() throws Exception {
        DictItem item = new DictItem(1, "cat", 0, 0);
        item.body = gzip("[m1][b]~[/b] [p]n[/p] [trn]кошка[/trn][/m]\n"
                + "[m2][ex]a black ~ \\[rare\\][/ex], see <<dog>>, [c red]f[']e[/'][/c][/m]");

        assertEquals("<div style=\"margin-left:1em\"><b>cat</b> <i><font color=\"green\">n</font></i> кошка</div>"
                        + "<div style=\"margin-left:2em\"><font color=\"gray\">a black cat [rare]</font>, see "
                        + "<a href=\"entry://dog\">dog</a>, <font color=\"red\">fe\u0301</font></div>",
                item.getBody(context));
    }

    @Test
    public void editedBodyIsReadAsPlainTextAndUnreadableZipGivesEmptyText() {
        DictItem edited = new DictItem(2, "dog", 0, 0);
        edited.isEdited = true;
        edited.body = "[b]a dog[/b] & co".getBytes(StandardCharsets.UTF_8);
        assertEquals("<b>a dog</b> &amp; co", edited.getBody(context));

        DictItem broken = new DictItem(3, "x", 0, 0);
        broken.body = "not gzip".getBytes(StandardCharsets.UTF_8);
        assertEquals("", broken.getBody(context));
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
