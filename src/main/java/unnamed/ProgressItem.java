/*
 * Holds one file offered in a receive session. parse turns the item's XML descriptor into the
 * fixed name, type, size and source URL. The sender, the item's index and its status are filled in
 * later by setters. The mutable fields are volatile, so a value written on one thread is seen by
 * readers on other threads without locking.
 */
package unnamed;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * One item of a receive session, parsed from TransportItem's ItemDescriptor
 * (&lt;Item&gt;&lt;Name/&gt;&lt;Type/&gt;&lt;Length/&gt;&lt;Location&gt;&lt;SourceURL/&gt;&lt;TargetURL/&gt;&lt;/Location&gt;&lt;/Item&gt;),
 * with its sender, its index in the session and the state of its download.
 */
public class ProgressItem {
    public final String fileName;
    public final String mimeType;
    public final long fileSize;
    public final String sourceUrl;
    /**
     * Neither parse nor the constructor sets this, so it stays null until setSenderInfo is called.
     */
    public SenderInfo senderInfo;
    public volatile int currentIndex = 0;
    public volatile int status = 0;

    public ProgressItem(String fileName, String mimeType, long fileSize, String sourceUrl) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Returns null when the descriptor is not XML, or lacks a name or a source URL, or its length
     * is not a number.
     */
    public static ProgressItem parse(String itemDescriptor) {
        if (itemDescriptor == null) {
            return null;
        }
        try {
            Node item = UPnP.getXMLParser().parse(itemDescriptor);
            // Location is checked before any field is read, so an item with no Location ends here
            // even if it has a Name.
            Node location = item == null ? null : item.getNode("Location");
            if (location == null) {
                AppLogger.error("ProgressItem", "parse: no Location in the item");
                return null;
            }
            String name = item.getNodeValue("Name");
            String sourceUrl = location.getNodeValue("SourceURL");
            // Type is not checked here and is passed through as read.
            if (name.length() == 0 || sourceUrl.length() == 0) {
                AppLogger.error("ProgressItem", "parse: Name or SourceURL is empty");
                return null;
            }
            // The value is trimmed first so whitespace around the number is accepted, e.g. " 2048
            // " gives 2048. A missing or non-numeric Length throws NumberFormatException, which
            // the catch below handles.
            long length = Long.parseLong(item.getNodeValue("Length").trim());
            return new ProgressItem(name, item.getNodeValue("Type"), length, sourceUrl);
        } catch (ParserException | NumberFormatException e) {
            AppLogger.error("ProgressItem", "parse: invalid item descriptor");
            return null;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public void setSenderInfo(SenderInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

    public int getFileIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
