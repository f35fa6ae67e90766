// Stand-in for the Renren SDK's UploadPhotoParam: upload a photo file with a description.
package com.renn.rennsdk.param;

import java.io.File;

public class UploadPhotoParam {

    private String mDescription;

    private File mFile;

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public String getDescription() {
        return mDescription;
    }

    public File getFile() {
        return mFile;
    }
}
