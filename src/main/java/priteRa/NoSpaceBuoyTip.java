/*
 * Supplies BuoyTip with the string resource id for the no-space download tip.
 */
package priteRa;

public class NoSpaceBuoyTip extends BuoyTip{
    @Override
    public int getTipText() {
        return ResourceUtils.getStringId("c_buoycircle_download_no_space");
    }
}
