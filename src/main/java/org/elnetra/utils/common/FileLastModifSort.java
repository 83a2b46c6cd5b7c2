/*
 * Comparator that orders files by last-modified time, oldest first, with equal times comparing as
 * 0.
 */
package org.elnetra.utils.common;

import java.io.File;
import java.util.Comparator;

/**
 * @Describe: 根据文件最后一次修改时间 升序
 */
class FileLastModifSort implements Comparator<File> {
    public int compare(File file1, File file2) {
        int result;
        // Compares explicitly rather than by subtraction, because the long difference would not
        // fit an int.
        if (file1.lastModified() > file2.lastModified()) {
            result = 1;
        } else if (file1.lastModified() == file2.lastModified()) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }
}
