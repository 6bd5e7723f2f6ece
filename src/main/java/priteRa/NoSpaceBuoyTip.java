package priteRa;

public class NoSpaceBuoyTip extends BuoyTip{
    public NoSpaceBuoyTip() {
        super(null);
    }

    @Override
    public int getTipText() {
        return ResourceUtils.getStringResId("c_buoycircle_download_no_space");
    }
}
