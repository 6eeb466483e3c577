package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * Stand-in for the RxLife library, which is not served: converters that bind an Observable to a
 * LifecycleOwner, so the subscription is disposed when the owner reaches ON_DESTROY.
 */
public final class RxLife {
    private RxLife() {
    }

    /** Delivers on whatever thread the upstream emits on. */
    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, false);
    }

    /** Delivers on the Android main thread. */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, true);
    }
}
