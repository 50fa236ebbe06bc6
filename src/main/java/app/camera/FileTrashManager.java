/*
 * Manages the app's photo and video folders under the public Pictures directory, plus a
 * soft-delete trash folder beside them. Media files are picked by extension and sorted newest
 * first for the latest-item and by-position lookups. Deleting moves a file into the trash folder
 * with a millisecond suffix and records it in a JSON list kept in shared preferences. Restoring or
 * permanently deleting moves or removes the file and drops its entry. The Async methods queue work
 * on one single-thread executor, so queued moves, restores, purges and folder creation run one at
 * a time in submission order, and a short in-memory map hides just-removed paths from the loaded
 * list.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileTrashManager {

    /**
     * Created on the first getInstance call; every caller that goes through getInstance shares its
     * executor and recent-path map.
     */
    private static FileTrashManager instance;

    /**
     * One background thread runs queued tasks in submission order, so queued trash operations
     * never overlap and each one loads the list the previous one saved.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public boolean busy = false;
    private final ArrayList<Object> itemList = new ArrayList<>();
    /**
     * Maps a path to the time it was last removed from the trash list; isRecentlyHandled reads it
     * to hide that path for five minutes. It is a concurrent map because the worker thread writes
     * it, and markRecentlyHandled is public and may be called from other threads.
     */
    private final Map<String, Long> recentPaths = new ConcurrentHashMap<>();

    public static FileTrashManager getInstance() {
        if (instance == null) instance = new FileTrashManager();
        return instance;
    }

    /**
     * Folder names that the get*Dir methods join onto Pictures; they are public static and
     * non-final, so changing one redirects every later path lookup.
     */
    public static String telescopeDir = "TelescopeAcmeStudio";
    public static String thermalDir = "ThermalAcmeStudio";
    public static String gpsDir = "GpsAcmeStudio";
    public static String nightDir = "NightAcmeStudio";
    public static String trashDir = "TrashItems";


    private String getLatestPhotoUri(int category) {
        try {
            String folder = getFolderForCategory(category);
            if (folder == null) return null;
            java.io.File dir = new java.io.File(folder);
            if (!dir.exists()) return null;
            java.io.File[] files = dir.listFiles();
            if (files == null || files.length == 0) return null;
            java.util.Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            for (java.io.File f : files) {
                // Skips subfolders and any path containing the trash folder name, so a trashed
                // file is never reported as the latest item.
                if (f.isFile() && isMediaFile(f.getName()) && !f.getAbsolutePath().contains("TrashItems")) {
                    return "file:///" + f.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "getLatestPhotoUri error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Filters the category folder down to media files, sorts them newest first and returns the
     * absolute path at index, where index 0 is the newest. Example: files modified at 100, 300 and
     * 200 sort as 300, 200, 100, so index 1 is the file modified at 200. A negative or too-large
     * index, a missing folder or an error gives null.
     */
    private String findFilePath(int index, int category) {
        try {
            String folder = getFolderForCategory(category);
            if (folder == null) return null;
            java.io.File dir = new java.io.File(folder);
            if (!dir.exists()) return null;
            java.io.File[] files = dir.listFiles();
            if (files == null) return null;
            java.util.ArrayList<java.io.File> valid = new java.util.ArrayList<>();
            for (java.io.File f : files) {
                if (f.isFile() && isMediaFile(f.getName()) && !f.getAbsolutePath().contains("TrashItems")) {
                    valid.add(f);
                }
            }
            java.util.Collections.sort(valid, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            if (index >= 0 && index < valid.size()) {
                return valid.get(index).getAbsolutePath();
            }
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "getPathFromFileSystem error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Parses the stored JSON list and keeps only entries whose filePath is set, was not removed in
     * the last five minutes, and still exists on disk. A missing deletionDate defaults to now and
     * a missing category to 0. A parse error stops the loop, and the entries collected before it
     * are returned.
     */
    private ArrayList<TrashItem> loadTrashItems() {
        ArrayList<TrashItem> allItems = new ArrayList<>();
        try {
            SharedPreferences prefs = getTrashPrefs();
            String json = prefs.getString("trashList", "[]");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // An entry with no filePath key gets null here and is skipped on the next line.
                String filePath = jsonObject.optString("filePath", null);
                if (filePath == null) continue;
                // Hides paths removed in the last five minutes. Callers save this filtered list
                // back, so skipped entries are also dropped from storage at the next save.
                if (isRecentlyHandled(filePath)) continue;
                java.io.File file = new java.io.File(filePath);
                if (!file.exists()) continue;
                allItems.add(new TrashItem(
                        filePath,
                        jsonObject.optString("originalPath", null),
                        jsonObject.optLong("deletionDate", System.currentTimeMillis()),
                        jsonObject.optInt("category", 0)
                ));
            }
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "getTrashItems error: " + e.getMessage());
        }
        return allItems;
    }

    private SharedPreferences getTrashPrefs() {
        return Pasa_N_Ac.getContext().getSharedPreferences("TrashItems", Context.MODE_PRIVATE);
    }

    /**
     * The extension check ignores case: "IMG.JPG" and "clip.MOV" pass, while "clip.webm" and
     * "notes.txt" do not.
     */
    private boolean isMediaFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                lower.endsWith(".png") || lower.endsWith(".mp4") ||
                lower.endsWith(".3gp") || lower.endsWith(".mov");
    }

    /**
     * Deletes the trash file if it exists, then calls removeTrashItemSync, which marks the path as
     * recently handled and drops its entry. The entry is removed whether or not the file was still
     * there.
     */
    private void deletePermanently(TrashItem item) {
        try {
            java.io.File file = new java.io.File(item.filePath);
            if (file.exists()) file.delete();
            removeTrashItemSync(item.filePath);
            android.util.Log.d("FileManagerCreation", "Permanently deleted: " + item.filePath);
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "deleteFromTrash error: " + e.getMessage());
        }
    }

    /**
     * Each creates its folder, with any missing parents, when it does not exist; the Async
     * wrappers run them on the worker.
     */
    private void ensureGpsDir() { ensureDirectory(getGpsDir()); }
    private void ensureNightDir() { ensureDirectory(getNightDir()); }
    private void ensureTelescopeDir() { ensureDirectory(getTelescopeDir()); }
    private void ensureThermalDir() { ensureDirectory(getThermalDir()); }

    /**
     * Purge pass, run in this order: create the trash folder, delete the files of entries older
     * than seven days, keep entries whose file still exists, remove old unlisted files, then save
     * the kept entries. Example: an entry deleted eight days ago has its file deleted and its
     * entry dropped, while one deleted two days ago stays.
     */
    private void initTrashPaths() {
        try {
            java.io.File trashDirObj = new java.io.File(getTrashDir());
            if (!trashDirObj.exists()) trashDirObj.mkdirs();
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed in long arithmetic and compared
            // with each deletionDate below.
            long oneWeekAgo = System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000);
            ArrayList<TrashItem> items = loadTrashItems();
            ArrayList<TrashItem> validItems = new ArrayList<>();
            for (TrashItem item : items) {
                if (item.deletionDate < oneWeekAgo) {
                    java.io.File oldFile = new java.io.File(item.filePath);
                    if (oldFile.exists()) oldFile.delete();
                } else if (new java.io.File(item.filePath).exists()) {
                    validItems.add(item);
                }
            }
            // A second sweep by file age catches trash files that have no list entry. A listed file
            // keeps its photo's age after the rename, so only its deletionDate above expires it.
            java.util.Set<String> listedPaths = new java.util.HashSet<>();
            for (TrashItem item : validItems) listedPaths.add(item.filePath);
            if (trashDirObj.exists()) {
                java.io.File[] files = trashDirObj.listFiles();
                if (files != null) {
                    for (java.io.File f : files) {
                        if (f.isFile() && f.lastModified() < oneWeekAgo && !listedPaths.contains(f.getAbsolutePath())) f.delete();
                    }
                }
            }
            // Overwrites the stored list with the kept entries only, which also drops entries that
            // loadTrashItems hid as recently removed.
            saveTrashItems(validItems);
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "initTrashPaths error: " + e.getMessage());
        }
    }

    /**
     * Moves a file into the trash folder as name_<millis>.ext, then records an entry with the
     * original path, the current time and the category. rename is tried first; if it fails, the
     * file is copied and the original deleted. A missing source file or a failed copy returns
     * without adding an entry.
     */
    private void moveToTrash(String filePath, int category) {
        try {
            java.io.File original = new java.io.File(filePath);
            if (!original.exists()) {
                android.util.Log.e("FileManagerCreation", "moveToTrash: file not found: " + filePath);
                return;
            }
            java.io.File trashDirObj = new java.io.File(getTrashDir());
            if (!trashDirObj.exists()) trashDirObj.mkdirs();
            String name = original.getName();
            int dot = name.lastIndexOf('.');
            // Splits at the last dot, so "a.b.jpg" gives "a.b" and ".jpg". dot > 0 keeps a name
            // with no dot, or a name whose only dot is first such as ".nomedia", whole, with no
            // extension.
            String namePart = dot > 0 ? name.substring(0, dot) : name;
            String extPart = dot > 0 ? name.substring(dot) : "";
            java.io.File trashFile = new java.io.File(trashDirObj, namePart + "_" + System.currentTimeMillis() + extPart);
            // File.renameTo can fail, for example across mount points; the copy below covers that
            // case.
            boolean moved = original.renameTo(trashFile);
            if (!moved) {
                try {
                    // REPLACE_EXISTING overwrites any trash file with the same name. If the copy
                    // throws, the method returns with the original left in place and no entry
                    // recorded.
                    java.nio.file.Files.copy(original.toPath(), trashFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    moved = original.delete();
                } catch (Exception e) {
                    android.util.Log.e("FileManagerCreation", "moveToTrash copy failed: " + e.getMessage());
                    return;
                }
            }
            // moved is true only if the original is gone. If the copy succeeded but deleting the
            // original failed, the copy stays in the trash folder with no entry and is left to the
            // age-based sweep in initTrashPaths.
            if (moved) {
                TrashItem trashItem = new TrashItem(trashFile.getAbsolutePath(), filePath, System.currentTimeMillis(), category);
                addTrashItemSync(trashItem);
                android.util.Log.d("FileManagerCreation", "Moved to trash: " + filePath);
            }
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "moveToTrash error: " + e.getMessage());
        }
    }

    /**
     * Picks a target path, avoids overwriting an existing file by numbering, moves the trash file
     * back and drops its entry. The stored original path is used when it is non-empty and differs
     * from the trash path. Otherwise the name is rebuilt from the trash file name inside the
     * category's folder, falling back to the telescope folder for an unknown category.
     */
    private void restoreFromTrash(TrashItem item) {
        try {
            java.io.File trashFile = new java.io.File(item.filePath);
            if (!trashFile.exists()) {
                android.util.Log.e("FileManagerCreation", "restoreFromTrash: file not found");
                return;
            }
            String restorePath;
            if (item.originalPath != null && !item.originalPath.isEmpty() && !item.originalPath.equals(item.filePath)) {
                restorePath = item.originalPath;
            } else {
                String name = trashFile.getName();
                // Strip the "_<timestamp>" suffix added when the file was moved to the trash
                int underscore = name.lastIndexOf('_');
                // Only a numeric part after the last underscore is stripped. "photo_1699.jpg"
                // parses "1699" and becomes "photo.jpg", while "my_pic.jpg" fails parseLong and
                // keeps its name.
                if (underscore > 0) {
                    String afterUnderscore = name.substring(underscore + 1);
                    int dotIdx = afterUnderscore.lastIndexOf('.');
                    String timestampPart = dotIdx > 0 ? afterUnderscore.substring(0, dotIdx) : afterUnderscore;
                    try {
                        Long.parseLong(timestampPart);
                        int lastDot = name.lastIndexOf('.');
                        if (lastDot > 0) {
                            name = name.substring(0, underscore) + name.substring(lastDot);
                        } else {
                            name = name.substring(0, underscore);
                        }
                    } catch (NumberFormatException ignored) {}
                }
                String folder = getFolderForCategory(item.category);
                if (folder == null) folder = getTelescopeDir();
                restorePath = folder + java.io.File.separator + name;
            }
            java.io.File restoreFile = new java.io.File(restorePath);
            java.io.File parentDir = restoreFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) parentDir.mkdirs();
            // Appends _1, _2 and so on before the extension of the full path until a free name is
            // found: if photo.jpg exists, photo_1.jpg is tried next, then photo_2.jpg.
            if (restoreFile.exists()) {
                int dot = restorePath.lastIndexOf('.');
                String namePart = dot > 0 ? restorePath.substring(0, dot) : restorePath;
                String extPart = dot > 0 ? restorePath.substring(dot) : "";
                int i = 1;
                while (restoreFile.exists()) {
                    restoreFile = new java.io.File(namePart + "_" + i + extPart);
                    i++;
                }
            }
            // Uses the same rename-then-copy strategy as moveToTrash. The entry is removed only
            // once the trash file is gone; a failed copy returns and leaves both the file and its
            // entry in the trash.
            boolean restored = trashFile.renameTo(restoreFile);
            if (!restored) {
                try {
                    java.nio.file.Files.copy(trashFile.toPath(), restoreFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    restored = trashFile.delete();
                } catch (Exception e) {
                    android.util.Log.e("FileManagerCreation", "restoreFromTrash copy failed: " + e.getMessage());
                    return;
                }
            }
            if (restored) {
                removeTrashItemSync(item.filePath);
                android.util.Log.d("FileManagerCreation", "Restored to: " + restoreFile.getAbsolutePath());
            }
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "restoreFromTrash error: " + e.getMessage());
        }
    }

    /**
     * Serializes the whole list and replaces the stored one; a null originalPath is stored as an
     * empty string, which restoreFromTrash treats like null. apply updates the in-memory
     * preferences at once and writes to disk later, so a following loadTrashItems already sees the
     * change.
     */
    private void saveTrashItems(ArrayList<TrashItem> items) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (TrashItem item : items) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("filePath", item.filePath);
                jsonObject.put("originalPath", item.originalPath != null ? item.originalPath : "");
                jsonObject.put("deletionDate", item.deletionDate);
                jsonObject.put("category", item.category);
                jsonArray.put(jsonObject);
            }
            getTrashPrefs().edit().putString("trashList", jsonArray.toString()).apply();
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "saveTrashItems error: " + e.getMessage());
        }
    }

    // Paths handled within the last five minutes are hidden from the trash list
    private boolean isRecentlyHandled(String path) {
        if (path == null) return false;
        Long lastHandled = recentPaths.get(path);
        if (lastHandled == null) return false;
        // Entries expire lazily: once the entry is more than 300,000 ms old, the path is removed
        // here and shown again. Example: a path handled at time t is still hidden at t + 4 min,
        // and at t + 6 min it is removed from the map and shown.
        if (System.currentTimeMillis() - lastHandled > 5 * 60 * 1000) {
            recentPaths.remove(path);
            return false;
        }
        return true;
    }

    /**
     * One trash list entry. filePath is the file inside the trash folder, and originalPath is
     * where it came from, possibly null or empty. deletionDate is in epoch millis and drives the
     * seven-day purge. category is the folder index 0 to 3 used by getFolderForCategory.
     */
    public static class TrashItem implements Serializable {
        public String filePath;
        public String originalPath;
        public long deletionDate;
        public int category;
        public TrashItem(String filePath, String originalPath, long deletionDate, int category) {
            this.filePath = filePath;
            this.originalPath = originalPath;
            this.deletionDate = deletionDate;
            this.category = category;
        }
    }

    public void ensureGpsDirAsync() { worker.execute(this::ensureGpsDir); }
    public void ensureNightDirAsync() { worker.execute(this::ensureNightDir); }
    public void ensureTelescopeDirAsync() { worker.execute(this::ensureTelescopeDir); }
    public void ensureThermalDirAsync() { worker.execute(this::ensureThermalDir); }
    public void initTrashPathsAsync() { worker.execute(this::initTrashPaths); }
    /**
     * Runs the purge, then posts done on the main thread.
     */
    public void initTrashPathsAsync(Runnable done) {
        worker.execute(() -> {
            initTrashPaths();
            // A main-looper Handler is needed because this lambda runs on the worker thread. done
            // is posted even when the purge logged an error, since initTrashPaths catches its own
            // exceptions.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(done);
        });
    }

    /**
     * Counts exactly the files that findFilePath can index for the category, so valid positions
     * run from 0 to count − 1. An unknown category, a missing folder or an error gives 0.
     */
    public int getFilesCount(int category) {
        try {
            String folder = getFolderForCategory(category);
            if (folder == null) return 0;

            java.io.File dir = new java.io.File(folder);
            if (!dir.exists()) return 0;

            java.io.File[] files = dir.listFiles();
            if (files == null) return 0;

            int count = 0;
            for (java.io.File f : files) {
                if (f.isFile() && isMediaFile(f.getName()) && !f.getAbsolutePath().contains("TrashItems")) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "getFilesCount error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Marks the path first, so the load already hides it, then saves a list without any entry for
     * filePath. It runs on the calling thread, and deletePermanently and restoreFromTrash call it
     * from the worker.
     */
    public void removeTrashItemSync(String filePath) {
        try {
            markRecentlyHandled(filePath);
            ArrayList<TrashItem> items = loadTrashItems();
            items.removeIf(item -> filePath.equals(item.filePath));
            saveTrashItems(items);
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "removeTrashItemSync error: " + e.getMessage());
        }
    }

    /**
     * Stores the current time for the path; a null path is ignored.
     */
    public void markRecentlyHandled(String path) {
        if (path != null) {
            recentPaths.put(path, System.currentTimeMillis());
        }
    }

    public void ensureGpsDirIfMissing(java.io.File dir) { if (dir == null) ensureGpsDirAsync(); }
    public void ensureGpsDirIfMissing(String dirPath) { if (dirPath == null) ensureGpsDirAsync(); }
    public void ensureNightDirIfMissing(java.io.File dir) { if (dir == null) ensureNightDirAsync(); }
    public void ensureNightDirIfMissing(String dirPath) { if (dirPath == null) ensureNightDirAsync(); }
    public void ensureTelescopeDirIfMissing(java.io.File dir) { if (dir == null) ensureTelescopeDirAsync(); }
    public void ensureTelescopeDirIfMissing(String dirPath) { if (dirPath == null) ensureTelescopeDirAsync(); }
    public void ensureThermalDirIfMissing(java.io.File dir) { if (dir == null) ensureThermalDirAsync(); }
    public void ensureThermalDirIfMissing(String dirPath) { if (dirPath == null) ensureThermalDirAsync(); }
    public void onTrashRefreshed() {}

    /**
     * Each uses a fixed category index matching getFolderForCategory: night 3, telescope 0, GPS 1,
     * thermal 2.
     */
    public String getLatestNightUri(int category) { return getLatestPhotoUri(3); }
    public String getLatestTelescopeUri(int category) { return getLatestPhotoUri(0); }
    public String getLatestGpsUri(int category) { return getLatestPhotoUri(1); }
    public String getFileUri(int position, int category) {
        String path = findFilePath(position, category);
        return path != null ? "file:///" + path : null;
    }
    public String getFilePath(int position, int category) { return findFilePath(position, category); }
    public String getLatestThermalUri(int category) { return getLatestPhotoUri(2); }
    /**
     * Returns without saving if an entry with the same filePath already exists, so repeated calls
     * leave a single entry. It runs on the caller's thread, and moveToTrash calls it from the
     * worker.
     */
    public void addTrashItemSync(TrashItem item) {
        try {
            ArrayList<TrashItem> items = loadTrashItems();
            for (TrashItem existing : items) {
                if (existing.filePath != null && existing.filePath.equals(item.filePath)) return;
            }
            items.add(item);
            saveTrashItems(items);
        } catch (Exception e) {
            android.util.Log.e("FileManagerCreation", "addTrashItemSync error: " + e.getMessage());
        }
    }
    /**
     * The return value only reports whether the task was queued, not whether the move succeeded. A
     * null or empty path returns false without queuing.
     */
    public boolean moveToTrashAsync(String filePath, int category) {
        if (filePath == null || filePath.isEmpty()) return false;
        worker.execute(() -> moveToTrash(filePath, category));
        return true;
    }
    public void onTrashMoveDone(String filePath, int category) {}
    /**
     * Always returns true once the task is queued; the outcome of the deletion is only logged.
     */
    public boolean deletePermanentlyAsync(TrashItem item) {
        worker.execute(() -> deletePermanently(item));
        return true;
    }
    public boolean restoreFromTrashAsync(TrashItem item) {
        worker.execute(() -> restoreFromTrash(item));
        return true;
    }

    /**
     * Each rebuilds its path on every call from the public Pictures directory and the matching
     * static name, for example <Pictures>/TrashItems for the trash.
     */
    public String getNightDir() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + nightDir; }
    public String getTelescopeDir() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + telescopeDir; }
    public String getGpsDir() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + gpsDir; }
    public String getThermalDir() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + thermalDir; }
    public String getTrashDir() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + trashDir; }

    /**
     * Returns a fresh list on each call, already filtered for existing files and recent removals;
     * changing it does not change what is stored.
     */
    public ArrayList<TrashItem> getTrashItems() { return loadTrashItems(); }

    /**
     * mkdirs also creates any missing parent folders.
     */
    private void ensureDirectory(String dirPath) {
        java.io.File dir = new java.io.File(dirPath);
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Maps 0 to telescope, 1 to GPS, 2 to thermal and 3 to night; any other value gives null,
     * which callers treat as empty or replace with a fallback.
     */
    private String getFolderForCategory(int category) {
        if (category == 0) return getTelescopeDir();
        if (category == 1) return getGpsDir();
        if (category == 2) return getThermalDir();
        if (category == 3) return getNightDir();
        return null;
    }

}
