package files;

import java.io.File;

/**
 * A helper class for working with files.
 */
public final class FileHelper extends FileBase {
    
    /**
     * Delegates to {@link FileBase#hashFile(File)}.
     *
     * @param file - File to be hashed.
     * @return hash as a string.
     */
    public static String hashFile(File file) {
        // The result is exactly what FileBase.hashFile returns.
        return FileBase.hashFile(file);
    }
}
