/*
 * Pairs a selected tab index with a mutable list of local files.
 */
package cn.edu.brarador.cqutprint.viewmodels

import cn.edu.brarador.cqutprint.api.domain.LocalFile

data class TabFiles(
        var current_tab: Int,
        var files: ArrayList<LocalFile>
)
