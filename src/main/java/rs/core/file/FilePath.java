package rs.core.file;

import java.io.File;

/**
 * A path on the local disk: a file, or a folder that files are downloaded into.
 */
public class FilePath {
    public static final String separator = File.separator;

    private final String path;

    public FilePath(String path) {
        this.path = path;
    }

    public FilePath(String dirPath, String name) {
        // Joined with the platform separator, e.g. "dir" and "a.txt" give "dir/a.txt" on Android.
        this(dirPath + separator + name);
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        // A new File on each call, so exists() checks the disk each time.
        return new File(path);
    }

    public boolean exists() {
        return getFile().exists();
    }

    @Override
    public String toString() {
        return path;
    }
}
