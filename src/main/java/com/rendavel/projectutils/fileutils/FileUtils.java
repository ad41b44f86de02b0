/*
 * Deletes a file or a whole folder tree depth-first and reports whether every part was removed.
 */
package com.rendavel.projectutils.fileutils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除文件或文件夹(连同其中的所有内容)
     *
     * @return 全部删除成功(或者本来就不存在)返回true
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete() fails on a non-empty folder; &=
                    // keeps going after a failure.
                    success &= deleteDir(child);
                }
            }
        }
        // dir.delete() sits on the left so it is tried even when a child failed.
        return dir.delete() && success;
    }
}
