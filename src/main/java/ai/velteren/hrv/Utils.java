/*
 * Static file, time and geometry helpers that share no state. Bundled asset trees are copied into
 * app-private storage through the private slash, directory and stream helpers, and files are
 * exported to the shared Downloads area through MediaStore or a direct file path depending on the
 * API level. The rest deletes directory trees, converts numbers while keeping null, formats
 * time-zone offsets, and maps a camera orientation or a region of interest into screen terms.
 */
package ai.velteren.hrv;

import ai.velteren.hrv.camera.api.CameraOrientation;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * An empty path throws StringIndexOutOfBoundsException from charAt(0).
     */
    private static String ensureLeadingSlash(String path) {
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        return path;
    }

    /**
     * Appends "/" only when missing, so "cfg" and "cfg/" both become "cfg/"; an empty path throws
     * StringIndexOutOfBoundsException.
     */
    private static String ensureTrailingSlash(String path) {
        if (path.charAt(path.length() - 1) != '/') {
            path += "/";
        }
        return path;
    }

    /**
     * Deletes depth-first, because File.delete only removes an empty directory; a plain file lists
     * as null and is deleted directly. Symbolic-link entries are neither followed nor removed, so
     * a folder holding one stays and the call returns false; only the top-level delete decides the
     * result.
     */
    public static boolean deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if(files != null) {
            for(File f: files) {
                if(!Files.isSymbolicLink(f.toPath())) {
                    deleteFolder(f);
                }
            }
        }
        return folder.delete();
    }

    /**
     * Streams one asset into the destination file in 1024-byte chunks, creating or truncating it;
     * try-with-resources closes both streams even when a read or write fails.
     */
    private static void copyAssetToFile(Context context, String sourcePath, String destinationPath) throws IOException {
        try (InputStream inputStream = context.getAssets().open(sourcePath);
             OutputStream outputStream = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[1024];
            int length;
            while((length = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, length);
            }
        }
    }

    /**
     * Throws IOException when a non-directory already occupies the path or mkdirs could not
     * produce a directory, so callers can rely on the folder existing afterwards.
     */
    private static void ensureDirectory(File dirPath) throws IOException {
        if(dirPath.exists()) {
            if(!dirPath.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        }
        else {
            dirPath.mkdirs();
            if(!dirPath.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }

    /**
     * Mirrors the asset tree at sourcePath under the app files directory and returns that
     * destination path even when copying stopped early. For example, sourcePath "config" with
     * entry "a.json" and destinationRelPath "cfg" copies "config/a.json" to filesDir +
     * "/cfg/a.json". Any IOException ends the copy silently, so the returned path may hold only
     * part of the tree.
     */
    public static String copyFromAssetManager(Context context, String sourcePath, String destinationRelPath) {
        String destinationPath = context.getFilesDir() + ensureLeadingSlash(destinationRelPath);
        try {
            ensureDirectory(new File(destinationPath));
            AssetManager assetManager = context.getAssets();
            String assets[] = assetManager.list(sourcePath);
            if(null == assets) {
                return destinationPath;
            }
            for(String entry: assets) {
                String sourceAssetPath = ensureTrailingSlash(sourcePath) + entry;
                // AssetManager lists no children for a file, so an empty list is treated as a file
                // and a non-empty one as a folder; an empty asset folder also lists empty, its
                // open fails, and the IOException ends the copy.
                String[] assetList = assetManager.list(sourceAssetPath);
                if(null == assetList) {
                    return destinationPath;
                }
                else if(assetList.length == 0) {
                    String destinationFilePath = ensureTrailingSlash(destinationPath) + entry;
                    copyAssetToFile(context, sourceAssetPath, destinationFilePath);
                }
                else { //Is a folder, recursively copy
                    copyFromAssetManager(context, sourceAssetPath, ensureTrailingSlash(destinationRelPath) + entry);
                }
            }
        } catch (IOException e) {}

        return destinationPath;
    }

    /**
     * Copies until read returns 0 or -1 and leaves both streams open for the caller to close.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean copyToDownloads(ContentResolver contentResolver, String source, String destinationSubfolder) {
        // The source is opened first, so a missing or unreadable one leaves no download entry.
        try (InputStream inputStream = Files.newInputStream(Paths.get(source))) {
            // The result keeps the source file name, and the destination is relative to the shared
            // Downloads folder, for example "log.csv" with subfolder "hrv" goes to
            // "Download/hrv/log.csv".
            Path sourcePath = Paths.get(source);
            String sourceFilename = sourcePath.getFileName().toString();
            OutputStream outputStream;
            String destinationPath = Environment.DIRECTORY_DOWNLOADS + File.separator + destinationSubfolder;
            // From API 30 the file goes through a MediaStore Downloads insert with a relative
            // path; below that it is written into the public directory, which is created first
            // when absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFilename);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, destinationPath);
                Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = contentResolver.openOutputStream(uri);
            } else {
                Path directory = Paths.get(Environment.getExternalStoragePublicDirectory(destinationPath).toString());
                if (!Files.exists(directory)) {
                    Files.createDirectories(directory);
                }
                outputStream = Files.newOutputStream(new File(directory.toString(), sourceFilename).toPath());
            }
            // The output is closed in finally and the input by try-with-resources, so both close
            // whether or not the copy succeeds; any IOException or OutOfMemoryError becomes false.
            try {
                copyStream(inputStream, outputStream);
            }
            finally {
                outputStream.close();
            }
            return true;
        }
        catch (IOException | OutOfMemoryError exception) { return false; }
    }

    /**
     * Copies only the top-level files of the folder, skipping subdirectories; a missing path or a
     * non-directory lists as null and counts as success. Each file is attempted even after a
     * failure, and the result is true only if every copy succeeded.
     */
    public static boolean copyFolderToDownloads(ContentResolver contentResolver, String source, String destinationSubfolder) {
        File folder = new File(source);
        File[] listOfFiles = folder.listFiles();
        if (null == listOfFiles) { return true; }
        boolean status = true;
        for (File file : listOfFiles) {
            if (file.isDirectory()) {
                continue; //Skip subdirectories
            } else {
                status &= copyToDownloads(contentResolver, file.getPath(), destinationSubfolder);
            }
        }
        return status;
    }

    public static Double integerToDouble(Integer intValue) {
        if (intValue == null) {
            return null;
        }
        else {
            return Double.valueOf(intValue);
        }
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2; a long result outside int
     * range wraps in the cast.
     */
    public static Integer doubleToInteger(Double doubleValue) {
        if (doubleValue == null) {
            return null;
        }
        else {
            return (int) Math.round(doubleValue);
        }
    }

    public static String getDSTOffset() {
        // Uses the default zone's DST amount whether or not DST is in effect now. For example,
        // 3600000 ms gives "01:00", 1800000 ms gives "00:30" and 0 gives "00:00".
        float dstHours = TimeZone.getDefault().getDSTSavings() / (float)3600000;
        int hours = (int) dstHours;
        int minutes = Math.round(Math.abs(dstHours - hours) * 60);
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    public static String getZoneOffset() {
        // Offset id of the default zone at this instant: "Z" for UTC, otherwise a form such as
        // "+02:00" or "-05:30".
        return ZonedDateTime.now().getOffset().getId();
    }

    /**
     * Maps LEFT_RIGHT to -1, BOTTOM_TOP to 90 and RIGHT_LEFT to 180; every other constant falls to
     * 0, and a null orientation throws NullPointerException from the switch.
     */
    public static int resolveOrientation(CameraOrientation orientation) {
        switch (orientation) {
            case LEFT_RIGHT: return -1;
            case BOTTOM_TOP: return 90;
            case RIGHT_LEFT: return 180;
            default : return 0;
        }
    }

    /**
     * Reads rect as left, top, right, bottom, so it needs at least four entries; a null rect or
     * one with zero or negative width or height gives null.
     */
    public static RectF resolveRoi(int rect[], int screen_width, int screen_height, DeviceOrientation deviceOrientation) {
        if(null == rect) {
            return null;
        }
        RectF roi = new RectF(rect[0], rect[1], rect[2], rect[3]);
        if(roi.isEmpty()) {
            return null;
        }
        RectF returnRoi = new RectF(roi);
        Matrix matrix = new Matrix();
        float left, top;
        // For landscape, a 90-degree turn about the centre swaps width and height, and offsetTo
        // then moves the box. For LANDSCAPE_LEFT with rect 10,20,110,70 and screen_height 800,
        // left = 800 - 20 - 50 = 730 and top = 10, giving 730,10,780,110. For LANDSCAPE_RIGHT with
        // screen_width 600 the same rect becomes 20,490,70,590.
        switch (deviceOrientation) {
            case LANDSCAPE_LEFT:
                matrix.setRotate(90, returnRoi.centerX(), returnRoi.centerY());
                matrix.mapRect(returnRoi);
                left = screen_height - roi.top - roi.height();
                top = roi.left;
                break;
            case LANDSCAPE_RIGHT:
                matrix.setRotate(90, returnRoi.centerX(), returnRoi.centerY());
                matrix.mapRect(returnRoi);
                left = roi.top;
                top = screen_width - roi.left - roi.width();
                break;
            // Mirrors the box on both axes and keeps its size; other orientations return an
            // unchanged copy.
            case PORTRAIT_UPSIDE_DOWN:
                left = screen_width - roi.width() - roi.left;
                top = screen_height - roi.height() - roi.top;
                break;
            default:
                left = roi.left;
                top = roi.top;
                break;
        }
        returnRoi.offsetTo(left, top);
        return returnRoi;
    }
}
