/*
 * Supplies a Volley RequestQueue: each get takes a Context from the provider and hands it to
 * provideRequestQueue on the module singleton. The static method also lets callers obtain a queue
 * directly. If the module returns null, it throws a NullPointerException with the given message.
 */
package com.zenvitec.buzzad.benefit.di;

import android.content.Context;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BuzzAdBenefitModule_ProvideRequestQueueFactory implements Factory<RequestQueue> {
  private final Provider<Context> contextProvider;

  public BuzzAdBenefitModule_ProvideRequestQueueFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RequestQueue get() {
    return provideRequestQueue(contextProvider.get());
  }

  public static BuzzAdBenefitModule_ProvideRequestQueueFactory create(
      Provider<Context> contextProvider) {
    return new BuzzAdBenefitModule_ProvideRequestQueueFactory(contextProvider);
  }

  public static RequestQueue provideRequestQueue(Context context) {
    return Preconditions.checkNotNull(
        BuzzAdBenefitModule.INSTANCE.provideRequestQueue(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
