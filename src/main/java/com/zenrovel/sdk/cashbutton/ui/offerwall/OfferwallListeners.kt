/*
 * Click handlers for the offerwall list. ExternalOfferwallClickListener reads a stored preference,
 * takes a URL from it and opens it in an outside app. SectionClickListener asks the holder's
 * adapter to fold or unfold the clicked section.
 */
package com.zenrovel.sdk.cashbutton.ui.offerwall

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.item.OfferwallItemEntity
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.json.JSONObject

/** Opens the external offerwall the server named (Offerwall.outList: a URL, or JSON with a "url"). */
object ExternalOfferwallClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val data = PrefRepository.Offerwall.outList
        // A value starting with "http" (so also "https") is used as is. Anything else is parsed as
        // JSON, and a parse error gives "".
        val url = if (data.startsWith("http")) data else try {
            JSONObject(data).optString("url")
        } catch (e: Exception) {
            ""
        }
        // An empty url makes the click do nothing, and launch errors are swallowed.
        if (url.isNotEmpty()) {
            try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
        }
    }
}

/** Folds or unfolds an offerwall section. */
class SectionClickListener(
    private val holder: OfferwallMainFragment.OfferwallAdapter.OfferwallViewHolder,
    private val entity: OfferwallItemEntity
) : View.OnClickListener {
    /**
     * bindingAdapterPosition is read at click time, so a moved row reports where it is now. A
     * detached holder has no adapter and does nothing.
     */
    override fun onClick(view: View) {
        (holder.bindingAdapter as? OfferwallMainFragment.OfferwallAdapter)?.syncSectionData(entity.sectionCode, holder.bindingAdapterPosition)
    }
}
