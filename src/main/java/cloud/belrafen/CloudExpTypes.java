package cloud.belrafen;

import android.support.v4.provider.DocumentFile;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;

import common.json.JsonUtils;

public class CloudExpTypes {

    /** The stored file that an upload reply carries in "data"; null when it has none. */
    public static CloudDiskFile1 parseUploadResult(DocumentFile file, String json, Account account) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            return data == null ? null : JsonUtils.fromJson(data.toString(), CloudDiskFile1.class);
        } catch (Exception e) {
            return null;
        }
    }
}
