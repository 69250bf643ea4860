/*
 * Keeps a two-stage file log. printFile appends UTF-8 text to a buffer file, and flushAsyncNative
 * copies the whole buffer onto the end of the log file and then empties the buffer. nativeInit
 * must run first, because until it sets ptr both methods return without doing anything.
 */
package com.rz.gms.logan.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The log buffer, in plain Java in place of a native buffer library. Text is appended to a buffer
 * file and moved into the log file once the buffer holds bufferSize bytes, or on a flush.
 */
public class FileLog {
    protected long ptr;//打开的缓存句柄，0 表示未打开
    private File bufferFile;
    private File logFile;
    private int bufferSize;

    protected void nativeInit(String bufferPath, int bufferSize, String logPath, boolean compress) {
        bufferFile = new File(bufferPath);
        bufferFile.getParentFile().mkdirs();
        logFile = new File(logPath);
        this.bufferSize = bufferSize;
        // Any nonzero ptr marks the log as open; no handle is held, and the files are reopened on
        // every call.
        ptr = 1;
    }

    protected void printFile(String text) {
        if (ptr == 0) {
            return;
        }
        try {
            Files.write(bufferFile.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // Size is counted in bytes on disk: with bufferSize 16384, a buffer at 16380 bytes
            // plus a 10-byte line reaches 16390, and all 16390 bytes move to the log.
            if (bufferFile.length() >= bufferSize) {
                flushAsyncNative();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves all the buffer holds into the log file before it returns.
     */
    protected void flushAsyncNative() {
        if (ptr == 0 || bufferFile.length() == 0) {
            return;
        }
        try {
            Files.write(logFile.toPath(), Files.readAllBytes(bufferFile.toPath()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // The buffer is emptied only after the append has succeeded, so a failed append leaves
            // the text in the buffer for the next flush.
            Files.write(bufferFile.toPath(), new byte[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
