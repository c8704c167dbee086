/*
 * Opens the profile form for a unit and lets callers wait until it closes. An AppCompatActivity
 * context shows ProfileFormFragment directly. Any other context starts ProfileFormDummyActivity,
 * which shows the fragment itself. Closing is detected through an observable from ProfileModule,
 * wrapped in a Single that the optional callback receives.
 */
package com.zenvitec.buzzad.benefit.profile.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.zenvitec.buzzad.benefit.profile.di.ProfileModule
import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed
import com.zenvitec.buzzad.benefit.profile.domain.usecase.GetProfileViewClosedObservableUsecase
import com.zenvitec.buzzad.benefit.profile.presentation.view.ProfileFormDummyActivity
import com.zenvitec.buzzad.benefit.profile.presentation.view.ProfileFormFragment
import com.zenvitec.lib.BuzzLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class ProfileFormViewManager(
    private val context: Context,
    private val unitId: String
) {
    companion object {
        /**
         * ProfileFormFragment 를 열어줌
         *
         * @param context FragmentManager 를 가지고 있는 Context
         * @param unitId ProfileFormFragment 를 열고자 하는 unitId
         */
        fun openProfileForm(context: Context, unitId: String?) {
            // Any other context is ignored without error, which is why launchProfileForm routes
            // such contexts through the dummy activity.
            if (context is AppCompatActivity) {
                ProfileFormFragment().apply {
                    setUnitId(unitId)
                    this.show(context.supportFragmentManager, "external_auth_fragment")
                }
            }
        }
    }

    /**
     * Holds the latest close subscription so the success handler can end it after the first event.
     */
    private var subscription: Disposable? = null

    private val profileViewClosedUsecase: GetProfileViewClosedObservableUsecase =
        ProfileModule(
            context,
            unitId
        ).provideGetProfileViewClosedObservableUsecase()

    private fun waitForProfileViewClosed(): Single<Boolean> {
        // Nothing subscribes until the returned Single is subscribed. Each subscription listens on
        // io and delivers on the main thread. It emits true on the first close event, then
        // disposes the listener. Disposing the Single also ends it, through setDisposable.
        return Single.create<Boolean> { emitter ->
            this@ProfileFormViewManager.subscription = profileViewClosedUsecase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _: RxBusEventProfileViewClosed ->
                    BuzzLog.d("ProfileFormViewManager", "ProfileView is detected closed")

                    emitter.onSuccess(true)
                    subscription?.dispose()
                }).also { emitter.setDisposable(it) }
        }
    }

    fun launchProfileForm() {
        launchProfileForm(null)
    }

    private fun launchDummyActivity(context: Context, unitId: String) {
        val intent = Intent(context, ProfileFormDummyActivity::class.java)
        intent.putExtra(ProfileFormDummyActivity.KEY_UNIT_ID, unitId)
        // Android needs the new task flag to start an activity from a non-activity context such as
        // an application.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    fun launchProfileForm(callback: ((Single<Boolean>) -> Unit)?) {
        if (isAppCompatActivity(context)) {
            openProfileForm(context, unitId)
        } else {
            launchDummyActivity(context, unitId)
        }
        // The Single is built after launching, but listening starts only once the callback
        // subscribes to it; with a null callback nothing waits.
        callback?.invoke(waitForProfileViewClosed())
    }

    private fun isAppCompatActivity(context: Context): Boolean {
        return context is AppCompatActivity
    }
}
