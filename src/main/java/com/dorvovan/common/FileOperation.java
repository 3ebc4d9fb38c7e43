/*
 * Reads byte ranges of the file a FileBean points to, counted by a 1-based packet index and a
 * block size. The whole-file and 1024-byte forms both end in the four-argument read, which opens
 * and closes the file on each call and rethrows I/O failures as UncheckedIOException.
 */
package com.dorvovan.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * 按包读取下载文件。
 */
public class FileOperation {

    private static final int PACKAGE_SIZE = 1024;

    public static int getFileSizes(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return (int) file.length();
    }

    /** 整个文件 */
    public static byte[] readFileByByte(FileBean bean) {
        // Starts at packet 1, which is offset 0, so the read covers getFileLength bytes or up to
        // the end of the file, whichever comes first.
        return readFileByRandomAccess(bean, 1, bean.getFileLength());
    }

    /** 第 index 包（从 1 开始，每包 1024 字节）起的 length 字节 */
    public static byte[] readFileByRandomAccess(FileBean bean, int index, int length) {
        return readFileByRandomAccess(bean, index, PACKAGE_SIZE, length);
    }

    /** 从 (index-1)*blockSize 处读取，最多 length 字节，到文件尾为止 */
    public static byte[] readFileByRandomAccess(FileBean bean, int index, int blockSize, int length) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(bean.getFilePath(), "r");
            // Computed in long. Index 3 with 1024-byte blocks gives offset 2048. Index 0 gives a
            // negative offset, and seek then throws.
            long offset = (long) (index - 1) * blockSize;
            // The buffer is clamped to the bytes left. A 2500-byte file with offset 2048 and
            // length 1024 gives 452 bytes. An offset at or past the end gives an empty array.
            byte[] data = new byte[(int) Math.max(0, Math.min(length, raf.length() - offset))];
            raf.seek(offset);
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (raf != null) {
                try {
                    // A close failure is only printed, so data already read is still returned.
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
