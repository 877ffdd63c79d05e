/*
 * Wraps a single mutable, non-null token string in a data class.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class AbcTokenID(
        var token:String
)
