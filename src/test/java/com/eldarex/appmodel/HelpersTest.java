/*
 * Exercises the app model helpers directly. It covers the code and path helpers, the two stream
 * helpers with a working and a failing stream, and the removal of corrupted files. It also covers
 * FileManager's key cleaning, date parts and issue-folder handling, BitmapCache's sample size and
 * the tiling drawn by ShelvesView. Each check builds its own input; AppConstants.cachedKey is the
 * only shared state, and it is put back after use.
 */
package com.eldarex.appmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codecPathsAndStreamsKeepTheirRules() throws Exception {
        assertEquals("121007445", new IdCodec().computeCode("10", 1));
        assertEquals("b.pdf", new PathUtils().getFileName("a/b.pdf"));
        // A name with no slash in it gives null rather than the name itself.
        assertNull(new PathUtils().getFileName("b.pdf"));

        byte[] data = new byte[2500]; // more than two 1024-byte chunks
        // The first 500 bytes stay zero, so the read and the copy have to keep both runs in place.
        Arrays.fill(data, 500, 2500, (byte) 7);
        assertArrayEquals(data, new StreamUtil().readStreamBytes(new ByteArrayInputStream(data)));
        // A one-element array lets the anonymous stream report that close was called.
        final boolean[] closed = {false};
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertTrue(StreamUtils.copyStream(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        closed[0] = false;
        // On a read failure, copyStream answers false yet still closes the output stream.
        assertFalse(StreamUtils.copyStream(broken, out));
        assertTrue(closed[0]);
        // readStreamBytes answers null for the same failure rather than a partial array.
        assertNull(new StreamUtil().readStreamBytes(broken));

        // An empty file counts as corrupted: it is deleted and true is returned, while null gives
        // false.
        File damaged = new File(context.getCacheDir(), "damaged.pdf");
        assertTrue(damaged.createNewFile());
        assertTrue(CorruptFileRemover.deleteCorrupted(damaged));
        assertFalse(damaged.exists());
        assertFalse(CorruptFileRemover.deleteCorrupted(null));
    }

    @Test
    public void fileManagerRules() throws Exception {
        FileManager files = new FileManager();
        // The static key is swapped for a known value and restored afterwards, so other code sees
        // the original.
        String key = AppConstants.cachedKey;
        AppConstants.cachedKey = "Ka1p6Bf7Z";
        assertEquals("K1BZ", files.cleanedKey());
        AppConstants.cachedKey = key;
        // Part 3 of a zero-padded date is its year and part 4 its month as a short name; a date
        // without padding gives INVALID, and an unknown part gives NA.
        assertEquals("2025", files.extractDatePart("2025-03-01", 3));
        assertEquals("Mar", files.extractDatePart("2025-03-01", 4));
        assertEquals("INVALID", files.extractDatePart("2025-3-1", 3));
        assertEquals("NA", files.extractDatePart("2025-03-01", 5));

        files.writeIssueFile("I1", "first", context);
        files.writeIssueFile("I1", "second", context); // an existing issue file is kept
        // Issue files live at the issues dir, then the id as a folder, then the id with ".txt".
        String path = files.getIssuesDir(context) + "I1/I1.txt";
        assertEquals("first", files.readFileText(path));
        // Both the file and its folder count as valid paths; a path that was never written does
        // not.
        assertTrue(files.isValidPath(path));
        assertTrue(files.isValidPath(files.getIssuesDir(context) + "I1"));
        assertFalse(files.isValidPath(files.getIssuesDir(context) + "I2/I2.txt"));
        assertTrue(files.moveToTrash("I1", context));
        assertFalse(new File(files.getIssuesDir(context) + "I1").exists());
    }

    @Test
    public void bitmapCacheSamplesByTheSmallerRatio() {
        BitmapCache cache = new BitmapCache("200", "262", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);
        BitmapFactory.Options cover = new BitmapFactory.Options();
        cover.outWidth = 400;
        cover.outHeight = 1000;
        // In integer terms 400/200 = 2 and 1000/262 = 3, and the smaller, 2, is used; a 100 by 131
        // cover is already under the 200 by 262 target, so it samples at 1.
        assertEquals(2, cache.calculateSampleSize(cover, 200, 262));
        cover.outWidth = 100;
        cover.outHeight = 131;
        assertEquals(1, cache.calculateSampleSize(cover, 200, 262));
    }

    @Test
    public void shelvesViewTilesTheShelfBetweenItsMargins() {
        ShelvesView shelves = new ShelvesView(context, null);
        shelves.layout(0, 0, 320, 100);
        final List<String> tiles = new ArrayList<String>();
        // This canvas records where each bitmap would go instead of drawing it.
        shelves.dispatchDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                tiles.add((int) left + "," + (int) top);
            }
        });
        // Frames 16 px wide, centre tiles 64 px: tiles start past three frame widths and stop
        // three frame widths before the right edge, one row per tile height.
        assertEquals(Arrays.asList("80,0", "144,0", "208,0", "80,64", "144,64", "208,64"), tiles);
    }
}
