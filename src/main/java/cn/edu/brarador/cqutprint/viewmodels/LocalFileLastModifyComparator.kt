/*
 * Sorts LocalFile items by file_lastmodify_time in ascending order; casting each argument means
 * any other element type throws ClassCastException.
 */
package cn.edu.brarador.cqutprint.viewmodels

import cn.edu.brarador.cqutprint.api.domain.LocalFile

class LocalFileLastModifyComparator<T> : java.util.Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            return compareValues(
                (lhs as LocalFile).file_lastmodify_time,
                (rhs as LocalFile).file_lastmodify_time
            )
        }
    }
