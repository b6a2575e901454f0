/*
 * Mutable state of one send, read and written by callers through plain accessors. The only logic
 * is the cursor over fileList: getFileAndMoveNext hands out one path at a time and
 * isAllFilesTransferred reports when the cursor has passed the end. The byte counters,
 * sentFileIndex and fileCount are only stored here; nothing in this class updates them.
 */
package unnamed;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * One sending session: the target device, the files to send and how far the send has come.
 * The current index points at the next file to hand out; it is -1 until a file list is set.
 */
public class TransferSession {
    public String sessionId;
    public DeviceItemParcelable deviceItem;
    public String senderName;
    public String fileType;
    /**
     * Raw list whose elements are cast to String when handed out, so each element must be a path
     * string.
     */
    public ArrayList fileList;
    public int currentIndex = -1;
    /**
     * Last file handed out; it is left unchanged when the cursor runs past the end.
     */
    public File currentFile;
    public int sentFileIndex;
    public long sentBytes;
    public long totalSize;
    public int fileCount;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public DeviceItemParcelable getDeviceItem() {
        return deviceItem;
    }

    public void setDevice(DeviceItemParcelable deviceItem) {
        this.deviceItem = deviceItem;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * The kind of send ("ImportRequest", "importTransfer<count>", "ShareContacts" or the shared
     * type); it travels to the receiver as the TransportDescription.
     */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public ArrayList getFilePathList() {
        return fileList;
    }

    public void setFileList(ArrayList fileList) {
        this.fileList = fileList;
    }

    public int getCurrentFileIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public int getSentFileIndex() {
        return sentFileIndex;
    }

    public void setSentFileIndex(int sentFileIndex) {
        this.sentFileIndex = sentFileIndex;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Returns the stored fileCount, which is set separately and is not derived from
     * fileList.size().
     */
    public int getFileNumber() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * True once every file of the list has been handed out.
     */
    public boolean isAllFilesTransferred() {
        // A null list counts as finished. With an empty list and the index still at -1, this is
        // false, because -1 >= 0 fails; after one getFileAndMoveNext it becomes true.
        return fileList == null || currentIndex >= fileList.size();
    }

    /**
     * Returns the file at the current index, makes it the current file and moves the index on.
     * The index moves on even when there is no file there, and then null is returned.
     */
    public File getFileAndMoveNext() {
        File file = null;
        // The lower bound matters: at index -1 no file is read, and the call only moves the index
        // to 0.
        if (fileList != null && currentIndex >= 0 && currentIndex < fileList.size()) {
            file = new File((String) fileList.get(currentIndex));
            currentFile = file;
        }
        // Runs unconditionally. For a list of two paths starting at 0: the calls return path 0,
        // then path 1, then null, leaving the index at 1, 2 and 3.
        currentIndex++;
        return file;
    }
}
