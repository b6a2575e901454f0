/*
 * Plain serializable holder for one history row. Callers fill it through the setters and read it
 * back through the getters, and no value is checked or derived on the way. Every field starts at
 * its Java default, so an int that was never set reads 0 and a string reads null, and a row cannot
 * tell an unset value from one set to 0 or null.
 */
package unnamed;

import java.io.Serializable;

/**
 * One row of a history list: a sent or received file, or a failed session summary.
 */
public class TransferFile implements Serializable {
    /**
     * Fixed stream version id. Keeping it lets rows serialized before a compatible field change
     * still be read, while changing it makes every earlier stream fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Whatever id the caller assigns; nothing here generates or checks it.
     */
    private int id;
    private int iconId;
    /**
     * Kept as the raw int the caller passes; it stays 0 until set.
     */
    private int failedReason;
    private int fileCount;
    private String fileName;
    private String filePath;
    /**
     * Held apart from filePath: the two are set independently and nothing keeps them equal.
     */
    private String pathFile;
    /**
     * Size as text, stored exactly as given; no parsing or unit is applied here.
     */
    private String fileSize;
    private String type;
    private String transferInfo;
    /**
     * Date as a preformatted string; no format is enforced.
     */
    private String date;
    private String sessionId;
    private String targetDeviceName;
    private String transferDeviceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(int failedReason) {
        this.failedReason = failedReason;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(String transferInfo) {
        this.transferInfo = transferInfo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTargetDeviceName() {
        return targetDeviceName;
    }

    public void setTargetDeviceName(String targetDeviceName) {
        this.targetDeviceName = targetDeviceName;
    }

    public String getTransferDeviceName() {
        return transferDeviceName;
    }

    public void setTransferDeviceName(String transferDeviceName) {
        this.transferDeviceName = transferDeviceName;
    }
}
