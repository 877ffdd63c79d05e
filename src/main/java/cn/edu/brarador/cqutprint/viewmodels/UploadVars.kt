/*
 * Mutable holder for an upload's bucket, object key and local path.
 */
package cn.edu.brarador.cqutprint.viewmodels

class UploadVars {
    var bucketName:String?=null
    var objkey:String?=null
    var localPath:String?=null
}
