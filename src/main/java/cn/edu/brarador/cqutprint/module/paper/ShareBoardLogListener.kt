/*
 * Share board listener that only logs the chosen platform and media under the "umeng" tag, with no
 * other action.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.util.Log

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

object ShareBoardLogListener : ShareBoardlistener {

    override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
        Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$share_media")

    }

}
