package cn.thinkingdata.android;

/**
 * Wrapper class for accessing Android resources in the cn.thinkingdata.android library module.
 */
public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int thinking_analytics_tag_view_value = 0x7f0802e4;

    public static final int thinking_analytics_tag_view_fragment_name = 0x7f0802df;

    public static final int thinking_analytics_tag_view_id = 0x7f0802e0;

    public static final int thinking_analytics_tag_view_ignored = 0x7f0802e1;

    public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f0802e2;

    public static final int thinking_analytics_tag_view_properties = 0x7f0802e3;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f005e;
  }
}
