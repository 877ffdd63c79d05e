// Stand-in for PhotoView 2.x (com.github.chrisbanes, not served): the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Told of a tap on the view outside the shown picture. */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
