/*
 * Reads and writes whole UTF-8 text files by directory and name, printing IOExceptions instead of
 * throwing them.
 */
package com.rz.gms.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    /**
     * Makes dir when it is missing and replaces the file.
     */
    public static void writeFile(String dir, String name, String content) {
        try {
            new File(dir).mkdirs();
            // With no options, Files.write creates or truncates the file, so no old content
            // survives, even from a longer file.
            Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(String dir, String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives null, so callers must check the result before
            // using it.
            return null;
        }
    }
}
