package IIIIIlI1IIIl1.IlIl1I111IIII.IlIl1I111IIII.IlIl1I111IIII.IIlllI1lI1ll1;

/**
 * Stand-in for the Play services Tasks API's OnCompleteListener, under the names its callers use.
 */
public interface II1lllI1ll_2<T> {

    /** onComplete. */
    void lIIIl11ll11(l1ll1lIIl1I<T> task);
}
