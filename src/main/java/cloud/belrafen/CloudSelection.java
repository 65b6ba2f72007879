/*
 * Plain holder for a picked cloud item, carrying either a single file or a list of files. Nothing
 * here keeps the two fields in step.
 */
package cloud.belrafen;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

public class CloudSelection {
    public CloudDiskFile1 file;
    public List<CloudDiskFile1> files;

    public CloudDiskFile1 getFile() {
        return file;
    }

    public List<CloudDiskFile1> getFiles() {
        return files;
    }

    public void setFile(CloudDiskFile1 file) {
        this.file = file;
    }

    public void setFiles(List<CloudDiskFile1> files) {
        this.files = files;
    }
}
