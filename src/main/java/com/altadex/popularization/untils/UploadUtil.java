/*
 * Uploads a file to Qiniu under the given key and token and reports through handler. The default
 * UploadManager is used unless the popularization.server system property is set. In that case a
 * manager is built for that URL's host and port over plain HTTP.
 */
package com.altadex.popularization.untils;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.net.URI;

/**
 * 七牛文件上传（签名图片、语音回答）
 */
public class UploadUtil {

    public static void upload(File file, String key, String token, UpCompletionHandler handler) {
        String server = System.getProperty("popularization.server");
        UploadManager uploadManager;
        if (server == null) {
            uploadManager = new UploadManager();
        } else {
            // 上传到该服务器自身的 host:port（http），不查询区域、不上报日志
            Config.isRecord = false;
            // These are static library settings, so once turned off they stay off for every later
            // upload in the process, default manager included.
            Config.isUpload = false;
            URI uri = URI.create(server);
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{uri.getHost() + ":" + uri.getPort()}))
                    .useHttps(false)
                    .build();
            uploadManager = new UploadManager(config);
        }
        uploadManager.put(file, key, token, handler, null);
    }
}
