package com.branevia.ipbroadcastitc.utils;

import java.io.File;
import java.util.Arrays;

public class FileUtil {

    /**
     * Deletes the file if it exists.
     */
    public static void deleteFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Names (not paths) of the files in dir, sorted by name so every caller sees the same order.
     * A missing folder gives an empty array.
     */
    public static String[] getFileNames(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new String[0];
        }
        int count = 0;
        String[] names = new String[files.length];
        for (File file : files) {
            if (file.isFile()) {
                names[count++] = file.getName();
            }
        }
        names = Arrays.copyOf(names, count);
        Arrays.sort(names);
        return names;
    }
}
