/*
 * Process-wide event bus. listen filters published objects by class, and PublishSubject does not
 * replay earlier events.
 */
package net.sydelor.androidsoccercenter.common

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val publisher = PublishSubject.create<Any>()
    fun publish(event: Any) = publisher.onNext(event)
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
