/*
 * Downloads an archive with VideoDownloadTask into a cache path whose folder doesn't exist yet. It
 * checks that the VideoView then starts on that file and that the file's bytes match the one
 * served from stubs/data/files.
 */
package com.eldarex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.eldarex.screens.ShelfActivity;
import com.eldarex.sync.StandInTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTaskTest extends StandInTestBase {

    @Test
    public void downloadsIntoNewFolderThenPlays() throws Exception {
        ShelfActivity shelf = shelf("trash_flag");
        VideoView view = new VideoView(shelf);
        // The videos folder is not created here, so the task has to create it.
        File local = new File(shelf.getCacheDir(), "videos/I2503.zip");
        new VideoDownloadTask(shelf, view).execute("http://cms.example/animations/I2503.zip", local.getPath());
        until(() -> shadowOf(view).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(local.getAbsolutePath(), shadowOf(view).getVideoPath());
        // The saved bytes must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/cms.example/animations/I2503.zip").toPath()),
                Files.readAllBytes(local.toPath()));
    }
}
