// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the ad server's answer to GET v3/ads (filled by
// Gson): the ads and the key of the next page, or no result on a server error.
package com.zenvitec.buzzad.benefit.core.ad.domain.model

import com.zenvitec.buzzad.benefit.core.models.Ad

class AdResponse(val result: Result?) {
    class Result(val ads: List<Ad>, val pagingKey: String?)
}
