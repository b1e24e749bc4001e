/*
 * Runs an observable's subscription on the io scheduler and delivers its items on the main thread.
 */
@file:JvmName("UtilsKt")

package com.ixsarex.getmerated.utils

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T : Any> Observable<T>.toMainThread(): Observable<T> = this.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
