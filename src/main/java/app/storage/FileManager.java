/*
 * Moves, copies and deletes files, sending copies, deletions and folder creation either to
 * SafStorage or to plain java.io calls depending on whether the path lies under the configured SAF
 * root. moveFile is the public entry: it tries an in-place rename, and if that fails it copies
 * through copyFileWithSaf and then removes the source with deleteRecursive. Progress goes to the
 * optional ProgressListener as per-chunk byte counts plus one completion call per file. A static
 * stop flag is kept for callers to set and read.
 */
package app.storage;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import l2.SafSettings;

import app.util.DeviceUtils;

public final class FileManager {

    public static final FileManager INSTANCE = new FileManager();

    private static boolean stopRequested;

    private FileManager() {}



    /**
     * Callback for copy and delete progress; every call site here checks for a null listener
     * first, so passing null disables reporting.
     */
    public interface ProgressListener {
        void onBytesCopied(String name, long bytes);
        void onFileDone();
    }

     private final boolean copyFileStreams(File sourceFile, File targetFile, ProgressListener progressListener) {
        // The target is opened before the source, so a missing source still leaves a created,
        // empty target; both streams close in reverse order when the block exits.
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
             BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFile))) {
            byte[] data = new byte[4096];
            while (true) {
                int read = inputStream.read(data);
                if (read == -1) {
                    break;
                }
                outputStream.write(data, 0, read);
                if (progressListener != null) {
                    String name = sourceFile.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // Each chunk reports its own byte count, not a running total; a 10000-byte
                    // file gives calls with 4096, 4096 and 1808.
                    progressListener.onBytesCopied(name, read);
                }
            }
            if (progressListener != null) {
                progressListener.onFileDone();
            }
            outputStream.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    private final boolean copyFileWithSaf(Context context,
                                  File sourceFile,
                                  File targetFile,
                                  ProgressListener progressListener) {
        // The SAF route is taken only when the device supports SAF, it is enabled, and the
        // absolute path begins with the SAF root path, compared case-sensitively.
        boolean targetFilePathIsSafPath = DeviceUtils.isSafSupported(context) && SafSettings.isSafEnabled(context)
                && StringsKt.startsWith(targetFile.getAbsolutePath(), SafSettings.getSafRootPath(context), false);

        if (targetFilePathIsSafPath) {
            return SafStorage.INSTANCE.copyFile(context, sourceFile, targetFile, progressListener);
        }

        return copyFileStreams(sourceFile, targetFile, progressListener);
    }

    private final boolean deleteRecursive(Context context,
                                          File file,
                                          boolean reportProgress,
                                          ProgressListener progressListener) {
        boolean targetFilePathIsSafPath = DeviceUtils.isSafSupported(context) && SafSettings.isSafEnabled(context)
                && StringsKt.startsWith(file.getAbsolutePath(), SafSettings.getSafRootPath(context), false);

        if (targetFilePathIsSafPath) {
            // SAF deletion reports the path with zero bytes through onBytesCopied even when
            // reportProgress is false.
            boolean deleted = SafStorage.INSTANCE.deleteFile(context, file, progressListener);

            if (deleted) {
                if (reportProgress) {
                    if (progressListener != null) {
                        progressListener.onFileDone();
                    }
                }
                return true;
            }

            return false;
        }

         // Plain files must exist and be writable; directories must be readable so their children
         // can be listed.
         if (file.exists() && file.isFile() && file.canWrite()) {
             boolean deleted = file.delete();
             if (deleted) {
                 if (reportProgress) {
                     if (progressListener != null) {
                         progressListener.onFileDone();
                     }
                 }
                 return true;
             }
         } else if (file.exists() && file.isDirectory() && file.canRead()) {
             File[] contents = file.listFiles();
             if (contents != null) {
                 if (contents.length == 0) {
                     boolean deleted = file.delete();
                     if (deleted) {
                         if (reportProgress) {
                             if (progressListener != null) {
                                 progressListener.onFileDone();
                             }
                         }
                         return true;
                     }
                 }
                 // Children are deleted before the directory itself; results for subdirectories
                 // and single files are not checked, so a failure shows only when the final delete
                 // of this directory fails.
                 for (File subFile : contents) {
                     if (subFile.isDirectory()) {
                         deleteRecursive(context, subFile, reportProgress, progressListener);
                     } else {
                         subFile.delete();
                         if (reportProgress) {
                             if (progressListener != null) {
                                 progressListener.onFileDone();
                             }
                         }
                     }
                 }
             }

             // The directory is deleted here without onFileDone, so a folder holding two files
             // reports two completions, while an empty folder deleted above reports one.
             if (file.exists()) {
                 boolean deleted = file.delete();
                 if (deleted) {
                     return true;
                 }
             }
         }

         return false;

    }

    public final boolean moveFile(Context context,
                                  File sourceFile,
                                  File targetFile,
                                  ProgressListener progressListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
        Intrinsics.checkNotNullParameter(targetFile, "targetFile");

        // Rename succeeds only when the platform can move the entry directly; otherwise the copy
        // path below runs.
        boolean renamed = sourceFile.renameTo(targetFile);
        if (renamed) {
            if (progressListener != null) {
                String name = sourceFile.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // After the rename only the target exists, so its length is the moved size.
                progressListener.onBytesCopied(name, targetFile.length());
            }

            if (progressListener != null) {
                progressListener.onFileDone();
            }

            return true;
        }

        boolean copied = copyFileWithSaf(context, sourceFile, targetFile, progressListener);
        if (copied) {
            // The source is removed only after a successful copy, with reportProgress false so
            // plain deletes add no second completion for a file the copy already reported; the
            // delete result does not change the returned value.
            deleteRecursive(context, sourceFile, false, progressListener);
        }

        return copied;
    }

    public final boolean createDirectory(Context context,
                                         File targetFolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(targetFolder, "folder");

        boolean created = true;

        try {
            // An existing path counts as success only if it is already a directory; an existing
            // regular file yields false.
            if (targetFolder.exists()) {
                return targetFolder.isDirectory();
            }

            boolean targetFilePathIsSafPath = DeviceUtils.isSafSupported(context) && SafSettings.isSafEnabled(context)
                    && StringsKt.startsWith(targetFolder.getAbsolutePath(), SafSettings.getSafRootPath(context), false);

            if (targetFilePathIsSafPath) {
                // Under the SAF root the folder chain is created through the document tree instead
                // of mkdirs.
                return SafStorage.INSTANCE.isDirectory(context, targetFolder);
            }

            created = targetFolder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            created = false;
        }

        return created;

    }

    public final boolean isStopRequested() {
        return stopRequested;
    }

    public final void setStopRequested(boolean value) {
        stopRequested = value;
    }

}
