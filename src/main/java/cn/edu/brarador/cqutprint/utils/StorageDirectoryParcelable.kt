package cn.edu.brarador.cqutprint.utils

/**
 * 存储目录的路径和名称
 */
data class StorageDirectoryParcelable(val path: String, val name: String)
