// Stand-in for the BuzzAd SDK's "profile form closed" bus event (not served by any registry).
package com.zenvitec.buzzad.benefit.profile.domain.model

class RxBusEventProfileViewClosed
