package com.obdelia.module;

/**
 * Application update metadata.
 */
public class VersionInfo {

    /**
     * Not included in toString output.
     */
    public boolean forceUpdate;
    /**
     * Flag indicating whether the local version is ready.
     */
    public boolean localVersionReady;
    /**
     * Numeric version code of the available update.
     */
    public int updateVersion;
    /**
     * Description of the update.
     */
    public String updateDesc;
    /**
     * MD5 checksum of the download.
     */
    public String md5;
    /**
     * URL from which the APK can be downloaded.
     */
    public String downloadUrl;
    /**
     * Path of the APK file.
     */
    public String apkFilePath;

    @Override
    public String toString() {
        // Leaves out forceUpdate. A null field prints as "null".
        return String.format("localVersionReadyFlag:%s|updateVersion:%s|updateDesc:%s|MD5:%s|downloadUrl:%s|apkFilePath:%s",
                localVersionReady, updateVersion, updateDesc, md5, downloadUrl, apkFilePath);
    }
}
