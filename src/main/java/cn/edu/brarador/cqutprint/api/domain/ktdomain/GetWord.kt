package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The answer to picking up words from a shared paper-check package: how many words were won.
 */
data class GetWord(
    var obtain_word: Int
)
