/*
 * Pairs an integer file id with an original address and a path.
 */
package cn.edu.brarador.cqutprint.api.domain

class OssInfo(var file_id: Int, var origin_ossaddress: String, var oss_path: String)
