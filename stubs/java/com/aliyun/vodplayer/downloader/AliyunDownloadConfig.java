// Stands in for the Aliyun VOD player SDK's AliyunDownloadConfig (not served by any registry).
package com.aliyun.vodplayer.downloader;

/**
 * Downloader settings: where files are saved, how many download at once and the path of the
 * decryption key image for encrypted videos.
 */
public class AliyunDownloadConfig {

    private String mSecretImagePath;
    private int mMaxNums;
    private String mDownloadDir;

    public void setSecretImagePath(String secretImagePath) {
        mSecretImagePath = secretImagePath;
    }

    public void setMaxNums(int maxNums) {
        mMaxNums = maxNums;
    }

    public String getDownloadDir() {
        return mDownloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        mDownloadDir = downloadDir;
    }
}
