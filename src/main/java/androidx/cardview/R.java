package androidx.cardview;

/**
 * Wrapper class for accessing resources in the cardview library.
 */
public final class R {
  private R() {}

  /**
   * Wrapper class for cardview attributes.
   */
  public final static class attr {
    private attr() {}

    /**
     * Background for the CardView.
     */
    public static final int cardBackgroundColor = 0x7f03008f;

    /**
     * Corner radius for the CardView.
     */
    public static final int cardCornerRadius = 0x7f030090;

    /**
     * Elevation for the CardView.
     */
    public static final int cardElevation = 0x7f030091;

    /**
     * Maximum elevation for the CardView.
     */
    public static final int cardMaxElevation = 0x7f030092;

    /**
     * Whether CardView adds padding to avoid overlapping with its rounded corners.
     */
    public static final int cardPreventCornerOverlap = 0x7f030093;

    /**
     * Whether CardView uses compatibility padding.
     */
    public static final int cardUseCompatPadding = 0x7f030094;

    /**
     * Padding between the inner edges of the card and children of the CardView.
     */
    public static final int contentPadding = 0x7f0300c9;

    /**
     * Padding between the bottom edge of the card and children of the CardView.
     */
    public static final int contentPaddingBottom = 0x7f0300ca;

    /**
     * Padding between the left edge of the card and children of the CardView.
     */
    public static final int contentPaddingLeft = 0x7f0300cb;

    /**
     * Padding between the right edge of the card and children of the CardView.
     */
    public static final int contentPaddingRight = 0x7f0300cc;

    /**
     * Padding between the top edge of the card and children of the CardView.
     */
    public static final int contentPaddingTop = 0x7f0300cd;

    /**
     * Default style for the CardView.
     */
    public static final int cardViewStyle = 0x7f030095;
  }

  /**
   * Wrapper class for cardview colors.
   */
  public final static class color {
    private color() {}

    public static final int cardview_dark_background = 0x7f050045;
    public static final int cardview_light_background = 0x7f050046;
    public static final int cardview_shadow_end_color = 0x7f050047;
    public static final int cardview_shadow_start_color = 0x7f050048;
  }

  /**
   * Wrapper class for cardview dimensions.
   */
  public final static class dimen {
    private dimen() {}

    /** Default elevation for the cardview. */
    public static final int cardview_default_elevation = 0x7f06005d;

    /** Default radius for the cardview. */
    public static final int cardview_default_radius = 0x7f06005e;

    /** Compat inset shadow for the cardview. */
    public static final int cardview_compat_inset_shadow = 0x7f06005c;
  }

  /**
   * Wrapper class for cardview styles.
   */
  public final static class style {
    private style() {}

    public static final int Base_CardView = 0x7f10000e;
    public static final int CardView = 0x7f1000a7;
    public static final int CardView_Dark = 0x7f1000a8;
    public static final int CardView_Light = 0x7f1000a9;
  }

  /**
   * Wrapper class for cardview styleables.
   */
  public final static class styleable {
    private styleable() {}

    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f03008f, 0x7f030090, 0x7f030091, 0x7f030092, 0x7f030093, 0x7f030094, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd };

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;
  }
}
