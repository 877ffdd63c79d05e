// Stand-in for AndroidImagePicker (com.pizidea.imagepicker, never published): the members this app calls.
package com.pizidea.imagepicker.bean;

/** One picked image: the path of a local file holding it. */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
