// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a page of ads and the key of the next page.
package com.zenvitec.buzzad.benefit.core.ad.domain.model

import com.zenvitec.buzzad.benefit.core.models.Ad

class AdResult(val ads: List<Ad>, val pagingKey: String?)
