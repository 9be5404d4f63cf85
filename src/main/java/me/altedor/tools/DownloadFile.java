/*
 * Queues a file with the Android DownloadManager into a subfolder of the public Downloads
 * directory. Before queuing, it replaces characters unfit for file names and shortens the name.
 * The manager is fetched once, from the context of whichever instance downloads first, and kept in
 * a static field shared by every instance.
 */
package me.altedor.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile {
    public static String TAG = "Main.MeteorD";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    private Context context;
    private String description;
    private String relativeDownloadPath;
    private static DownloadManager manager;

    public DownloadFile(Context context, String relativeDownloadPath) {
        this.context = context;
        this.relativeDownloadPath = relativeDownloadPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Queues the file into Downloads/relativeDownloadPath/refinedName, with the raw name as title.
     * Returns the download id, or -1 when nothing was queued; the failure is logged.
     */
    public long download(String name, String uri) {
        try {
            if (manager == null) {
                manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            String refinedName = refineNameFromUnAcceptables(name);
            String downloadPath = this.relativeDownloadPath + "/" + refinedName;

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadPath);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(name);
            request.setDescription(this.description != null ? this.description : "");

            // enqueue returns the id DownloadManager gives the queued download.
            return manager.enqueue(request);
        } catch (Exception e) {
            log("Not queued: " + e);
        }

        return -1;
    }

    /**
     * What is left after the replacements is percent-encoded. A null name throws again in the
     * fallback and is caught by download().
     */
    private static String refineNameFromUnAcceptables(String name) {
        try {
            name = partialNameRefine(name);
            name = Uri.encode(name);
        } catch (Exception e) {
            // Reached when partialNameRefine or the encoding throws. Here the same characters bar
            // "#" become "_", and the name is neither shortened nor encoded.
            String[] unAcceptables = new String[] {
                    "\\","/","|","&","?","*","-"," ",":",";"
            };

            for (String query : unAcceptables) {
                name = name.replace(query, "_");
            }
        }

        return name;
    }

    /**
     * Replaces each listed character with "_", then cuts names over 64 characters while keeping an
     * extension of up to 8 characters. For a 70-character name whose picked extension is "mp3",
     * the target is 61, so 61 characters plus ".mp3" give 65.
     */
    private static String partialNameRefine(String name) {
        String[] unAcceptables = new String[] {
                "\\","/","|","&","?","*","-"," ",":",";","#"
        };

        for (String query : unAcceptables) {
            name = name.replace(query, "_");
        }

        if (name.length() > 64) {
            String ext = Strings.pickExtensionOfUri(name);
            // An extension longer than 8 counts as none, and the name is cut to exactly 64.
            boolean hasExt = ext.length() <= 8;
            int targetLen = 64;

            if (hasExt) {
                targetLen = 64 - ext.length();
            }

            name = name.substring(0, targetLen) + (hasExt ? "." + ext : "");
        }

        return name;
    }

    private static String newFileIfExist(String path) {
        File f = new File(path);

        if (f.exists()) {
            int extIndex = path.lastIndexOf(".");
            String cutPath = extIndex > 0 ? path.substring(0, extIndex) : path;
            int startIndex = cutPath.lastIndexOf("_");
            long n = 0;

            if (startIndex+1 > 0) {
                try {
                    String strNum = cutPath.substring(startIndex+1).trim();

                    if (!strNum.isEmpty()) {
                        n = Long.valueOf(strNum);
                    }
                } catch (Exception e) {

                }
            }

            path = cutPath + "_" + (n + 1) + (extIndex > 0 ? path.substring(extIndex) : "");
        }

        return path;
    }
}
