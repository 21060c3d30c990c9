package com.taobao.wswitch.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.EncodingUtils;

/**
 * FileUtil: the basic read and write way;
 * 文件读写辅助类
 */
public class CCFileUtil {

    /**
     * 文件目录存放地址
     */
    private static Map<String, String> pathMap = new ConcurrentHashMap<String, String>();

    /**
     * get the file fullPath;
     *
     * @param context  app context
     * @param logicTag  logicName
     * @param fileName filename
     */
    private static String getFilePath(final Context context, final String logicTag, final String fileName) {
        // The check and init here are unsynchronized. A concurrent init is harmless, because
        // foldInit is synchronized and writes the same path.
        String pathKey = getPathMapKey(logicTag);
        String realPath = pathMap.get(pathKey);
        if (StringUtils.isEmpty(realPath)) {
            foldInit(context, logicTag);
        }
        realPath = pathMap.get(pathKey);
        String filePath;
        // Null when no context or tag was given and the folder could never be set up.
        if (StringUtils.isEmpty(realPath)) {
            filePath = null;
        } else {
            filePath = realPath + "/" + fileName;
        }
        return filePath;
    }

    /**
     * fold init...
     *
     * @param context  app context
     * @param logicTag  logicName
     */
    private synchronized static void foldInit(final Context context, final String logicTag) {
        if (context == null || StringUtils.isEmpty(logicTag)) {
            return;
        }

        // The folder name carries both the logic tag and the environment mode, so each environment
        // keeps separate files.
        StringBuilder pathBuilder = new StringBuilder("wswitch3");

        pathBuilder.append("_").append(logicTag);
        pathBuilder.append("_").append(EntityHelper.getEnvModeStr());
        // Mode 0 is Context.MODE_PRIVATE, so the app-private directory is created if absent.
        File dirFile = context.getDir(pathBuilder.toString(), 0);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        pathMap.put(getPathMapKey(logicTag), dirFile.getAbsolutePath());
    }

    /**
     * sdk init for once
     *
     * @param context  app context
     * @param logicTag  logicName
     */
    public synchronized static void init(final Context context, final String logicTag) {
        if (context == null || StringUtils.isEmpty(logicTag)) {
            return;
        }
        foldInit(context, logicTag);
    }

    /**
     * dir exist or not
     *
     * @param context  app context
     * @param logicTag  logicName
     */
    private static boolean isDirExist(final Context context, final String logicTag) {
        // A null context or empty tag reports true. write has already rejected both before calling
        // this.
        boolean exists = true;
        if (context == null || StringUtils.isEmpty(logicTag)) {
            return true;
        }

        String pathKey = getPathMapKey(logicTag);
        String realPath = pathMap.get(pathKey);
        if (StringUtils.isEmpty(realPath)) {
            foldInit(context, logicTag);
            realPath = pathMap.get(pathKey);
            if (StringUtils.isEmpty(realPath)) {
                exists = false;
            }
        }

        return exists;
    }

    /**
     * read the file where the fold is name of entityName and  file name is name of keyName
     *
     * @param context  app context
     * @param entityName the file folder name
     * @param keyName    the file name
     * @return the file content
     */
    public static String read(final Context context, final String entityName, final String keyName) {
        String result = null;
        String fileName = null;
        FileInputStream fis = null;

        try {
            // get File Name
            fileName = getFilePath(context, entityName, keyName);

            // A null path means the folder could not be set up, and that is reported as no
            // content.
            if (StringUtils.isEmpty(fileName)) {
                LogUtil.Loge("ConfigContainer", "there is no available path for:" + fileName + ";read");
                return null;
            }

            // open File
            try {
                // A missing file is the normal first-run case, so it is logged as a warning and
                // gives null.
                fis = new FileInputStream(fileName);
            } catch (Exception e) {
                LogUtil.Logw("ConfigContainer", "file not exist,fileName:" + fileName);
                return null;
            }
            // read the content
            int len = fis.available();
            byte[] buffer = new byte[len];
            fis.read(buffer);
            // Content is always decoded as UTF-8, matching the encoding write uses.
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer", e.getMessage());
            result = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * write the file
     *
     * @param context  app context
     * @param entityName the file folder name
     * @param fileName   the fileName
     * @param content    the content of file
     * @return true: success; false: fail
     */
    public static synchronized boolean write(final Context context, final String entityName, final String fileName, final String content) {
        // An empty content is refused, so a file is never overwritten with nothing.
        if (context == null || StringUtils.isEmpty(entityName)
                || StringUtils.isEmpty(fileName) || StringUtils.isEmpty(content)) {
            return false;
        } else if (content.length() > 20480) {
            // 参数有效性检测
            return false;
        }

        // 如果目录不存在，则写文件失败
        if (!isDirExist(context, entityName)) {
            return false;
        }

        boolean isSucc = false;
        // open file
        FileOutputStream fos = null;
        String filePath = null;
        try {
            filePath = getFilePath(context, entityName, fileName);
            if (StringUtils.isEmpty(filePath)) {
                LogUtil.Logw("ConfigContainer", "there is no available path for :" + filePath + ";write");
                return false;
            }

            // open the file
            fos = new FileOutputStream(filePath);
            // write to the file
            byte[] buffer = content.getBytes("UTF-8");
            fos.write(buffer);
            fos.flush();
            // write success
            isSucc = true;
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer", e.getMessage());
            isSucc = false;
        } finally {
            if (fos != null) {
                try {
                    // A close failure still marks the write as failed, since the flushed data may
                    // not have reached the file.
                    fos.close();
                } catch (IOException e) {
                    LogUtil.Logw("ConfigContainer", "[write]close file error.filepath=" + filePath);
                    isSucc = false;
                }
            }
        }

        return isSucc;
    }


    /* 在目录key中加入环境标志，以区分不同环境 */
    private static String getPathMapKey(String logicTag) {
        // Must build the key the same way foldInit stores it. Otherwise lookups miss and the
        // folder is initialised again.
        StringBuilder sb = new StringBuilder(logicTag)
                .append("_")
                .append(EntityHelper.getEnvModeStr());
        return sb.toString();
    }
}
