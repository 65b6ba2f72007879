package cloud.belrafen;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

public class CloudDiskUtils {

    /** A folder of the user's own disk: one without share info. */
    public static boolean isPersonal(CloudDiskFile1 folder) {
        return folder.getShareInfo() == null;
    }
}
