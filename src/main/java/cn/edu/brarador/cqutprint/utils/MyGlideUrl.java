package cn.edu.brarador.cqutprint.utils;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class MyGlideUrl extends GlideUrl {

    private String md5 = "";

    public MyGlideUrl(String url, String key) {
        super(url);
        if (!TextUtils.isEmpty(key)) {
            md5=key;
        }

    }

    /**
     * When a key is given the cache key ignores the URL, so two URLs with the same key share one cached image.
     */
    @Override
    public String getCacheKey() {
        // 以图片的md5值作为缓存键，图片改变后md5随之改变，不会再命中旧缓存
        return TextUtils.isEmpty(md5) ? super.getCacheKey() : md5;

    }
}
