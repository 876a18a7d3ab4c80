/*
 * Resolves and caches the app's working directory, creating it on first use. That directory is a
 * "heydo/" folder on external storage when it is mounted, and otherwise under the app's internal
 * files directory. The file also schedules a file tree for deletion when the JVM exits.
 */
package com.welnovik.heydo.tools;

import android.os.Environment;

import com.welnovik.heydo.application.HdApplication;

import java.io.File;

public class AppStorage {
    private AppStorage() {
    }

    public static final String HEYDO_DIR_NAME = ".heydo";
    /**
     * Set by the first getAppDir call and returned as is afterwards, so later changes in storage
     * state are not seen.
     */
    private static String cachedPath = null;

    /**
     * 整合为统一文件路径
     * @return 应用目录路径
     */
    public static String getAppDir(){
        if(cachedPath==null){
            String storePath = Environment.getExternalStorageDirectory().getPath();
            // External storage is used only when its state is "mounted"; otherwise the app's own
            // files directory is used.
            if (storePath != null && Environment.getExternalStorageState().equals("mounted")) {
            } else {
                storePath = HdApplication.getInstance().getFilesDir().getPath();
            }
            // Adds a slash only when one is missing: "/storage/emulated/0" becomes
            // "/storage/emulated/0/heydo/".
            cachedPath = storePath + (!storePath.endsWith("/")?"/":"") + "heydo/";
            File fileDir= new File(cachedPath);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
        }

        return cachedPath;
    }

    /**
     * 递归地将目录及其内容标记为退出时删除
     * @param fileOrDirectory
     */
    public static void deleteRecursively(File fileOrDirectory){
        if (fileOrDirectory.exists()){
            // Nothing is removed now. deleteOnExit deletes in reverse order of registration, so
            // registering a directory before its children lets the children go first, and the
            // directory is empty when its turn comes.
            fileOrDirectory.deleteOnExit();
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    if (child.isDirectory())
                        deleteRecursively(child);
                    else
                        child.deleteOnExit();
        }
    }

}
