/*
 * Named int constants with no logic. Nothing here derives or checks the values, so a change to the
 * resource a name refers to means editing its number here by hand.
 */
package unnamed;

public final class NotificationResIds {
    public static final int abc_vector_test = 2131230805;
    public static final int notification_action_background = 2131231575;
    public static final int notification_bg = 2131231576;
    public static final int notification_bg_low = 2131231577;
    public static final int notification_bg_low_normal = 2131231578;
    public static final int notification_bg_low_pressed = 2131231579;
    public static final int notification_bg_normal = 2131231580;
    public static final int notification_bg_normal_pressed = 2131231581;
    public static final int notification_icon_background = 2131231582;
    public static final int notification_template_icon_bg = 2131231583;
    public static final int notification_template_icon_low_bg = 2131231584;
    public static final int notification_tile_bg = 2131231585;
    public static final int notify_panel_notification_icon_bg = 2131231586;
}
