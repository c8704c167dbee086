// Stand-in for the BuzzAd SDK's use case that listens for the profile form closing (not served by any
// registry): the events come from the bus that ProfileFormFragment posts to when it is dismissed.
package com.zenvitec.buzzad.benefit.profile.domain.usecase

import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class GetProfileViewClosedObservableUsecase {
    operator fun invoke(): Observable<RxBusEventProfileViewClosed> = closedEvents

    companion object {
        internal val closedEvents: PublishSubject<RxBusEventProfileViewClosed> = PublishSubject.create()
    }
}
