/*
 * Holds one immutable string field, fileIDs, with data-class equality.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class DeleteResponse(val fileIDs: String)
