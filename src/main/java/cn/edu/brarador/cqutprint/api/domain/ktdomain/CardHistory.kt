/*
 * Pairs a list of Alteration entries with a count stored separately.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class CardHistory(
    var alteration: List<Alteration>,
    var count: Int
)
