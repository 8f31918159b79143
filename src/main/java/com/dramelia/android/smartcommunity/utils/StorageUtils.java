/*
 * Holds the app's storage paths as static strings and offers helpers to create, write, read and
 * delete files under them. The paths are set only inside the private constructor, so getInstance
 * must run once before any static path field is read; until then they are null. From API 30
 * everything lives under the app's data directory, and on earlier versions under the external
 * storage root. Most helpers swallow I/O errors, either printing or ignoring them, and report
 * failure only through their return value.
 */
package com.dramelia.android.smartcommunity.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dramelia.android.smartcommunity.common.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * @description 媒体管理
 */
public class StorageUtils {

    private StorageUtils() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The *_DIR_PATH values and FIRMWARE_PATH end in '/', so names are appended directly:
            // CACHE_FILE_DIR_PATH + 5 gives .../Dramelia/file/5. ROOT_DIR_PATH has no trailing
            // slash and gets one added on each use.
            FIRMWARE_PATH = AppUtils.getContext().getDataDir()+"/Firmware/";
            SP_FIXMWARE_DOWNLOAD_PATH = AppUtils.getContext().getDataDir()+"/update.zip";
            ROOT_DIR_PATH = AppUtils.getContext().getDataDir()+"/Dramelia";
            DEVICE_ID_DIR = AppUtils.getContext().getDataDir()+"/DrameliaID";
        } else {
            FIRMWARE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Firmware/";
            SP_FIXMWARE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/update.zip";
            ROOT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Dramelia";
            DEVICE_ID_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DrameliaID";
        }
        CACHE_LOGIN_DATA_FILE_PATH = ROOT_DIR_PATH + "/login.file";
        CACHE_LOCK_LIST_FILE_PATH = ROOT_DIR_PATH + "/locklist.file";


        CACHE_FILE_DIR_PATH = ROOT_DIR_PATH + "/file/";
        CACHE_APK_DIR_PATH = ROOT_DIR_PATH + "/apk/";
        CACHE_FACE_DIR_PATH = ROOT_DIR_PATH + "/faces/";
        CACHE_CRASH_LOG = ROOT_DIR_PATH + "/crash_trace.log";

    }

    public static StorageUtils getInstance() {
        // Lazily creates the one instance, whose constructor is what fills in the static paths.
        return instance == null ? (instance = new StorageUtils()) : instance;
    }

    private static StorageUtils instance;

    public static String ROOT_DIR_PATH;

    public static String CACHE_LOGIN_DATA_FILE_PATH;

    public static String CACHE_LOCK_LIST_FILE_PATH;

    public static String CACHE_FILE_DIR_PATH;

    public static String CACHE_APK_DIR_PATH;

    public static String CACHE_FACE_DIR_PATH;

    public static String CACHE_CRASH_LOG;

    public static String FIRMWARE_PATH;

    public static String SP_FIXMWARE_DOWNLOAD_PATH;

    public static String DEVICE_ID_DIR;

    /**
     * 创建必要文件夹
     */
    public void createAllFileDir() {
        // mkdirs also creates ROOT_DIR_PATH and any other missing parents, so no separate root
        // check is needed.
        File file = new File(CACHE_FILE_DIR_PATH);
        if (!file.exists())
            file.mkdirs();

        file = new File(CACHE_APK_DIR_PATH);
        if (!file.exists())
            file.mkdirs();

        file = new File(CACHE_FACE_DIR_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(FIRMWARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 清空所有缓存
     */
    public void clearData() {
        //清除所有数据
        clearDataFile();
    }

    /**
     * 清除登录数据缓存文件
     */
    public void clearDataFile() {
        try {
            File file = new File(CACHE_LOGIN_DATA_FILE_PATH);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * 清除人脸缓存文件
     */
    public void clearFaceFiles() {
        try {
            // Deletes only plain files and empty subdirectories. If the directory is missing,
            // listFiles gives null and the resulting exception is silently caught.
            File file = new File(CACHE_FACE_DIR_PATH);
            File[] files = file.listFiles();
            for (File face : files) {
                face.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除所有广告缓存文件
     */
    public void clearAllADFiles() {
        deleteDir(CACHE_FILE_DIR_PATH);
    }

    /**
     * 删除文件
     */
    public boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File f = new File(filePath);
        if (f.isDirectory())
            return false;

        // Returns true when there is nothing to delete because the path is not an existing file.
        // Returns false for an empty path or a directory, and otherwise returns the result of
        // delete.
        return !f.isFile() || !f.exists() || f.delete();
    }

    /**
     * 删除文件夹
     */
    public boolean deleteDir(final String dirPath) {
        return deleteDir(new File(dirPath));
    }

    /**
     * 删除文件夹
     */
    public boolean deleteDir(File dir) {
        // success turns false if the directory doesn't exist or a file directly inside it fails to
        // delete; a subdirectory's own result is not counted. A null listing counts as success,
        // and the directory itself is removed only while success stays true.
        boolean success = true;
        if (dir.exists()) {
            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File fd : fs) {
                    if (fd.isDirectory())
                        deleteDir(fd.getPath());
                    else {
                        if (!fd.delete())
                            success = false;
                    }
                }
            } else
                success = true;
        } else
            success = false;

        if (success)
            dir.delete();
        return success;
    }

    /**
     * 根据广告id，获取文件根目录
     */
    public String getAdFileByAdId(String adId) {
        return ensureDirExist(CACHE_FILE_DIR_PATH + adId);
    }

    /**
     * 根据广告id，获取文件全路径
     */
    public String getAdFilePathByAdId(long adId, String url) {
        return ensureDirExist(CACHE_FILE_DIR_PATH + adId + "/" + url);
    }

    /**
     * 确保目录存在
     */
    public String ensureDirExist(String path) {
        if (TextUtils.isEmpty(path))
            return "";
        File f = new File(path);
        // A path ending in config.json is never created. Otherwise missing parents are made, and a
        // path without a trailing '/' also gets an empty file: getAdFilePathByAdId(5, "a.mp4")
        // creates .../file/5/ and an empty a.mp4, while a path ending in '/' gets only its parent
        // directories.
        if (!f.exists() && !path.endsWith("config.json")) {
            new File(f.getParent() + "/").mkdirs();
            //不是文件夹
            if (!path.endsWith("/")) {
                try {
                    Log.d("DIR:" + ", CREATE RESULT: ", f.createNewFile() + "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * 广告是否存在
     */
    public boolean isAdExists(long adId, String url) {
        // The path is built here, since getAdFilePathByAdId creates an empty file at it.
        File file = new File(CACHE_FILE_DIR_PATH + adId + "/" + url);
        return file.exists();
    }


    public void saveAllData(String str, String path) {
        BufferedOutputStream bw = null;
        File file = new File(ROOT_DIR_PATH);
        if (!file.exists()) {
            // mkdir creates only the last level, so the parent of ROOT_DIR_PATH must already
            // exist. The stream below overwrites any existing file at path.
            file.mkdir();
        }
        file = new File(ROOT_DIR_PATH);
        if (!file.exists()) try {
            file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            bw = new BufferedOutputStream(new FileOutputStream(path));

            IOUtil.writeStr(bw, str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(bw);
        }
    }

    public String getFileData(String path){
        File file =  new File(path);
        String s = new String();
        if (file.exists()){
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                // Reads the first 20 bytes; when IOUtil.checkBytesZero flags them, the file is
                // deleted and an empty string is returned. Otherwise the lines are joined with
                // their line breaks dropped. A missing file yields an empty string, and an
                // exception leaves whatever was read so far.
                byte [] bytes = IOUtil.readBytes(fileInputStream, 0, 20);
                if (IOUtil.checkBytesZero(bytes,20)) {
                    file.delete();
                    IOUtil.closeQuietly(fileInputStream);
                    return s;
                }
                IOUtil.closeQuietly(fileInputStream);
                BufferedReader br =new BufferedReader(new FileReader(file));
                String str;
                while((str=br.readLine())!=null){
                    s=s+str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }


    public String getCommunityLockListPath(long communityId) {
        // For communityId 42 this gives ROOT_DIR_PATH + "/locklist42.file", one file per community
        // beside the shared locklist.file.
        return ROOT_DIR_PATH + "/locklist"+communityId+".file";
    }
}
