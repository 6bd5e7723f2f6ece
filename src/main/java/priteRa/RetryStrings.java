package priteRa;

/**
 * Retry dialog texts, resolved by resource name on each call.
 */
public class RetryStrings extends DialogStrings {
    @Override
    public int getMessageId() {
        return ResourceUtils.getStringId("c_buoycircle_download_retry");
    }

    @Override
    public int getPositiveId() {
        return ResourceUtils.getStringId("c_buoycircle_retry");
    }

    @Override
    public int getNegativeId() {
        return ResourceUtils.getStringId("c_buoycircle_cancel");
    }
}
