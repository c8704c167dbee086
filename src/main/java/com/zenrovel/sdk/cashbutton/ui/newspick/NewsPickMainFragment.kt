/*
 * Builds a scrolling column of article titles from the server. refresh posts the request when the
 * view is created, and its callbacks replace every row of the column. A tap on a row opens that
 * article's url in an outside app. An empty result or a failure leaves a single message row
 * instead.
 */
package com.zenrovel.sdk.cashbutton.ui.newspick

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import org.json.JSONObject

/** The news page of the feed tab: articles the server picks; a tap opens one. */
class NewsPickMainFragment : Fragment() {
    /**
     * Set in onCreateView; the callbacks return without work while it is null.
     */
    private var list: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        list = content
        return ScrollView(inflater.context).apply { addView(content) }
    }

    /**
     * A new request is sent each time the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = refresh()

    /**
     * Can be called again; each response clears the old rows first, so rows never stack up.
     */
    fun refresh() {
        ApiClient.post("/newspick/articles", JSONObject(), ResObject(), object : IEnvelopeCallback<ResObject> {
            override fun onSuccess(success: ResObject) {
                val content = list ?: return
                content.removeAllViews()
                // A missing "articles" key gives null, the range 0 until 0, and so the empty
                // message.
                val articles = success.body.optJSONArray("articles")
                for (i in 0 until (articles?.length() ?: 0)) {
                    // articles is non-null whenever the loop body runs, since a null array gives
                    // no iterations.
                    val article = articles!!.getJSONObject(i)
                    content.addView(TextView(content.context).apply {
                        text = article.optString("title")
                        setPadding(24, 24, 24, 24)
                        setOnClickListener {
                            try {
                                // A missing "url" gives an empty string, which no app resolves.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(article.optString("url"))))
                            } catch (e: ActivityNotFoundException) {
                                // Only logged, so the tap does nothing visible.
                                LogTracer.e { "no activity for ${article.optString("url")}" }
                            }
                        }
                    })
                }
                // Reached with no articles at all or with an empty array.
                if (content.childCount == 0) content.addView(TextView(content.context).apply { setText(R.string.zenrovel_string_empty_list) })
            }

            override fun onFailure(failure: EnvelopeFailure) {
                list?.let { content ->
                    content.removeAllViews()
                    // Any rows from an earlier success are replaced by the retry message.
                    content.addView(TextView(content.context).apply { setText(R.string.zenrovel_string_message_error_retry) })
                }
            }
        })
    }
}
