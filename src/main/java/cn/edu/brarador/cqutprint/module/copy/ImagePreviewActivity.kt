/*
 * Shows one image full screen. Glide loads the file or URL from the "path" extra into photoView,
 * scaled to fit, and the view gets the transition name VIEW_KEY so a shared-element transition can
 * target it.
 */
package cn.edu.brarador.cqutprint.module.copy

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import cn.edu.brarador.cqutprint.R

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_image_preview.*

class ImagePreviewActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        val path=intent.getStringExtra("path")
        //设置缩放
        Glide.with(this).load(path).fitCenter().into(photoView)
        ViewCompat.setTransitionName(photoView, VIEW_KEY)
    }
    companion object {
        const val VIEW_KEY = "photoview"
    }


}
