/*
 * Provides two file-system helpers: one creates a folder tree and reports whether it created it,
 * and the other scans the system's root drives for a named store that holds a given CSV file.
 * Errors are logged through SLF4J instead of being thrown.
 */
package com.hu.fresvue.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class.getName());

    /**
     * 新建文件夹
     *
     * @param folderPath 文件夹路径
     * @return 是否新建成功（已存在或失败时返回 false）
     */
    public static boolean createFolder(String folderPath) {
        try {
            Path path = Paths.get(folderPath);
            // Files.exists is true for any existing entry, plain files included, so an existing
            // path of either kind returns false and is left untouched.
            if (Files.exists(path)) {
                return false;
            }
            // Also creates any missing parent folders; for example, a/b/c is made in full when
            // only a exists.
            Files.createDirectories(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.toString(), e);
            return false;
        }
    }

    /**
     * 指定硬盘下，是否包含某 csv 文件
     *
     * @param disk     硬盘名称
     * @param fileName 文件名（不含 .csv 后缀）
     * @return 返回硬盘路径，否则返回空字符串
     */
    public static String getStoreName(String disk, String fileName) {
        try {
            File[] roots = File.listRoots();
            logger.info("roots == {}", roots);
            for (File root : roots) {
                try {
                    // Each root has its own try, so a root whose store cannot be read is logged
                    // and skipped without ending the scan. The first root, in listRoots order,
                    // whose store name equals disk and which holds fileName.csv is returned.
                    FileStore fileStore = Files.getFileStore(Paths.get(root.getPath()));
                    if (disk.equals(fileStore.name())) {
                        String name = root.getPath();
                        File file = new File(name + "/" + fileName + ".csv");
                        if (file.exists()) {
                            return root.getPath();
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getLocalizedMessage());
                }
            }
            return "";
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return "";
        }
    }

    public static void main(String[] args) {
    }
}
