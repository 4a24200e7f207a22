/*
 * Wraps a File under the app's files directory and reads or writes it whole as text. open and
 * listFiles resolve the folder through folder, which may create it. Read and write failures are
 * logged and turned into null or false, while a failed listing throws IOException.
 */
package unnamed;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A UTF-8 text file named dir/name in the app's private files folder.
 */
public class StoredFile {
    private static final Logger log = new Logger(StoredFile.class);

    private final File file;

    private StoredFile(File file) {
        this.file = file;
    }

    private static File folder(String dir, boolean create) {
        File folder = new File(SwApplication.getContext().getFilesDir(), dir);
        // A failed mkdirs is only logged and the File is still returned, so later reads find no
        // file and writes fail with IOException.
        if (create && !folder.isDirectory() && !folder.mkdirs()) {
            log.warn("cannot create ", folder);
        }
        return folder;
    }

    /** @param create make the folder when it is missing */
    public static StoredFile open(String dir, String name, boolean create) {
        return new StoredFile(new File(folder(dir, create), name));
    }

    public static ArrayList<StoredFile> listFiles(String dir, boolean create) throws IOException {
        File[] files = folder(dir, create).listFiles();
        // File.listFiles returns null when the folder is missing or cannot be read, for example
        // with create false and no folder yet.
        if (files == null) {
            throw new IOException("cannot list " + dir);
        }
        ArrayList<StoredFile> result = new ArrayList<StoredFile>(files.length);
        for (File f : files) {
            // Subfolders are skipped; only regular files become entries.
            if (f.isFile()) {
                result.add(new StoredFile(f));
            }
        }
        return result;
    }

    /** @return the text, or null when the file is missing or unreadable */
    public String readString() {
        if (!file.exists()) {
            return null;
        }
        try {
            return StringUtil.readText(new FileInputStream(file));
        } catch (IOException e) {
            log.warn("read ", file, " failed ", e);
            return null;
        }
    }

    /** @return true when the whole text was written */
    public boolean writeString(String text) {
        try {
            // FileOutputStream truncates an existing file, so a failed write can leave it empty or
            // partly written.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(StringUtil.toUtf8Bytes(text));
            } finally {
                // Closed in finally so the descriptor is freed even when write throws; a failing
                // close also lands in the catch and returns false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            log.warn("write ", file, " failed ", e);
            return false;
        }
    }

    public boolean delete() {
        // Returns File.delete's result, which is false when nothing was deleted, including when
        // the file did not exist.
        return file.delete();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
