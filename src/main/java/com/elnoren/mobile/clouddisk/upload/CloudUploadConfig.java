package com.elnoren.mobile.clouddisk.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload settings given by the caller: the endpoints (uploadConfigs: "uploadCrcUrl", "uploadUrl") and the
 * extra query params of the upload.
 */
public class CloudUploadConfig {
    private Map<String, Object> uploadConfigs = new HashMap<>();
    private Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getUploadConfigs() {
        return uploadConfigs;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
