package com.dorvovan.common;

// Interim file descriptor until the shared com.dorvovan.common lands.
public class FileBean {
    private String filePath, fileName;
    private int fileLength;
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getFileLength() { return fileLength; }
    public void setFileLength(int fileLength) { this.fileLength = fileLength; }
}
