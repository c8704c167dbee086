/*
 * Fetches the device advertising id and its limit-ad-tracking flag by binding to the Google Play
 * services identifier service and talking to it with raw Binder transactions.
 * requestAdvertisingInfo binds an AdvertisingConnection, waits for its binder, wraps it in
 * AdvertisingInterface for two remote calls, and unbinds in a finally block. The connection passes
 * the binder from the bind callback to the waiting caller through a one-slot queue. The steps must
 * run in order: bind, read the binder once, transact, unbind.
 */
package com.zenrovel.sdk.cashbutton.core.platform

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

object AdvertisingInfoManager {

    private const val NAME: String = "AdvertisingInfoManager"

    class AdInfo(val id: String, val isLimitAdTrackingEnabled: Boolean) {
    }

    /**
     * Blocks until the service connects, so it refuses the main thread, which delivers
     * onServiceConnected; waiting there could stall the very callback it waits for. Throws if the
     * Play Store package is missing, binding fails or a remote call fails.
     */
    fun requestAdvertisingInfo(context: Context): AdInfo {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Cannot be called from the main thread")
        }
        val pm = context.packageManager
        // throws when the Play Store is not installed
        pm.getPackageInfo("com.android.vending", 0)
        val connection = AdvertisingConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        // When this returns false nothing was bound, so the caller gets an IOException instead of
        // waiting for a binder that will not arrive.
        val connected = context.applicationContext.bindService(intent, connection, 1)
        if (!connected) {
            throw IOException("Google Play connection failed")
        }
        try {
            // Reading connection.binder waits here until onServiceConnected fills the queue; both
            // remote calls reuse that one binder before the finally block unbinds it.
            val advertisingInterface = AdvertisingInterface(connection.binder)
            return AdInfo(advertisingInterface.id, advertisingInterface.isLimitAdTrackingEnabled(true))
        } finally {
            context.applicationContext.unbindService(connection)
        }
    }

    /**
     * Turns the asynchronous bind callback into a blocking read: onServiceConnected puts the
     * binder into a capacity-one queue, and binder takes it out.
     */
    private class AdvertisingConnection : ServiceConnection {
        private var retrieved: Boolean = false
        private val queue: LinkedBlockingQueue<IBinder> = LinkedBlockingQueue(1)

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                this.queue.put(service)
            } catch (e: InterruptedException) {
                // An interrupt during put is only logged under this object's tag; no binder is
                // queued for that callback.
                LogTracer.e(NAME, {
                    "onServiceConnected -> exception { ${e.message} }"
                })
            }
        }

        // blocks until the service is connected; may only be read once
        @get:Throws(InterruptedException::class)
        val binder: IBinder
            get() {
                return if (this.retrieved) {
                    throw IllegalStateException()
                } else {
                    // The flag is set before take, so even an interrupted take uses up the single
                    // allowed read.
                    retrieved = true
                    queue.take()
                }
            }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Each call writes the interface token, sends one transaction code, rethrows any remote error
     * through readException, then reads the reply.
     */
    private class AdvertisingInterface(private val binder: IBinder) : IInterface {
        override fun asBinder(): IBinder {
            return binder
        }

        @get:Throws(RemoteException::class)
        val id: String
            get() {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    binder.transact(1, data, reply, 0)
                    reply.readException()
                    // A null string in the reply becomes an empty id rather than null.
                    reply.readString() ?: ""
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle()
                    data.recycle()
                }
            }

        @Throws(RemoteException::class)
        fun isLimitAdTrackingEnabled(paramBoolean: Boolean): Boolean {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            return try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // The boolean travels as an int, 1 for true and 0 for false; the reply is read
                // back the same way, with any non-zero value meaning true.
                data.writeInt(if (paramBoolean) 1 else 0)
                binder.transact(2, data, reply, 0)
                reply.readException()
                0 != reply.readInt()
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }
}
