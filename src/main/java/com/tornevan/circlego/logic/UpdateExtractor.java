package com.tornevan.circlego.logic;

import com.telleria.circlehome.utils.AppLog;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Writes an update archive to disk and unpacks it into a staging directory.
 */
public class UpdateExtractor {
  private static final String TAG = "com.tornevan.circlego.logic.f";

  public UpdateExtractor() {
  }

  private void writeBytes(byte[] bytes, String filePath) throws IOException {
    FileOutputStream fos = new FileOutputStream(filePath);
    fos.write(bytes);
    fos.close();
  }

  /**
   * zipFilename is only logged; the archive goes to zipFilepath.
   */
  public void extractToStagingDir(byte[] update, String stagingDir, String zipFilename, String zipFilepath) throws IOException {
    AppLog.logDebug(TAG, String.format(Locale.US, "extractUpdateToStagingDir stageDir=%s, zipFilename=%s, zipFilepath=%s", stagingDir, zipFilename, zipFilepath));
    this.writeBytes(update, zipFilepath);
    this.unzipToDir(stagingDir, zipFilepath);
  }

  public void unzipToDir(String stagingDir, String zipFilepath) throws IOException {
    ZipFile zipFile = new ZipFile(zipFilepath);
    String name = zipFile.getName();
    int size = zipFile.size();
    AppLog.logDebug(TAG, "extractUpdateToStagingDir name=" + name + ", size=" + size);
    Enumeration zipFileEntries = zipFile.entries();
    // Closes the ZipFile before throwing, so a null enumeration leaves no open handle.
    if (zipFileEntries == null) {
      AppLog.logDebug(TAG, "zipFileEntries null");
      zipFile.close();
      throw new IOException("zipFileEntries null");
    } else {
      while(zipFileEntries.hasMoreElements()) {
        ZipEntry ze = (ZipEntry)zipFileEntries.nextElement();
        File destinationDir = new File(stagingDir);
        File outFile = new File(destinationDir, ze.getName());
        String filename = outFile.getName();
        String outFilePath = outFile.getCanonicalPath();
        String destinationDirPath = destinationDir.getCanonicalPath();
        AppLog.logDebug(TAG, String.format("extractUpdateToStagingDir verify paths: outFile path: %s, destinationDirPath: %s", outFilePath, destinationDirPath));
        // An entry is skipped unless its canonical path begins with the staging dir's canonical
        // path followed by a separator, so ".." names cannot leave the directory.
        if (!outFilePath.startsWith(destinationDirPath + File.separator)) {
          AppLog.logWarning(TAG, "extractUpdateToStagingDir: Bad zip entry; paths don't match");
        } else {
          if (!filename.contains("/") && !filename.contains("\\")) {
            if (ze.isDirectory()) {
              AppLog.logDebug(TAG, "extractUpdateToStagingDir dir=" + filename);
              // mkdirs returns false when the directory already exists; the result is only logged.
              boolean dirCreated = outFile.mkdirs();
              AppLog.logDebug(TAG, "extractUpdateToStagingDir dirCreated=" + dirCreated);
            } else {
              AppLog.logDebug(TAG, "extractUpdateToStagingDir file=" + filename);

              boolean emptyFileDeleted;
              // try-with-resources closes both streams even if the copy throws.
              try (InputStream in = zipFile.getInputStream(ze); FileOutputStream out = new FileOutputStream(outFilePath)) {
                IOUtils.copyStream(in, out);
                AppLog.logDebug(TAG, "extractUpdateToStagingDir wrote ze " + ze.getName() + " to " + outFilePath);
                // An entry that copied zero bytes is deleted rather than left as an empty file.
                if (outFile.exists() && outFile.length() <= 0L) {
                  emptyFileDeleted = outFile.delete();
                  AppLog.logWarning(TAG, String.format(Locale.ENGLISH, "extractUpdateToStagingDir empty file %s deleted? %b", outFilePath, emptyFileDeleted));
                }
              }
            }
          } else {
            AppLog.logWarning(TAG, "extractUpdateToStagingDir zip entry w/slash: " + filename);
          }
        }
      }

      zipFile.close();
      AppLog.logDebug(TAG, "extractUpdateToStagingDir done writing files");
    }
  }
}
