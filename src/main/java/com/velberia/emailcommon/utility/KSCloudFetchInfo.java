package com.velberia.emailcommon.utility;

/**
 * Plain holder of five public string fields, with no behavior.
 */
public class KSCloudFetchInfo {
    public String url;
    public String fuid;
    public String bucketName;
    public String zipPath;
    public String relativePath;
}
