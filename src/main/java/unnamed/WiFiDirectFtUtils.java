/*
 * Static helpers for a file-transfer feature. They check session and peer ids, resolve intents and
 * copy shared content into a hidden temp folder under a Downloads subfolder of external storage.
 * They also pick clash-free "(n)" file names, guess MIME types, clean up temp files and make a few
 * system and window queries. getSavedFileDir computes the base folder, and getTempFileDir adds
 * ".temp" to it and creates it on demand. copyAttachmentToTemp relies on generateSeqNo and
 * generateRenamedFile so that it never overwrites an existing copy. filePathList and bEnabled are
 * process-wide shared state, and clearFilePathList empties the list only after setEnabled(true).
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.hihonor.android.immersion.ImmersionStyle;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class WiFiDirectFtUtils {

    private static final String TAG = "WiFiDirectFtUtils";
    /**
     * Appended to the saved-file folder to form the temp folder; the leading dot makes it a hidden
     * name on Unix-style file systems.
     */
    private static final String TEMP = ".temp";

    /**
     * Milliseconds; deleteTempFiles multiplies it by three, so its cut-off is 10,800,000 ms.
     */
    private static final long ONE_HOUR_TIME = 3600000;

    /**
     * System property key that getSavedFileDir reads to choose between the two folder names.
     */
    private static final String OPTB_CONFIG = "msc.config.optb";

    /**
     * Starts false, so clearFilePathList does nothing until setEnabled(true) is called.
     */
    public static boolean bEnabled;

    /**
     * Raw, public and replaceable through setFilePathList; if it is set to null, clearFilePathList
     * skips it.
     */
    public static List filePathList = new ArrayList<>();

    /**
     * Keys are upper-case extensions, filled by the static block at the end of the class and read
     * by getMimeType only when the platform map has no entry.
     */
    public static HashMap<String, String> EXTRA_MIME_TYPES = new HashMap<>();

    /**
     * is Session Id Numeric
     *
     * @param sessionId session id
     * @return true, is sessionId Numeric
     */
    public static boolean isSessionIdNumeric(String sessionId) {
        // A null id counts as not numeric.
        if (sessionId == null) {
            AppLogger.e(TAG, "isSessionIdNumeric sessionId is null");
            return false;
        }
        // The "*" also allows zero digits, so an empty id matches. No length limit is applied, so
        // a digit string too long for an int still returns true here while parseSessionId returns
        // -1 for it.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(sessionId).matches();
    }

    /**
     * parse Session Id
     *
     * @param sessionId session id
     * @return session id, -1 if it is null or not a number
     */
    public static int parseSessionId(String sessionId) {
        if (sessionId != null) {
            try {
                // parseInt accepts a leading sign, so "+5" gives 5. An empty string or an
                // out-of-range value such as "3000000000" throws and ends at -1, the same value
                // that a literal "-1" yields.
                return Integer.parseInt(sessionId);
            } catch (NumberFormatException e) {
                AppLogger.e(TAG, "session id is illegal");
            }
        } else {
            AppLogger.e(TAG, "getSessionId sessionId is null");
        }
        return -1;
    }

    /**
     * is My Self Device
     *
     * @param udn peer device udn
     * @return true: is my self
     */
    public static boolean isMySelfDevice(String udn) {
        // The local id is read before the null checks, and it is read on every call.
        String deviceId = DeviceIdProvider.getDeviceId();

        // A null peer id is reported as this device, so callers that skip their own device also
        // skip unknown peers.
        if (udn == null) {
            AppLogger.e(TAG, "isMySelfDevice udn is null.");
            return true;
        } else if (deviceId != null) {
            // Any udn that contains the text "null" also counts as this device. Otherwise a
            // substring test is used: with deviceId "abc", the udn "uuid:abc-1" returns true.
            if (udn.contains("null")) {
                return true;
            } else {
                return udn.contains(deviceId);
            }
        } else {
            // With no local id, every non-null udn is treated as a different device.
            return false;
        }
    }

    /**
     * create Explicit From Implicit Intent
     *
     * @param context   context
     * @param implicitI implicit intent
     * @return Explicit implicitIntent
     */
    public static Intent createExplicitIntent(Context context, Intent implicitI) {
        if (context == null) {
            AppLogger.e(TAG, "createExplicitFromImplicitIntent context is null");
            return null;
        }

        // Flags 0 applies no extra filtering to the lookup.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitI, 0);

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            // Both zero matches and two or more matches end here, so only a single unambiguous
            // service is ever targeted.
            AppLogger.e(TAG, "createExplicitFromImplicitIntent resolveInfo is null.");
            return null;
        }

        ServiceInfo serviceInfo = resolveInfo.get(0).serviceInfo;
        String packageName = serviceInfo.packageName;
        String className = serviceInfo.name;
        // Built from the one resolved service, so the returned intent names that exact package and
        // class.
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitI = new Intent(implicitI);

        // Set the component to be explicit
        explicitI.setComponent(component);

        return explicitI;
    }

    /**
     * delete internal file
     *
     * @param fileName file name
     */
    public static void deleteInternalFile(String fileName) {
        // The full path is built only for the existence check; Context.deleteFile takes a bare
        // name and throws IllegalArgumentException if the name contains a path separator.
        Context context = AppContextHolder.getContext();
        String filePath = context.getFilesDir().getPath() + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            AppLogger.d(TAG, "WiFiDirectFtUtils: deleteTempFile: fileName is exist.");
            context.deleteFile(fileName);
        } else {
            AppLogger.w(TAG, "WiFiDirectFtUtils: deleteTempFile: fileName is not exist.");
        }
    }

    /**
     * copy Attachment To temp Dir
     *
     * @param context  context     app context
     * @param fileUri  shared file uri
     * @param fileName file name
     * @return new file path
     */
    public static String copyAttachmentToTemp(Context context, Uri fileUri, String fileName) {
        // Any null argument returns null before any file is touched.
        if (context == null || fileUri == null || fileName == null) {
            AppLogger.e(TAG, "shareAttachment context/uri/fileName is null");
            return null;
        }
        // getTempFileDir may return the parent save folder if creating ".temp" failed, so the copy
        // can land there.
        String filePath = getTempFileDir() + File.separator + fileName;
        InputStream inputStream = null;
        FileOutputStream outStream = null;

        try {
            File file = new File(filePath);
            // On a clash the sequence number comes from the files already in the folder. With
            // "a.txt", "a(1).txt" and "a(2).txt" present, generateSeqNo gives 3 and the copy
            // becomes "a(3).txt"; generateRenamedFile checks again and moves up if that name is
            // also taken.
            if (file.exists()) {
                String newFileName = generateRenamedFile(fileName, generateSeqNo(filePath));
                filePath = getTempFileDir() + File.separator + newFileName;
                file = new File(filePath);
            }

            // Opened only after the target name is settled, so a rename never affects the stream.
            inputStream = context.getContentResolver().openInputStream(fileUri);

            byte[] data = new byte[1024];
            // The canonical path resolves ".." and links. A fileName such as "../x" resolves
            // outside the temp folder and returns null before any output file is created.
            if (file.getCanonicalPath().startsWith(getTempFileDir())) {
                outStream = new FileOutputStream(file);
            } else {
                AppLogger.e(TAG, "not in temp folder");
                return null;
            }
            int len;
            // If the resolver returns null, the output file is still created empty and its path is
            // returned.
            if (inputStream != null) {
                while ((len = inputStream.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
            }
            // This may be the renamed path, so callers must use the returned value rather than the
            // name they passed in.
            return filePath;
        } catch (FileNotFoundException | SecurityException e) {
            AppLogger.e(TAG, "shareAttachment get exception");
        } catch (IOException e) {
            AppLogger.e(TAG, "shareAttachment failed");
        } catch (Exception e) {
            AppLogger.e(TAG, "shareAttachment error");
        } finally {
            // Both streams are closed whichever path was taken; close failures are only logged and
            // do not change the result.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    AppLogger.e(TAG, "shareAttachment get outStream exception");
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.e(TAG, "shareAttachment get inputStream exception");
                }
            }
        }
        // Reached only after one of the catches, so null signals a failed copy.
        return null;
    }

    /**
     * is a supported file type
     *
     * @return true: supported file type
     */
    public static boolean isSupportedFileType(Context context, Uri uri, String mimeType) {
        // A null mimeType is allowed; setDataAndType then matches on the URI alone.
        if (context == null || uri == null) {
            AppLogger.e(TAG, "isSupportedFileType context is null");
            return false;
        }

        AppLogger.d(TAG, "isSupportedFileType");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // MATCH_DEFAULT_ONLY counts only activities that declare the DEFAULT category, which are
        // the ones an ACTION_VIEW start could reach.
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Records a tracking event each time the list of installed handlers is queried.
        EventTracker.trackEvent(TAG, "读取应用软件列表", "isSupportedFileType");

        // One handler is enough for true.
        if (resolveInfoList.size() == 0) {
            AppLogger.w(TAG, "isSupportedFileType:NO application to handle MIME type:" + mimeType);
            return false;
        } else {
            return true;
        }
    }

    /**
     * get Shareable Path
     *
     * @param filePath source file path
     * @return Shareable path
     */
    public static String getShareablePath(String filePath) {
        // "" stands for "not shareable" and covers null input, private paths and errors alike.
        if (filePath == null) {
            return "";
        }
        File file = new File(filePath);
        try {
            // Both sides are canonicalised, so a path that reaches the app's data directory
            // through ".." or a link is still rejected.
            if (file.getCanonicalPath().startsWith(AppContextHolder.getContext()
                    .getDataDir().getCanonicalPath())) {
                AppLogger.e(TAG, "cannot share wfdft private file");
                return "";
            } else {
                // The canonical form is returned, not the caller's string, so relative parts and
                // links are already resolved.
                return file.getCanonicalPath();
            }
        } catch (IOException | SecurityException e) {
            AppLogger.e(TAG, "cannot get path");
        } catch (Exception e) {
            AppLogger.e(TAG, "get path failed");
        }
        return "";
    }

    /**
     * get Primary Device Type
     *
     * @param primaryDeviceType primary Device Type
     * @return device type
     */
    public static String getPrimaryDeviceType(String primaryDeviceType) {
        AppLogger.d(TAG, "getPrimaryDeviceType() deviceType = " + primaryDeviceType);

        // Only the part before the first "-" has to be all digits; the rest is not checked.
        Pattern pt = Pattern.compile("[0-9]*");
        // Null or blank input gets the fixed default.
        if (primaryDeviceType != null && !primaryDeviceType.trim().equals("")) {
            // "7-xyz" passes unchanged because only "7" is tested, while "abc-1" falls back to the
            // default. A leading "-" gives an empty first part, which "[0-9]*" accepts.
            if (pt.matcher(primaryDeviceType.split("-")[0]).matches()) {
                return primaryDeviceType;
            } else {
                return "10-0050F204-5";
            }
        }

        return "10-0050F204-5";
    }

    /**
     * get Share Source
     *
     * @param intent share intent
     * @return "ShareContacts" for shared contacts, else "NormalShare"
     */
    public static String getShareSource(Intent intent) {
        if (intent == null) {
            AppLogger.e(TAG, "getShareSource() intent is null.");
            return "NormalShare";
        }
        // Without extras there can be no stream URI, so the share is treated as normal.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            AppLogger.e(TAG, "getShareSource(): localBundle is null");
            return "NormalShare";
        }
        Uri uri = null;
        try {
            // Unparcelling can throw on malformed extras; failures leave uri null and the share
            // counts as normal.
            uri = extras.getParcelable("android.intent.extra.STREAM");
        } catch (BadParcelableException e) {
            AppLogger.e(TAG, "getShareSource bundle get data failed");
        } catch (Exception e) {
            AppLogger.e(TAG, "getShareSource exception");
        }
        if (uri == null) {
            return "NormalShare";
        }
        String uriString = uri.toString();
        // The contacts files authority is excluded first, so a file shared from contacts counts as
        // a normal share. Other contacts URIs, or URIs from the second listed phone-book
        // authority, count as contact shares.
        if (!uriString.startsWith("content://com.android.contacts.files")
                && (uriString.startsWith("content://com.android.contacts")
                || uriString.startsWith("content://com.nttdocomo.android.socialphonebook"))) {
            return "ShareContacts";
        }
        return "NormalShare";
    }

    /**
     * open the Wlan settings panel
     *
     * @param context context
     */
    public static void goToSettingWlan(Context context) {
        if (context == null) {
            AppLogger.e(TAG, "goToSettingWlan context is null");
            return;
        }
        try {
            Intent intent = new Intent();
            // Opens the Wi-Fi settings panel in the settings package; use_magic_ui is passed
            // through as an extra for that app.
            intent.setAction("android.settings.panel.action.WIFI");
            intent.setPackage("com.android.settings");
            intent.putExtra("use_magic_ui", true);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.e(TAG, "setWlan: ActivityNotFoundException");
        }
    }

    /**
     * get Contacts Package Name
     *
     * @return contacts package name
     */
    public static String getContactsPackageName() {
        // Falls back to the given package name when the system property is unset.
        return SystemPropertiesEx.get("ro.packagename.contacts", "com.hihonor.contacts");
    }

    /**
     * clear Cache Files
     *
     * @param context context
     */
    public static void clearCacheFiles(Context context) {
        if (context == null) {
            return;
        }
        // The cleanup runs on a named background thread, so this returns at once and each call
        // starts a new thread.
        Thread thread = new Thread(new CacheClearTask(context));
        thread.setName("clearCacheFileThread");
        thread.start();
    }

    /**
     * finish activity
     *
     * @param needFinishActivity activity
     */
    public static void finishActivity(Activity needFinishActivity) {
        if (needFinishActivity == null) {
            return;
        }
        try {

            // Exceptions from finish are logged and swallowed, so callers never see a failure
            // here.
            needFinishActivity.finish();
        } catch (BadParcelableException | SecurityException e) {
            AppLogger.e(TAG, "finish activity exception");
        } catch (Exception e) {
            AppLogger.e(TAG, "finish activity error");
        }

    }

    /**
     * The consent and the permissions a gate screen asked for are in place: the screen reports OK
     * to its caller and closes.
     *
     * @param activity the gate screen
     */
    public static void onPermissionsGranted(Activity activity) {
        AppLogger.i(TAG, "onPermissionsGranted");
        // activity must not be null, because setResult runs before finishActivity's null check.
        // The result is set before finishing so that the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        finishActivity(activity);
    }

    /**
     * show Dialog Safely
     *
     * @param showDialogActivity activity
     * @param requestId          dialog Id
     */
    public static void showDialogSafely(Activity showDialogActivity, int requestId) {
        // Skipping an activity that is finishing keeps the dialog from being attached to a closing
        // window.
        if (showDialogActivity == null || showDialogActivity.isFinishing()) {
            return;
        }
        showDialogActivity.showDialog(requestId);
    }

    /**
     * generate Renamed File
     *
     * @param oldFileName old file name
     * @param seqNo       sepNo
     * @return old file name
     */
    public static String generateRenamedFile(String oldFileName, int seqNo) {
        // Produces a name relative to the temp folder, not a full path.
        if (oldFileName == null) {
            AppLogger.e(TAG, "renameFile oldFileName is null");
            return null;
        }
        StringBuilder strName = new StringBuilder();
        // 添加文件名前路径信息
        int index = oldFileName.lastIndexOf(File.separator) + 1;
        // With no separator, lastIndexOf gives -1, so index is 0 and nothing is copied. For
        // "docs/report.pdf", "docs/" is copied.
        strName.append(oldFileName.substring(0, index));

        index = oldFileName.lastIndexOf(".");
        // For "docs/report.pdf" and seqNo 2 this yields "docs/report(2).pdf"; for "README" and 3
        // it yields "README(3)".
        if (index != -1) {
            // 先添加文件名
            strName.append(oldFileName.substring(strName.length(), index));
            // 添加序列号
            strName.append("(");
            strName.append(seqNo);
            strName.append(")");
            // 添加扩展名
            strName.append(oldFileName.substring(index));
        } else {
            // 文件名无扩展名，添加序列号
            strName.append(oldFileName.substring(strName.length()));
            strName.append("(");
            strName.append(seqNo);
            strName.append(")");
        }

        // The clash check looks inside the temp folder, so oldFileName is expected to be relative
        // to it.
        String fullFileName = getTempFileDir() + File.separator + strName.toString();
        File file = new File(fullFileName);
        if (file.exists()) { // 以避免rename后文件名冲突
            AppLogger.d(TAG, "renameFile: new file name exist, rename again");
            // Recurses with the next number until a free name is found: if "a(3).txt" exists it
            // tries "a(4).txt", and so on.
            strName = new StringBuilder(generateRenamedFile(oldFileName, seqNo + 1));
        }
        return strName.toString();
    }

    /**
     * get Filename From Path
     *
     * @param filepath source file path
     * @return file name
     */
    public static String getFileNameFromPath(String filepath) {
        String path = null;
        if (filepath != null) {
            // A plain name with no separator returns null, not the name itself. "a/b.txt" gives
            // "b.txt", and a trailing separator gives "".
            int index = filepath.lastIndexOf(File.separator);
            if (index != -1) {
                path = filepath.substring(index + 1);
            }
        }
        return path;
    }

    /**
     * Renames a file within its own directory and returns the new path, or "" as the comment below
     * explains.
     */
    public static String renameFile(String filePath, String newName) {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(filePath)) {
            AppLogger.w(TAG, "fixFileName file path or name is empty");
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            AppLogger.w(TAG, "fixFileName file not exist");
            return "";
        }
        // The new file stays in the source's directory, and surrounding spaces are trimmed from
        // newName.
        String newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + newName.trim();
        File newFile = new File(newFilePath);
        try {
            // newFilePath is returned only when the rename took place. "" is returned for empty
            // input, a missing source, a failed rename or a SecurityException.
            boolean renamed = file.renameTo(newFile);
            AppLogger.d(TAG, "file rename " + renamed);
            if (!renamed) {
                return "";
            }
        } catch (SecurityException e) {
            AppLogger.errorDetail(TAG, "file renameTo exception:", e.getMessage());
            return "";
        } catch (Exception e) {
            AppLogger.errorDetail(TAG, "file renameTo failed:", e.getMessage());
        }
        return newFilePath;
    }

    /**
     * generate Seq No
     *
     * @param fileName file name
     * @return Seq No
     */
    public static int generateSeqNo(String fileName) {
        // A null input returns 0, while other early exits return 1.
        if (fileName == null) {
            AppLogger.e(TAG, "generateSeqNo seqNo is null");
            return 0;
        }
        // A path without a separator gives a null name, so the result is 1.
        String name = getFileNameFromPath(fileName);
        if (name == null) {
            return 1;
        }

        // Without an extension the last character is dropped from the pattern: "README" becomes
        // "READM".
        int index = name.lastIndexOf(".");
        if (index == -1) {
            index = name.length() - 1;
        }
        String namePattern = name.substring(0, index);

        index = fileName.lastIndexOf(File.separator);
        String filePath = fileName.substring(0, index);

        File tempFileDir = new File(filePath);
        // Lists the folder through a PrefixFilenameFilter built from namePattern; list returns
        // null if the folder cannot be read.
        String[] list = tempFileDir.list(new PrefixFilenameFilter(namePattern));

        int maxSeqNo = 0;
        // With no listing, or exactly one entry, 1 is returned. An empty listing also ends at 1
        // through the loop.
        if (list == null || list.length == 1) {
            return 1;
        }
        for (String str : list) {
            if (str == null) {
                continue;
            }
            // Only the last "(" and ")" pair is used, and at least one character must sit between
            // them.
            int openBracketIndex = str.lastIndexOf("(");
            int closeBracketIndex = str.lastIndexOf(")");
            if (!str.equals(name) && openBracketIndex != -1
                    && closeBracketIndex != -1 && openBracketIndex + 1 < closeBracketIndex) {
                try {
                    // Non-numeric contents such as "a(x).txt" are logged and skipped. Negative
                    // values never exceed the starting 0.
                    int seqNo = Integer.parseInt(
                            str.substring(openBracketIndex + 1, closeBracketIndex));
                    if (seqNo >= maxSeqNo) {
                        maxSeqNo = seqNo;
                    }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    AppLogger.e(TAG, "generateSeqNo failed");
                }
            }
        }
        // Returns one more than the highest number found, not the lowest free number. The entries
        // "a.txt", "a(1).txt" and "a(4).txt" give 5.
        maxSeqNo++;
        return maxSeqNo;
    }

    /**
     * get Temp FileDir
     *
     * @return Temp FileDir
     */
    public static String getTempFileDir() {
        String saveDir = getSavedFileDir();
        String savePath = saveDir + File.separator + TEMP;
        File f = new File(savePath);

        // Creates the folder on first use; if creation fails, the save folder itself is returned,
        // so writes can land one level up.
        if (!f.exists()) {
            boolean isMkdirs = new File(savePath).mkdirs();
            if (isMkdirs) {
                return savePath;
            }
            AppLogger.e(TAG, "getTempFileSavedDir: create directory failed ");
            return saveDir;
        }
        return savePath;
    }

    /**
     * get Existing Temp Dir
     *
     * @return Existing Temp Dir
     */
    public static String getExistingTempDir() {
        // Unlike getTempFileDir this never creates the folder, so cleanup code can test for it
        // without side effects.
        String savePath = getSavedFileDir() + File.separator + TEMP;
        File f = new File(savePath);
        return f.exists() ? savePath : null;
    }

    /**
     * get Saved File Path
     *
     * @param file source file path
     * @return Saved FilePath file path
     */
    public static String getSavedFilePath(String file) {
        // 1024 is only the initial capacity; longer paths still grow the builder.
        StringBuilder path = new StringBuilder(1024);
        path.append(getSavedFileDir()).append(File.separator).append(file);
        return path.toString();
    }

    /**
     * get Saved File Dir
     *
     * @return Saved File Dir file path
     */
    public static String getSavedFileDir() {
        String pathString = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. When the primary volume is not
        // mounted, the first mounted volume in the list is used instead.
        boolean isSdcardMounted = "mounted".equals(Environment.getExternalStorageState());
        if (!isSdcardMounted) {
            Context context = AppContextHolder.getContext();
            Object objStorage = context.getSystemService(Context.STORAGE_SERVICE);
            if (objStorage instanceof StorageManager) {
                StorageManager storageManager = (StorageManager) objStorage;
                StorageVolume[] volumes = StorageManagerEx.getVolumeList(
                        storageManager);
                for (int i = 0; i < volumes.length; i++) {
                    String volumePath = StorageVolumeEx.getPath(volumes[i]);
                    if ("mounted".equals(StorageManagerEx.getVolumeState(storageManager, volumePath))) {
                        pathString = volumePath;
                        break;
                    }
                }
            }
        } else {
            pathString = Environment.getExternalStorageDirectory().getPath();
        }

        String middleDir = Environment.DIRECTORY_DOWNLOADS;
        String path;
        // The folder name depends on the property: "156" selects "WLAN Direct", and any other
        // value, including the default "0", selects "Wi-Fi Direct".
        if ("156".equals(SystemPropertiesEx.get(OPTB_CONFIG, "0"))) {
            path = pathString + File.separator + middleDir + "/WLAN Direct";
        } else {
            path = pathString + File.separator + middleDir + "/Wi-Fi Direct";
        }
        File files = new File(path);
        // If the subfolder cannot be created, the storage root is returned, and getTempFileDir
        // then builds ".temp" directly under that root.
        if (!files.exists()) {
            if (new File(path).mkdirs()) {
                AppLogger.d(TAG, "getFileSavedDir(): mkdirs success ");
                return path;
            }
            AppLogger.w(TAG, "getFileSavedDir(): mkdirs failed ");
            return pathString;
        } else {
            return path;
        }
    }

    /**
     * get Files Dir Path
     *
     * @return Files Dir Path
     */
    public static String getFilesDirPath() {
        // The app's private files directory, the same one deleteInternalFile checks.
        return AppContextHolder.getContext().getFilesDir().getPath();
    }

    /**
     * get file MimeType
     * <p>
     * mimeType是MIME（Multipurpose Internet Mail Extensions）多用途互联网邮件扩展类型
     *
     * @param filename file name
     * @return mimeType
     */
    public static String getMimeType(String filename) {
        String mimeType = null;
        if (filename == null) {
            AppLogger.e(TAG, "getMimeType fileName is null");
            return null;
        }
        // Only the text after the last dot is used; a name without a dot returns null.
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            String extension = filename.substring(index + 1).toLowerCase(Locale.ROOT);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            if (mimeTypeMap != null) {
                // The platform map is queried in lower case; for "clip.PDF" it is asked about
                // "pdf".
                mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                AppLogger.d(TAG, "mimeType = " + mimeType);
                if (mimeType == null) {
                    // The fallback table is keyed in upper case. For "clip.rmvb", if the platform
                    // map has no entry, "RMVB" is looked up and returns "video/rmvb".
                    extension = filename.substring(index + 1).toUpperCase(Locale.ROOT);
                    mimeType = EXTRA_MIME_TYPES.get(extension);
                }
            }
        }
        return mimeType;
    }

    /**
     * 删除临时文件
     *
     * @param deleteAll true:清除所有del file false:删除超过3小时的del file
     */
    public static void deleteTempFiles(boolean deleteAll) {
        // A missing temp folder ends here without creating one.
        String tempFilePath = getExistingTempDir();
        if (tempFilePath == null) {
            AppLogger.e(TAG, "deleteTempFile path is null. ");
            return;
        }
        File tempDir = new File(tempFilePath);
        if (tempDir.exists() && tempDir.isDirectory()) {
            // An empty folder returns silently; listFiles is called again below and checked for
            // null once more.
            if (tempDir.listFiles() == null || tempDir.listFiles().length <= 0) {
                return;
            }
            File[] files = tempDir.listFiles();
            if (files == null) {
                AppLogger.e(TAG, "deleteTempFile files is null");
                return;
            }

            // Only direct entries are visited. delete() fails on a non-empty subfolder, which is
            // only logged.
            for (int i = 0, len = files.length; i < len; i++) {
                if (files[i] == null) {
                    continue;
                }
                long modifyTime = files[i].lastModified();
                long currentTime = System.currentTimeMillis();
                // With deleteAll false, files modified less than three hours ago (10,800,000 ms)
                // are kept. A clock set backwards makes the difference negative, which also keeps
                // the file. Only direct children of the temp folder are visited.
                if (!deleteAll && currentTime - modifyTime < ONE_HOUR_TIME * 3) {
                    continue;
                }
                if (!files[i].delete()) {
                    AppLogger.e(TAG, "deleteTempFile: delete file failed ");
                } else {
                    AppLogger.d(TAG, "deleteTempFile: delete file success ");
                }
            }
        } else {
            AppLogger.e(TAG, "deleteTempFile temp file don't exist so delete cancel");
        }
    }

    /**
     * delete File
     *
     * @param tempFile need delete file
     */
    public static void deleteFile(File tempFile) {
        // Null, missing and undeletable files are each logged; the method never throws for them.
        if (tempFile == null) {
            AppLogger.e(TAG, "deleteTempFile file is null");
            return;
        }
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                AppLogger.w(TAG, "WiFiDirectFtUtils: deleteTempFile is fail.");
            } else {
                AppLogger.d(TAG, "WiFiDirectFtUtils: deleteTempFile is success.");
            }
        } else {
            AppLogger.d(TAG, "WiFiDirectFtUtils: deleteTempFile: fileName is not exist.");
        }
    }

    /**
     * getFilePathList
     *
     * @return List
     */
    public static List getFilePathList() {
        // Returns the shared list itself, so callers' changes show up for every other user.
        return filePathList;
    }

    /**
     * setFilePathList
     */
    public static void setFilePathList(List list) {
        // Replaces the shared reference; a later clearFilePathList empties the list passed in
        // here, in place.
        filePathList = list;
    }

    /**
     * clearFilePathList
     */
    public static void clearFilePathList() {
        // Clears only after setEnabled(true), and only when the list is not null.
        if (filePathList != null && bEnabled) {
            AppLogger.d(TAG, "clearFilePathList: sFilePathList");
            filePathList.clear();
        }
    }

    /**
     * set Enabled
     */
    public static void setEnabled(boolean enabled) {
        bEnabled = enabled;
    }

    /**
     * is Android Q or later
     *
     * @return result
     */
    public static boolean isAndroidQOrLater() {
        String release = Build.VERSION.RELEASE;
        AppLogger.d(TAG, "WiFiDirectFtUtils: build version = " + release);
        // The SDK_INT test alone already covers API 29 and above; the release strings "Q" and "10"
        // add matches by version name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || "Q".equals(release)
                || "10".equals(release)) {
            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || className == null) {
            AppLogger.e(TAG, "isFtcServiceRunning context or className is null");
            return false;
        }
        Object serviceObj = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(serviceObj instanceof ActivityManager)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) serviceObj;
        //getRunningServices is deprecated
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0, size = serviceList.size(); i < size; i++) {
            // Matches on class name only, so a same-named class in another package also counts.
            if (className.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * usable or not
     *
     * @param uri uri
     * @return isLegalUri
     */
    public static boolean isLegalUri(Uri uri) {
        String err = "";
        if (uri == null) {
            err = "isLegalUri uri is null";
        } else if (uri.toString().startsWith("content://com.hihonor.wfdft.internal.app.file.provider")
                || uri.toString().startsWith("file:///data/data/com.hihonor.android.wfdft")) {
            err = "cannot share wfdft private uri";
        } else {
            return true;
        }
        AppLogger.e(TAG, err);
        return false;
    }

    public static void setNavigationBarIconColor(Activity activity) {
        String err = "";
        if (activity == null) {
            err = "setNavigationBarIconColor activity is null";
        } else if (AppContextHolder.getContext() == null) {
            err = "setNavigationBarIconColor context is null";
        } else {
            // The style suggested for the navigation bar colour decides the status bar icons. A
            // result of 1 clears the light-status-bar flag so light icons are drawn, and any other
            // value sets it for dark icons.
            if (ImmersionStyle.getSuggestionForgroundColorStyle(activity.getWindow().getNavigationBarColor())
                    == 1) {
                activity.getWindow().getDecorView().setSystemUiVisibility
                        (activity.getWindow().getDecorView().getSystemUiVisibility()
                                & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility
                        (activity.getWindow().getDecorView().getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // Returning here skips the error log, which is reached only from the two null
            // branches.
            return;
        }
        AppLogger.e(TAG, err);
    }

    static {
        // Runs once at class initialisation, before any method can call getMimeType. The keys are
        // upper-case to match its toUpperCase lookup.
        EXTRA_MIME_TYPES.put("F4V", "video/f4v");
        EXTRA_MIME_TYPES.put("FLV", "video/flv");
        EXTRA_MIME_TYPES.put("RMVB", "video/rmvb");
    }
}
