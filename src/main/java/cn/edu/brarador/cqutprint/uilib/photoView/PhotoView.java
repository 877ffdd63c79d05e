package cn.edu.brarador.cqutprint.uilib.photoView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of the image preview: the PhotoView library's view under this app's name.
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
