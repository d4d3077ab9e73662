// Stand-in for the skin library's file helper (ren.solid.library): a small replacement written for this app.
package ren.solid.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Folder for skin files in the app's own storage, created if missing.
     */
    public static String getSkinDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "skin");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies the asset fileName to destFullPath. On failure nothing is left at destFullPath.
     */
    public static void moveRawToDir(Context context, String fileName, String destFullPath) {
        File dest = new File(destFullPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                close(out);
                out = null;
                dest.delete();
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Last segment of path, e.g. "/a/b/skin_green_release.skin" gives "skin_green_release.skin".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
