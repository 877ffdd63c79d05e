// Stand-in for AndroidImagePicker (com.pizidea.imagepicker, never published): the members this app calls.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.List;

/**
 * Picks images through Android's own chooser (ACTION_GET_CONTENT, else ACTION_PICK), run from the
 * invisible ImagePickerHelperActivity; the listener gets local file paths of the images chosen,
 * at most the select limit of them for pickMulti and one for pickSingle. Nothing is reported when
 * the user cancels. The chooser offers no camera entry, whatever showCamera says.
 */
public class AndroidImagePicker {
    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private int selectLimit = 9;
    private OnImagePickCompleteListener listener;

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        pick(activity, 1, listener);
    }

    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        pick(activity, selectLimit, listener);
    }

    public void deleteOnImagePickCompleteListener() {
        listener = null;
    }

    private void pick(Activity activity, int limit, OnImagePickCompleteListener listener) {
        this.listener = listener;
        Intent intent = new Intent(activity, ImagePickerHelperActivity.class);
        intent.putExtra(ImagePickerHelperActivity.EXTRA_LIMIT, limit);
        activity.startActivity(intent);
    }

    void deliver(List<ImageItem> items) {
        if (listener != null) {
            listener.onImagePickComplete(items);
        }
    }
}
