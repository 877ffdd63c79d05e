/*
 * Pairs a url with its url_key, both read-only strings set at construction.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class OrderSuccessShare(
	val url: String,
	val url_key: String
)
