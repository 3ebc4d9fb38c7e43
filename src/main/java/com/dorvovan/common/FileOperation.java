package com.dorvovan.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

// Interim file reads until the shared com.dorvovan.common lands.
public class FileOperation {
    public static int getFileSizes(File f) throws IOException {
        if (!f.exists()) throw new IOException("no file " + f);
        return (int) f.length();
    }
    public static byte[] readFileByByte(FileBean fb) {
        try {
            return Files.readAllBytes(new File(fb.getFilePath()).toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public static byte[] readFileByRandomAccess(FileBean fb, int index, int length) {
        return readFileByRandomAccess(fb, index, 1024, length);
    }
    public static byte[] readFileByRandomAccess(FileBean fb, int index, int block, int length) {
        try (RandomAccessFile f = new RandomAccessFile(fb.getFilePath(), "r")) {
            long off = (long) (index - 1) * block;
            byte[] b = new byte[(int) Math.max(0, Math.min(length, f.length() - off))];
            f.seek(off);
            f.readFully(b);
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
