/*
 * Lists the viewer's actions, each tied to a string resource for its label. The constant order
 * fixes ordinal() and values(), so inserting or moving a constant changes them for any code that
 * stores or compares ordinals.
 */
package app.viewer;

import net.ixrivan.vetanatomy.R;

public enum ViewAction {
  /**
   * These first four constants pass a second argument, so they use the two-argument constructor.
   * Their labelResId is set the same way as for the rest.
   */
  SHOW_DETAILS(R.string.value_action_show_details, 0),
  ISOLATE(R.string.value_action_isolate, 0),
  FILTER(R.string.value_action_filter, 0),
  HIDE(R.string.value_action_hide, 0),
  REPORT_PROBLEM(R.string.value_action_report_problem),
  SET_CONTRAST(R.string.value_action_set_contrast),
  SET_LABELING(R.string.value_action_set_labeling),
  ENABLE_PRESENTATION(R.string.value_action_enable_presentation),
  TRANSFORM(R.string.value_action_transform),
  CHOOSE_IMAGE(R.string.value_action_choose_image),
  CHANGE_FONT_SIZE(R.string.value_action_change_font_size),
  SHOW_CROSS_REF(R.string.value_action_show_cross_ref),
  SHOW_ORIENTATION(R.string.value_action_show_orientation),
  DARK_MODE(R.string.value_action_dark_mode),
  OVERLAY_OPACITY(R.string.value_action_overlay_opacity),
  TAKE_SCREENSHOT(R.string.value_action_take_screenshot),
  REVERSE_SCROLL(R.string.value_action_reverse_scroll),
  DISPLAY_SHORTCUTS(R.string.value_action_display_shortcuts),
  ONE_FINGER_GESTURE(R.string.value_action_one_finger_gesture),
  SEND_FEEDBACK(R.string.value_action_send_feedback),
  IMPORT(R.string.value_action_import),
  EDIT(R.string.value_action_edit),
  DOWNLOAD(R.string.value_action_download),
  DELETE(R.string.value_action_delete),
  SHARE(R.string.value_action_share),
  CREATE(R.string.value_action_create),
  FILL(R.string.value_action_fill),
  ENABLED(R.string.value_action_enabled),
  BIOMETRY(R.string.value_action_biometry),
  CONTACT_US(R.string.value_action_contact_us),
  OPEN(R.string.value_action_open),
  COMPLETE(R.string.value_action_complete),
  SCROLL(R.string.value_action_scroll),
  CONTRAST(R.string.value_action_contrast),
  RULER(R.string.value_action_ruler),
  PROTRACTOR(R.string.value_action_protractor),
  ELLIPSIS(R.string.value_action_ellipsis),
  CHANGE_LAYOUT(R.string.value_action_change_layout),
  LOOP_MODE(R.string.value_action_loop_mode),
  SHOW_ANNOTATIONS(R.string.value_action_show_annotations),
  SEARCH(R.string.value_action_search),
  SET_CURRENT_SCREEN(R.string.value_action_set_current_screen),
  LINK_CELL(R.string.value_action_link_cell),
  EDIT_VIDEO_OPTIONS(R.string.value_action_edit_video_options),
  DELETE_ACCOUNT(R.string.value_action_delete_account),
  RECENT_TAB(R.string.value_action_recent_tab),
  BOOKMARK_TAB(R.string.value_action_bookmark_tab),
  CHOOSE_ITEM(R.string.value_action_choose_item),
  CONFIRM_DATA(R.string.value_action_choose_item),
  STREAMING(R.string.value_action_streaming),
  WIFI_ONLY(R.string.value_action_wifi_only);

  /**
   * This is an R.string id, not text, and it must be resolved through a Context's resources before
   * display.
   */
  public final int labelResId;

  /**
   * Every constant from REPORT_PROBLEM onward uses this constructor.
   */
  ViewAction(final int labelResId) {
    this.labelResId = labelResId;
  }

  // The second argument is ignored.
  ViewAction(final int labelResId, int variant) {
    this.labelResId = labelResId;
  }
}
