/*
 * Wraps an OssInfo body together with a message and an integer result code.
 */
package cn.edu.brarador.cqutprint.api.domain

class CropOssBack(var body: OssInfo, var message: String, var result: Int)
