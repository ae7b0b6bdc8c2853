package IIIIIlI1IIIl1.IlIl1I111IIII.IlIl1I111IIII.IlIl1I111IIII.IIlllI1lI1ll1;

/**
 * Stand-in for the Play services Tasks API's OnFailureListener, under the names its callers use.
 */
public interface lIlIlIIllI_2 {

    /** onFailure. */
    void lIIIl11ll11(Exception e);
}
