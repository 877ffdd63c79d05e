package cn.edu.brarador.cqutprint.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.edu.brarador.cqutprint.base.Constants;

import java.io.File;

public class IntentUtils {

    /**
     * A camera intent that writes the photo to Constants.temp_img_path + fileName, where the
     * callers read it back in onActivityResult. The file is handed to the camera through the
     * app's FileProvider.
     */
    public static Intent getPickImgFromCameraIntent(String fileName, Context context) {
        File dir = new File(Constants.temp_img_path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
