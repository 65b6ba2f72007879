package cloud.welreria;

import com.elnoren.study.account.AccountManager;

import app.base.util.StringUtils;
import app.core.config.UrlConfig;

/**
 * 云盘相关接口的Url
 */
public final class CloudUrls {


    /**
     * 获取预览文件的Url
     *
     * @param puid     用户id
     * @param objectid 资源id（objectid）
     * @param fn       文件名
     * @return
     */
    public static String getPreviewUrl(String puid, String objectid, String fn) {
        return String.format("http://files.example/preview/objectshowpreview.html?puid=%s&objectid=%s&fn=%s", puid, objectid, fn);
    }

    /**
     * 获取上传密钥的Url
     *
     * @param folderId 目录Id
     * @param fid      组织id(顶级部落id)
     * @return
     */
    public static String getUploadKeyFolderType3Url(String prefix, String folderId, int maxcount, String fid) {
        String baseParam = "type=3&maxlimitcount=%d";
        // A non-empty prefix replaces the configured base url. Paths are appended straight after
        // it, so it must end with "/".
        String uplokenUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            uplokenUrl = prefix;
        }
        // A folderId that TextUtil treats as empty drops the folderId parameter, and fid becomes
        // the only string argument.
        if (StringUtils.isEmpty(folderId)) {
            baseParam += "&fid=%s";
            // The base url is joined in before String.format runs, so a '%' in prefix or
            // UrlConfig.baseUrl would be read as a format specifier.
            uplokenUrl += "computerFiles/upload-key-new?" + baseParam;
            // Arguments must follow placeholder order: with maxcount 5 and fid "12" this yields
            // "type=3&maxlimitcount=5&fid=12". The folder branch below puts folderId first, so its
            // argument list differs.
            return String.format(uplokenUrl, maxcount, fid);
        } else {
            baseParam = "type=3&folderId=%s&maxlimitcount=%d&fid=%s";
            uplokenUrl += "computerFiles/upload-key-new?" + baseParam;
            return String.format(uplokenUrl, folderId, maxcount, fid);
        }
    }

    /**
     * 外链文件的Url地址
     *
     * @param encId 加密的文件id（objectid）
     * @return
     */
    public static String getExternalFileUrl(String encId) {
        return String.format(UrlConfig.baseUrl + "external/m/file/%s", encId);
    }

    /**
     * 获取音视频信息的Url地址
     *
     * @param puid     用户id
     * @param fleid    文件id
     * @param objectId 文件的objectId
     * @param _token   上传密钥
     * @return
     */
    public static String getMediaInfoUrl(String prefix, String puid, String fleid, String objectId, String _token) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        // Values are inserted as given with no encoding, and a null argument appears as the text
        // "null".
        return String.format(baseUrl + "api/media/info?puid=%s&fleid=%s&objectid=%s&_token=%s", puid, fleid, objectId, _token);
    }

    /**
     * 通过关键字在模糊搜索文件的Url
     *
     * @param puid           用户id
     * @param kw             搜索关键字
     * @param size           每页显示文件个数
     * @param page           页数
     * @param fldid          目录id
     * @param isshowcollects 是否显示收藏夹
     * @return
     */
    public static String getSearchByNameUrl(String puid, String kw, int size, int page, String fldid, int isshowcollects) {
        // kw is inserted as given, so it must already be safe to place in a query string.
        String url = UrlConfig.baseUrl + "api/searchByName?puid=%s&kw=%s&size=%d&page=%d&fldid=%s&showCollect=%s";
        // isshowcollects is an int matched by %s, so 1 renders as "showCollect=1".
        return String.format(url, puid, kw, size, page, fldid, isshowcollects);
    }

    /**
     * 通过关键字在模糊搜索文件的Url
     *
     * @param kw             搜索关键字
     * @param size           每页显示文件个数
     * @param page           页数
     * @param fldid          目录id
     * @param isshowcollects 是否显示收藏夹
     * @return
     */
    public static String getShareSearchByNameUrl(String puid, String kw, String shareid, int size, int page, String fldid, int isshowcollects) {
        String url = UrlConfig.baseUrl + "api/share/searchByName?puid=%s&kw=%s&shareid=%s&size=%d&page=%d&fldid=%s&showCollect=%s";
        return String.format(url, puid, kw, shareid, size, page, fldid, isshowcollects);
    }

    /**
     * 获取默认上传密钥的Url
     *
     * @return
     */
    public static String getDefaultUploadKeyUrl(String prefix) {
        // Passes no folder, a limit of 10 and, through getUploadKeyDefaultExtUrl, an empty
        // extNames, giving "...&extNames=" with no value.
        return getUploadKeyDefaultExtUrl(prefix, null, 10);
    }

    /**
     * 沙盘搜索的Url
     *
     * @param puid           用户id
     * @param kw             搜索关键字
     * @param size           每页显示文件个数
     * @param page           页数
     * @param fid            组织id
     * @return
     */
    public static String getSarepanSearchUrl(String puid, String kw, int size, int page, String fid) {
        String url = UrlConfig.baseUrl + "api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d&fid=%s&showCollect=1";
        return String.format(url, puid, kw, size, page, fid);
    }

    /**
     * 外链文件的Url地址
     *
     * @param encId 加密的文件id（objectid）
     * @return
     */
    public static String getExternalFileNameUrl(String encId, String name) {
        return String.format(UrlConfig.baseUrl + "external/m/file/%s?name=%s", encId, name);
    }

    /**
     * 获取分类文件的Url
     *
     * @param puid  用户id
     * @param type  文件类型
     * @param size  每页文件个数
     * @param page  页数
     * @return
     */
    public static String getSortedFilesUrl(String prefix, String puid, String type, int size, int page) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        return String.format(baseUrl+"api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d&version=2", puid, type, size, page);
    }

    /**
     * 获取沙盘文件的Url
     *
     * @param puid  用户id
     * @param type  文件类型
     * @param size  每页文件个数
     * @param page  页数
     * @return
     */
    public static String getSarepanSortedFilesUrl(String prefix, String puid, String type, int size, int page, String fid) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        return String.format(baseUrl+"api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d&fid=%s", puid, type, size, page, fid);
    }

    /**
     * 获取上传密钥的Url
     *
     * @param folderId 目录
     * @return
     */
    public static String getShareUploadKeyUrl(String prefix, String folderId, String mShareId, int maxcount) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        return String.format(baseUrl + "computerFiles/upload-key-new?type=4&folderId=%s&shareId=%s&maxlimitcount=%d", folderId, mShareId, maxcount);
    }

    /**
     * 获取上传密钥的Url
     *
     * @return
     */
    public static String getUploadKeyNoFolderUrl(int maxcount, String extNames) {
        return getUploadKeyExtUrl(null, maxcount, extNames);
    }

    /**
     * 获取上传密钥的Url
     *
     * @return
     */
    public static String getUploadKeyExtUrl(String prefix, int maxcount, String extNames) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        return String.format(baseUrl + "computerFiles/upload-key-new?type=1&maxlimitcount=%d&extNames=%s", maxcount, extNames);
    }

    /**
     * 获取默认上传密钥的Url
     *
     * @return
     */
    public static String getDefaultUploadKeyType3Url() {
        // Despite the name, this builds a type=1 url with no folder and maxlimitcount=10, not a
        // type=3 url.
        return getDefaultUploadKeyUrl(null);
    }

    /**
     * 获取上传密钥的Url
     *
     * @param folderId 目录
     * @return
     */
    public static String getUploadKeyByExtUrl(String folderId, int maxcount) {
        // A null prefix falls back to UrlConfig.baseUrl, and an empty extNames sets no extension
        // filter value.
        return getUploadKeyFolderUrl(null, folderId, maxcount, "");
    }

    /**
     * 获取上传密钥的Url
     *
     * @param folderId 目录
     * @return
     */
    public static String getUploadKeyDefaultExtUrl(String prefix, String folderId, int maxcount) {
        String baseUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            baseUrl = prefix;
        }
        // The base url is already resolved here. getUploadKeyFolderUrl applies the same prefix
        // check again, so the result is unchanged.
        return getUploadKeyFolderUrl(baseUrl, folderId, maxcount, "");
    }

    public static String getUploadKeyFolderUrl(String prefix, String folderId, int maxcount, String extNames) {

        String baseParams = "type=1&maxlimitcount=%d&extNames=%s";
        String uplokenUrl = UrlConfig.baseUrl;
        if (StringUtils.isNotEmpty(prefix)) {
            uplokenUrl = prefix;
        }
        // A folderId that TextUtil treats as empty leaves folderId out of the query, so only
        // maxcount and extNames are formatted.
        if (StringUtils.isEmpty(folderId)) {
            uplokenUrl += "computerFiles/upload-key-new?" + baseParams;
            return String.format(uplokenUrl, maxcount, extNames);
        } else {
            baseParams = "type=1&folderId=%s&maxlimitcount=%d&extNames=%s";
            uplokenUrl += "computerFiles/upload-key-new?" + baseParams;
            return String.format(uplokenUrl, folderId, maxcount, extNames);
        }
    }

	/**
	 * 获取状态信息的Url
	 *
	 * @param dateStr 日期参数
	 * @return
	 */
	public static String getStatusUrl(String dateStr) {
		// dateStr is concatenated rather than formatted, so a '%' in it is kept literally.
		return "http://status.example/status?&d=" + dateStr;
	}

	/**
	 * 根据资源id获取扩展信息的Url地址
	 *
	 * @param remoteIds 资源id(中间用逗号分割)
	 * @param token     上传密钥
	 * @return
	 */
	public static String getExtFilesInfoUrl(String remoteIds, String token) {
		// puid is read from the current account each time this is called, not passed in by the
		// caller.
		String puid = AccountManager.getInstance().getAccount().getPuid();
		return String.format(UrlConfig.baseUrl + "api/extfilesInfo?resids=%s&puid=%s&_token=%s", remoteIds, puid, token);
	}
}
