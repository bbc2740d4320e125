package app.storage;

import I.a_2;

import L2.k_2;

import S2.e_2;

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
    private a_2 findDocumentFile(Context context, File targetFile, boolean isDirectory, boolean calledFromCopyToSaf) {
        // Without a stored tree URI there is no root to walk, so every caller gets null and
        // reports failure.
        if (SafSettings.getTreeUri(context).length() == 0) {
            return null;
        }

        a_2 documentFile =
                a_2.f(context, Uri.parse(SafSettings.getTreeUri(context)));

        if (documentFile == null) {
            return null;
        }

        String filePath = targetFile.getAbsolutePath();
        k_2.d(filePath, "getAbsolutePath(...)");

        // Requires targetFile to lie under the root path. For example, root "/storage/emulated/0"
        // (19 chars) and target "/storage/emulated/0/DCIM/a.jpg" leave "/DCIM/a.jpg".
        filePath = filePath.substring(StoragePaths.INSTANCE.getRootPath(context).length());

        k_2.d(filePath, "substring(...)");

        if (e_2.k(filePath, File.separator, false, 2, null)) {
            String substring = filePath.substring(1);
            k_2.d(substring, "substring(...)");
            filePath = substring;
        }


        List<String> uriPathSplit = e_2.I(filePath, new String[]{"/"}, false, 0, 6, null);

        // Each segment descends one level. A missing intermediate segment is handled only on the
        // copy path; otherwise the walk stops with null. The last segment picks a folder or file
        // branch by isDirectory.
        for (int i = 0; i < uriPathSplit.size(); i++) {
            a_2 file = documentFile != null ? documentFile.e(uriPathSplit.get(i)) : null;
            if (file == null) {
                if (i < uriPathSplit.size() - 1) {
                    if (calledFromCopyToSaf) {
                        documentFile = documentFile != null ? documentFile.a(uriPathSplit.get(i)) : null;
                    } else {
                        return null;
                    }
                } else {
                    if (isDirectory) {
                        documentFile = documentFile != null ? documentFile.a(uriPathSplit.get(i)) : null;
                    } else {
                        documentFile = documentFile != null ? documentFile.b("image", uriPathSplit.get(i)) : null;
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
        k_2.e(context, "context");
        k_2.e(sourceFile, "source");
        k_2.e(targetFile, "target");

        try {
            a_2 dest = findDocumentFile(context, targetFile, false, true);
            if (dest == null) return false;

            ContentResolver cr = context.getContentResolver();
            // out is opened before the try, so the finally closes it even if opening the source
            // throws.
            OutputStream out = cr.openOutputStream(dest.h());
            if (out == null) return false;

            try (FileInputStream fis = new FileInputStream(sourceFile)) {
                byte[] buf = new byte[8192];
                int read;
                while ((read = fis.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    if (progressListener != null) {
                        String name = sourceFile.getName();
                        k_2.d(name, "getName(...)");
                        // Called once per chunk of up to 8192 bytes, before onFileDone.
                        progressListener.onBytesCopied(name, read);
                    }
                }

                if (progressListener != null) {
                    progressListener.onFileDone();
                }

                out.flush();
                return true;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            k2.Logger.INSTANCE.log("Error when copying file from " + sourceFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
            e.printStackTrace();
            return false;
        }
    }

    public final boolean deleteFile(Context context,
                                  File targetFile,
                                  FileManager.ProgressListener progressListener) {
        k_2.e(context, "context");
        k_2.e(targetFile, "file");

        if (progressListener != null) {
            String targetFilePath = targetFile.toString();
            k_2.d(targetFilePath, "toString(...)");

            // Deletion reports the full path with 0 bytes, unlike copies, which report the name
            // and a chunk size.
            progressListener.onBytesCopied(targetFilePath, 0);
        }

        // calledFromCopyToSaf is false, so a missing intermediate folder yields null and the
        // delete reports false.
        a_2 dest = findDocumentFile(context, targetFile, targetFile.isDirectory(), false);

        return !(dest == null) && dest.c();
    }

    public final boolean isDirectory(Context context, File targetFile) {
        k_2.e(context, "context");
        k_2.e(targetFile, "file");

        // An existing local File is answered directly. Only otherwise is the SAF tree walked, with
        // both flags set.
        if (targetFile.exists()) {
            return targetFile.isDirectory();
        }

        a_2 dest = findDocumentFile(context, targetFile, true, true);

        return !(dest == null) && dest.d();
    }
}
