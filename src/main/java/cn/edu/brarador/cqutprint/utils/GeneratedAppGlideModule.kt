/*
 * Returning false stops Glide from also loading modules declared in the manifest.
 */
package cn.edu.brarador.cqutprint.utils

import com.bumptech.glide.module.AppGlideModule

class GeneratedAppGlideModule : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}
