package IIIIIlI1IIIl1.IlIl1I111IIII.IlIl1I111IIII.IlIl1I111IIII.IIlllI1lI1ll1;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play services Tasks API's Task, under the names its callers use. The
 * stand-in that returns one (FirebaseRemoteConfig) needs no network, so a task has succeeded with
 * its result when it is made and never fails. A complete listener added to it runs at once on the
 * executor given; a failure listener never runs.
 */
public class l1ll1lIIl1I<T> {

    private final T result;

    /** A task that has succeeded with result. */
    public l1ll1lIIl1I(T result) {
        this.result = result;
    }

    /** addOnCompleteListener. */
    public l1ll1lIIl1I<T> lIIIl11ll11(Executor executor, II1lllI1ll_2<T> listener) {
        executor.execute(() -> listener.lIIIl11ll11(this));
        return this;
    }

    /** addOnFailureListener: the task did not fail, so the listener is not called. */
    public l1ll1lIIl1I<T> lIIIl11ll11(Executor executor, lIlIlIIllI_2 listener) {
        return this;
    }

    /** isSuccessful. */
    public boolean lIII1I1lIII1I() {
        return true;
    }

    /** getException: none, as the task succeeded. */
    public Exception IIIIIlI1IIIl1() {
        return null;
    }

    /** getResult. */
    public T IlIl1I111IIII() {
        return result;
    }
}
