/*
 * Maps document version UUIDs to PDF files under infotracker/itdoc in external storage, writes
 * downloaded bodies there and checks whether a file is present. Writing and the existence check
 * both compare canonical paths and refuse a file that would land outside the storage directory.
 * DocumentsSummary uses DocumentExists to decide what still needs downloading.
 */
package se.evberen.app.infotracker.service;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileSystemService {
    private static final String docStorageDir =
            "/infotracker/itdoc";

    /**
     * Builds the path only; the file may not exist and no containment check is made.
     */
    public static File getFileFromUuid(String uuid) {
        File currentFile = null;
        File sdcard = Environment.getExternalStorageDirectory();
        String filepath = docStorageDir + File.separator + uuid + ".pdf";
        currentFile = new File(sdcard.getAbsolutePath() + filepath);
        return currentFile;
    }

    /**
     * Returns true only after the whole body has been copied and flushed. Any exception is logged
     * and gives false.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String uuid) {
        boolean writtenToDisk = false;
        try {
            File file = null;
            File sdcard = Environment.getExternalStorageDirectory();
            File mediaStorage = new File(sdcard.getAbsolutePath() + docStorageDir );
            // Create the storage directory if it does not exist
            mediaStorage.mkdirs();
            file = new File(mediaStorage, uuid + ".pdf");
            if (!isInsideDirectory(mediaStorage, file)) {
                Log.d("Error", "writeResponseBodyToDisk: invalid document name");
                return false;
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                int BUFFER_SIZE = 4096;
                byte[] fileReader = new byte[BUFFER_SIZE];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                int read;
                // Copies in 4096-byte chunks until read returns -1, writing only the bytes
                // actually read.
                while ((read = inputStream.read(fileReader)) != -1) {
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                writtenToDisk = true;
            } catch (IOException e) {
                Log.d("Error", "writeResponseBodyToDisk1: " + e.getMessage());
            } finally {
                // Both streams are closed on every path, and a close failure is only logged
                // without changing the result.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Log.d("Error", "writeResponseBodyToDisk2: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d("Error", "writeResponseBodyToDisk2: " + e.getMessage());
        }
        return writtenToDisk;
    }

    public static boolean DocumentExists(String uuid) {
        File currentFile = null;
        File sdcard = Environment.getExternalStorageDirectory();
        String filepath = docStorageDir + File.separator + uuid + ".pdf";
        currentFile = new File(sdcard.getAbsolutePath() + filepath);
        File storageDir = new File(sdcard.getAbsolutePath() + docStorageDir);
        return isInsideDirectory(storageDir, currentFile) && currentFile.exists();
    }

    /**
     * Appending the separator stops the directory itself, or a sibling such as itdoc2, from
     * matching, so a UUID holding ../ that resolves outside is rejected. A canonical-path error
     * counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
