package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.util.Log

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

/**
 * Share board callback that only logs which platform and media the user picked, and starts no
 * share itself.
 */
internal object CardStoreShareListener : ShareBoardlistener {
    override fun onclick(snsPlatform: SnsPlatform, shareMedia: SHARE_MEDIA) {
        Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$shareMedia")
    }
}
