/*
 * Maps java.io File paths onto documents inside the SAF tree stored in SafSettings, so FileManager
 * can copy, delete and create folders through that tree. findDocumentFile turns a path into a
 * DocumentFile by walking its segments from the tree root, optionally creating what is missing.
 * copyFile, deleteFile and isDirectory each resolve their target this way before acting on it.
 */
package app.storage;

import androidx.documentfile.provider.DocumentFile;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

import l2.SafSettings;
import l2.StoragePaths;

public final class SafStorage {

    public static final SafStorage INSTANCE = new SafStorage();

    private SafStorage() {}

    // Walks the path below the SAF tree, creating missing folders or the final file as requested.
    private DocumentFile findDocumentFile(Context context, File targetFile, boolean isDirectory, boolean calledFromCopyToSaf) {
        // No stored tree URI means no granted tree, so every lookup fails with null.
        if (SafSettings.getTreeUri(context).length() == 0) {
            return null;
        }

        DocumentFile documentFile =
                DocumentFile.fromTreeUri(context, Uri.parse(SafSettings.getTreeUri(context)));

        if (documentFile == null) {
            return null;
        }

        String filePath = targetFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(filePath, "getAbsolutePath(...)");

        // Requires the absolute path to start with the storage root path; the remainder is
        // relative to the tree, so <root>/Pics/a.jpg becomes Pics/a.jpg once the leading separator
        // is dropped, and splits into Pics and a.jpg.
        filePath = filePath.substring(StoragePaths.INSTANCE.getRootPath(context).length());

        Intrinsics.checkNotNullExpressionValue(filePath, "substring(...)");

        if (StringsKt.startsWith(filePath, File.separator, false)) {
            filePath = filePath.substring(1);
        }


        List<String> uriPathSplit = StringsKt.split(filePath, new String[]{"/"}, false, 0);

        for (int i = 0; i < uriPathSplit.size(); i++) {
            DocumentFile file = documentFile != null ? documentFile.findFile(uriPathSplit.get(i)) : null;
            if (file == null) {
                // Missing intermediate folders are created only for callers that allow creation;
                // otherwise the lookup fails. A missing last segment is always created, as a
                // folder or as a file with MIME type "image".
                if (i < uriPathSplit.size() - 1) {
                    if (calledFromCopyToSaf) {
                        documentFile = documentFile != null ? documentFile.createDirectory(uriPathSplit.get(i)) : null;
                    } else {
                        return null;
                    }
                } else {
                    if (isDirectory) {
                        documentFile = documentFile != null ? documentFile.createDirectory(uriPathSplit.get(i)) : null;
                    } else {
                        documentFile = documentFile != null ? documentFile.createFile("image", uriPathSplit.get(i)) : null;
                    }
                }
            } else {
                documentFile = file;
            }

        }

        return documentFile;
    }


    public final boolean copyFile(Context context,
                                  File sourceFile,
                                  File targetFile,
                                  FileManager.ProgressListener progressListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceFile, "source");
        Intrinsics.checkNotNullParameter(targetFile, "target");

        try {
            // Resolving with creation enabled builds any missing folders and the file, so a
            // non-null dest always has a document to write to.
            DocumentFile dest = findDocumentFile(context, targetFile, false, true);
            if (dest == null) return false;

            ContentResolver cr = context.getContentResolver();
            OutputStream out = cr.openOutputStream(dest.getUri());
            if (out == null) return false;

            try (FileInputStream fis = new FileInputStream(sourceFile)) {
                byte[] buf = new byte[8192];
                int read;
                while ((read = fis.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    if (progressListener != null) {
                        String name = sourceFile.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        progressListener.onBytesCopied(name, read);
                    }
                }

                if (progressListener != null) {
                    progressListener.onFileDone();
                }

                out.flush();
                return true;
            } finally {
                // The output stream is closed even when a write or listener call throws; the outer
                // catch then logs both paths and returns false.
                out.close();
            }
        } catch (Exception e) {
            app.common.AppLogger.INSTANCE.log("Error when copying file from " + sourceFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
            e.printStackTrace();
            return false;
        }
    }

    public final boolean deleteFile(Context context,
                                  File targetFile,
                                  FileManager.ProgressListener progressListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(targetFile, "file");

        if (progressListener != null) {
            String targetFilePath = targetFile.toString();
            Intrinsics.checkNotNullExpressionValue(targetFilePath, "toString(...)");

            // The path is reported with zero bytes before resolving, so the listener hears about
            // the file even if the delete fails.
            progressListener.onBytesCopied(targetFilePath, 0);
        }

        // Creation is off for intermediate folders, so a missing parent makes the delete fail; a
        // missing final entry is still created by findDocumentFile before being deleted.
        DocumentFile dest = findDocumentFile(context, targetFile, targetFile.isDirectory(), false);

        return !(dest == null) && dest.delete();
    }

    public final boolean isDirectory(Context context, File targetFile) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(targetFile, "file");

        // A path visible through java.io needs no SAF lookup; otherwise resolving with creation
        // enabled makes every missing folder in the chain, so this check also creates the
        // directory.
        if (targetFile.exists()) {
            return targetFile.isDirectory();
        }

        DocumentFile dest = findDocumentFile(context, targetFile, true, true);

        return !(dest == null) && dest.isDirectory();
    }
}
