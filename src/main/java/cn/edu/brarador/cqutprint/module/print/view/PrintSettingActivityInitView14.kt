/*
 * Turns any Throwable, even null, into an empty CharSequence Observable that completes without
 * emitting.
 */
package cn.edu.brarador.cqutprint.module.print.view

import rx.Observable
import rx.functions.Func1

internal object PrintSettingActivityInitView14 : Func1<Throwable, Observable<out CharSequence>> {
    override fun call(throwable: Throwable?): Observable<CharSequence> {
        return Observable.empty()
    }
}
