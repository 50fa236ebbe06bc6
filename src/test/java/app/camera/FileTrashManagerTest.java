/*
 * Robolectric tests for the FileTrashManager singleton. Files saved under the four Pictures
 * subfolders are counted and listed per category. Moves to the trash and restores from it run on
 * the manager's worker, and trash older than seven days is purged. Asynchronous steps are awaited
 * by queuing one more task and waiting for its callback.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTrashManagerTest {
    private final FileTrashManager manager = FileTrashManager.getInstance();
    /**
     * The array order sets the category numbers used below: 0 telescope, 1 gps, 2 thermal, 3
     * night.
     */
    private static final String[] FOLDERS = {FileTrashManager.telescopeDir, FileTrashManager.gpsDir,
            FileTrashManager.thermalDir, FileTrashManager.nightDir};

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private File save(int category, String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDERS[category]);
        dir.mkdirs();
        File f = new File(dir, name);
        // Fails if the file already exists, so each name can be used only once per test.
        assertTrue(f.createNewFile());
        // Sets the modification time that the newest-first order is checked against.
        f.setLastModified(modified);
        return f;
    }

    /** Waits until every task queued on the manager's worker before this call has run. */
    private void waitForWorker() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // Relies on the worker running tasks in order: once this task's callback fires, everything
        // queued before it has finished.
        manager.initTrashPathsAsync(latch::countDown);
        // Runs at most 100 rounds of a 20 ms sleep plus Host.idle(20), about 2 s of sleeping,
        // before the assertion below fails.
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            Thread.sleep(20);
            Host.idle(20);
        }
        assertEquals(0, latch.getCount());
    }

    /** A photo or video saved by a screen is counted, listed newest first and is the thumbnail of its category. */
    @Test
    public void savedMediaIsCountedListedAndThumbnailedPerCategory() throws Exception {
        long now = System.currentTimeMillis();
        for (int cat = 0; cat < 4; cat++) {
            File older = save(cat, "old" + cat + ".jpg", now - 60000);
            File newer = save(cat, "new" + cat + ".mp4", now - 1000);
            // The newest of the three files, yet it is not counted: only the .jpg and the .mp4 are
            // expected.
            save(cat, "notes" + cat + ".txt", now);
            // what the screens call once a file is saved
            manager.ensureTelescopeDirIfMissing(newer.getAbsolutePath());
            manager.ensureGpsDirIfMissing(newer);

            // Two files per category. Index 0 is the newer file, index 1 the older one, and index
            // 2 lies past the end and returns null.
            assertEquals(2, manager.getFilesCount(cat));
            assertEquals(newer.getAbsolutePath(), manager.getFilePath(0, cat));
            assertEquals(older.getAbsolutePath(), manager.getFilePath(1, cat));
            assertNull(manager.getFilePath(2, cat));
            assertEquals("file:///" + older.getAbsolutePath(), manager.getFileUri(1, cat));
        }
        assertEquals("file:///" + manager.getFilePath(0, 0), manager.getLatestTelescopeUri(0));
        assertEquals("file:///" + manager.getFilePath(0, 1), manager.getLatestGpsUri(1));
        assertEquals("file:///" + manager.getFilePath(0, 2), manager.getLatestThermalUri(2));
        assertEquals("file:///" + manager.getFilePath(0, 3), manager.getLatestNightUri(3));
        // A category number outside 0..3 counts as empty.
        assertEquals(0, manager.getFilesCount(-1));
    }

    @Test
    public void emptyOrMissingCategoryHasNoThumbnail() {
        // Nothing was saved for category 3 in this test.
        assertEquals(0, manager.getFilesCount(3));
        assertNull(manager.getLatestNightUri(3));
        assertNull(manager.getFilePath(0, 3));
    }

    /** A missing path (save failed) makes the folder; the folder then lists nothing. */
    @Test
    public void nullSavedPathCreatesTheCategoryFolder() throws Exception {
        // The cast picks the String overload. The folder is made on the worker, hence the wait.
        manager.ensureNightDirIfMissing((String) null);
        waitForWorker();
        assertTrue(new File(manager.getNightDir()).isDirectory());
        assertEquals(0, manager.getFilesCount(3));
    }

    /** Trash: moved files leave the count and are listed as trash; restore puts them back. */
    @Test
    public void moveToTrashAndRestore() throws Exception {
        File photo = save(1, "gps.jpg", System.currentTimeMillis());
        // Returns true here, but the move itself happens on the worker.
        assertTrue(manager.moveToTrashAsync(photo.getAbsolutePath(), 1));
        waitForWorker();
        assertFalse(photo.exists());
        assertEquals(0, manager.getFilesCount(1));
        ArrayList<FileTrashManager.TrashItem> items = manager.getTrashItems();
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).category);
        // The trashed copy lives under the trash dir and keeps its category, 1.
        assertTrue(items.get(0).filePath.startsWith(manager.getTrashDir()));

        manager.restoreFromTrashAsync(items.get(0));
        waitForWorker();
        assertTrue(photo.exists());
        assertEquals(1, manager.getFilesCount(1));
        assertTrue(manager.getTrashItems().isEmpty());
    }

    /** A photo taken over a week ago and just moved to the trash outlives the purge and can be restored. */
    @Test
    public void oldPhotoJustTrashedOutlivesThePurge() throws Exception {
        // The file is 8 × 24 × 3600 × 1000 = 691,200,000 ms old. The item still survives the
        // worker's pass, so a file's own age does not trigger the purge.
        File photo = save(1, "old.jpg", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        manager.moveToTrashAsync(photo.getAbsolutePath(), 1);
        waitForWorker();
        ArrayList<FileTrashManager.TrashItem> items = manager.getTrashItems();
        assertEquals(1, items.size());
        manager.restoreFromTrashAsync(items.get(0));
        waitForWorker();
        assertTrue(photo.exists());
    }

    /** Trash older than seven days is purged. */
    @Test
    public void purgeDropsTrashOlderThanAWeek() throws Exception {
        File trash = new File(manager.getTrashDir());
        trash.mkdirs();
        File old = new File(trash, "old_1.jpg");
        assertTrue(old.createNewFile());
        // Trash time 8 days back, category 0, second argument null.
        manager.addTrashItemSync(new FileTrashManager.TrashItem(old.getAbsolutePath(), null,
                System.currentTimeMillis() - 8L * 24 * 3600 * 1000, 0));
        File fresh = new File(trash, "fresh_2.jpg");
        assertTrue(fresh.createNewFile());
        manager.addTrashItemSync(new FileTrashManager.TrashItem(fresh.getAbsolutePath(), null,
                System.currentTimeMillis(), 0));
        // Once the worker drains, only the old file is gone and one item remains.
        waitForWorker();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertEquals(1, manager.getTrashItems().size());
    }
}
