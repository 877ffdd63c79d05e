/*
 * Turns any Throwable into an empty Observable of Void that completes without emitting.
 */
package cn.edu.brarador.cqutprint.module.print.view

import rx.Observable
import rx.functions.Func1

internal object PrintSettingActivityInitView5 : Func1<Throwable, Observable<out Void>> {
    override fun call(throwable: Throwable?): Observable<Void> {
        return Observable.empty()
    }
}
