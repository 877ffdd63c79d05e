package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.text.Spanned

/**
 * Input rules of the top-up amount field, in InputFilter form: null keeps the typed text, "" drops it.
 */
internal object MyUtils {
    /** Only digits may be typed. */
    fun intFilter(dest: Spanned, dstart: Int, dend: Int, source: CharSequence): CharSequence? {
        return if (source.all { it.isDigit() }) null else ""
    }

    /** At most 4 characters (see LengthFilter). */
    fun limitTo4Digit(dest: Spanned, dstart: Int, dend: Int, source: CharSequence): CharSequence? {
        return LengthFilter.filter(source, 0, source.length, dest, dstart, dend)
    }
}
