/*
 * Holds constant int arrays and small index constants, with the arrays assigned once in the static
 * block.
 */
package app.resources;

public abstract class StyleableIds {
    /**
     * final fixes only the array reference, so a write to any element is seen by every reader of
     * that array.
     */
    public static final int[] buttonAttrs;

    public static final int[] frameAttrs;

    public static final int[] iconAttrs;

    public static final int[] mapAttrs;

    public static final int[] pathAttrs;

    public static final int[] sliderAttrs;

    public static final int[] toolbarAttrs;

    /**
     * The index constants share values (modeIndex and zeroIndex are 0, oneIndex and stopIndex are
     * 1), so they cannot be told apart by value.
     */
    public static final int modeIndex = 0;

    public static final int oneIndex = 1;

    public static final int lineIndex = 2;

    public static final int zeroIndex = 0;

    public static final int stopIndex = 1;

    static {
        buttonAttrs = new int[] {16843173, 16843551, 2130968627};
        sliderAttrs = new int[] {2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975};
        toolbarAttrs = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130968967, 2130968976, 2130968977, 2130968978, 2130969533};
        pathAttrs = new int[] {16842755, 16842960, 16842961};
        frameAttrs = new int[] {16842755, 16842961};
        mapAttrs = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049,
                           16844050, 16844051};
        iconAttrs = new int[] {16843173, 16844052};
    }
}
