/*
 * Gives subclasses empty onSubscribe, onError and onComplete, so an error ends the stream with
 * nothing reported and the Disposable is never kept.
 */
package com.seltatra.hide.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that only needs onNext written.
 */
public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
