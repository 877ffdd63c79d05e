/*
 * Holds a list of Alteration entries alongside a separately stored total_count integer.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperCheckHistory(
	var info: List<Alteration>,
	var total_count: Int
)
