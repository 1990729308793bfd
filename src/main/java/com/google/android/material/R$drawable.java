/*
 * Holds integer identifiers for drawable resources as public static final int fields, one per
 * name, with no methods and no state beyond them. Names run in alphabetical order, and values rise
 * strictly from the first field to the last, so no value appears twice. The step between
 * neighbours is sometimes 1 and sometimes much larger, so no value can be worked out from another;
 * each must be read from its own field. Each field is a compile-time constant, so Java copies its
 * value into every class that references it, and a changed value reaches only callers compiled
 * again against it. The class is final with a private constructor, so it serves only as a holder
 * for these fields.
 */
package com.google.android.material;

/** Drawable resources */
public final class R$drawable {
  /**
   * Lowest value in the class. Code that needs a particular drawable should read the named field
   * rather than add an offset to this one, because the later steps are uneven.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080038;

  public static final int abc_action_bar_item_background_material = 0x7f080039;

  public static final int abc_btn_borderless_material = 0x7f08003a;

  public static final int abc_btn_check_material = 0x7f08003b;

  public static final int abc_btn_check_material_anim = 0x7f08003c;

  /**
   * Names that differ only in a numeric suffix still get separate constants. Here 000 maps to
   * 0x7f08003d and 015 to 0x7f08003e; the suffix plays no part in the value, and the two just
   * happen to be adjacent.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08003d;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08003e;

  public static final int abc_btn_colored_material = 0x7f08003f;

  public static final int abc_btn_default_mtrl_shape = 0x7f080040;

  public static final int abc_btn_radio_material = 0x7f080041;

  public static final int abc_btn_radio_material_anim = 0x7f080042;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080043;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080044;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080045;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080046;

  public static final int abc_cab_background_internal_bg = 0x7f080047;

  public static final int abc_cab_background_top_material = 0x7f080048;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080049;

  public static final int abc_control_background_material = 0x7f08004a;

  public static final int abc_dialog_material_background = 0x7f08004b;

  public static final int abc_edit_text_material = 0x7f08004c;

  public static final int abc_ic_ab_back_material = 0x7f08004d;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08004e;

  public static final int abc_ic_clear_material = 0x7f08004f;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080050;

  public static final int abc_ic_go_search_api_material = 0x7f080051;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080052;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080053;

  public static final int abc_ic_menu_overflow_material = 0x7f080054;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080055;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080056;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080057;

  public static final int abc_ic_search_api_material = 0x7f080058;

  public static final int abc_ic_voice_search_api_material = 0x7f080059;

  public static final int abc_item_background_holo_dark = 0x7f08005a;

  public static final int abc_item_background_holo_light = 0x7f08005b;

  public static final int abc_list_divider_material = 0x7f08005c;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08005d;

  public static final int abc_list_focused_holo = 0x7f08005e;

  public static final int abc_list_longpressed_holo = 0x7f08005f;

  public static final int abc_list_pressed_holo_dark = 0x7f080060;

  public static final int abc_list_pressed_holo_light = 0x7f080061;

  /**
   * Long names are ordinary identifiers with no special handling: `_dark` and `_light` pairs sit
   * next to each other only because of alphabetical order, and they differ by exactly 1 here.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080062;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080063;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080064;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080065;

  public static final int abc_list_selector_holo_dark = 0x7f080066;

  public static final int abc_list_selector_holo_light = 0x7f080067;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080068;

  public static final int abc_popup_background_mtrl_mult = 0x7f080069;

  public static final int abc_ratingbar_indicator_material = 0x7f08006a;

  public static final int abc_ratingbar_material = 0x7f08006b;

  public static final int abc_ratingbar_small_material = 0x7f08006c;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08006d;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08006e;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006f;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080070;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080071;

  public static final int abc_seekbar_thumb_material = 0x7f080072;

  public static final int abc_seekbar_tick_mark_material = 0x7f080073;

  public static final int abc_seekbar_track_material = 0x7f080074;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080075;

  public static final int abc_spinner_textfield_background_material = 0x7f080076;

  public static final int abc_star_black_48dp = 0x7f080077;

  public static final int abc_star_half_black_48dp = 0x7f080078;

  public static final int abc_switch_thumb_material = 0x7f080079;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08007a;

  public static final int abc_tab_indicator_material = 0x7f08007b;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08007c;

  public static final int abc_text_cursor_material = 0x7f08007d;

  public static final int abc_text_select_handle_left_mtrl = 0x7f08007e;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f08007f;

  public static final int abc_text_select_handle_right_mtrl = 0x7f080080;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080081;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080082;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080083;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080084;

  public static final int abc_textfield_search_material = 0x7f080085;

  public static final int abc_vector_test = 0x7f080086;

  /**
   * The value jumps from 0x7f080086 to 0x7f080098 at this point. Walking a numeric range between
   * two fields would therefore produce values that name nothing in this class.
   */
  public static final int avd_hide_password = 0x7f080098;

  public static final int avd_show_password = 0x7f080099;

  public static final int btn_checkbox_checked_mtrl = 0x7f0800a8;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800a9;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800aa;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800ab;

  public static final int btn_radio_off_mtrl = 0x7f0800ac;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ad;

  public static final int btn_radio_on_mtrl = 0x7f0800ae;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800af;

  /**
   * Another gap, from 0x7f0800af to 0x7f0800de, appears at the start of this group. Ordering by
   * name still matches ordering by value across it.
   */
  public static final int design_fab_background = 0x7f0800de;

  public static final int design_ic_visibility = 0x7f0800df;

  public static final int design_ic_visibility_off = 0x7f0800e0;

  public static final int design_password_eye = 0x7f0800e1;

  public static final int design_snackbar_background = 0x7f0800e2;

  /**
   * This is the largest jump in the class, from 0x7f0800e2 to 0x7f0801a4, a step of 0xc2 (194). It
   * shows that value differences carry no meaning for code that reads these fields.
   */
  public static final int ic_arrow_back_black_24 = 0x7f0801a4;

  public static final int ic_call_answer = 0x7f0801ae;

  public static final int ic_call_answer_low = 0x7f0801af;

  public static final int ic_call_answer_video = 0x7f0801b0;

  public static final int ic_call_answer_video_low = 0x7f0801b1;

  public static final int ic_call_decline = 0x7f0801b2;

  public static final int ic_call_decline_low = 0x7f0801b3;

  public static final int ic_clear_black_24 = 0x7f0801b6;

  public static final int ic_clock_black_24dp = 0x7f0801b7;

  public static final int ic_keyboard_black_24dp = 0x7f0801dd;

  /**
   * `ic_m3_` sorts after `ic_keyboard` and before `ic_mtrl_` because it is compared character by
   * character. The values follow the same order: 0x7f0801dd, then 0x7f0801e2, then 0x7f0801fe.
   */
  public static final int ic_m3_chip_check = 0x7f0801e2;

  public static final int ic_m3_chip_checked_circle = 0x7f0801e3;

  public static final int ic_m3_chip_close = 0x7f0801e4;

  public static final int ic_mtrl_checked_circle = 0x7f0801fe;

  public static final int ic_mtrl_chip_checked_black = 0x7f0801ff;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080200;

  public static final int ic_mtrl_chip_close_circle = 0x7f080201;

  public static final int ic_search_black_24 = 0x7f08020f;

  public static final int indeterminate_static = 0x7f080222;

  /**
   * The `m3_` prefix sorts ahead of `material_` and `mtrl_` because the digit 3 comes before any
   * letter. That is why this block holds lower values than both of those blocks.
   */
  public static final int m3_avd_hide_password = 0x7f08024d;

  public static final int m3_avd_show_password = 0x7f08024e;

  public static final int m3_bottom_sheet_drag_handle = 0x7f08024f;

  public static final int m3_password_eye = 0x7f080250;

  public static final int m3_popupmenu_background_overlay = 0x7f080251;

  public static final int m3_radiobutton_ripple = 0x7f080252;

  public static final int m3_selection_control_ripple = 0x7f080253;

  public static final int m3_tabs_background = 0x7f080254;

  public static final int m3_tabs_line_indicator = 0x7f080255;

  public static final int m3_tabs_rounded_line_indicator = 0x7f080256;

  public static final int m3_tabs_transparent_background = 0x7f080257;

  public static final int material_cursor_drawable = 0x7f08025c;

  public static final int material_ic_calendar_black_24dp = 0x7f08025d;

  public static final int material_ic_clear_black_24dp = 0x7f08025e;

  public static final int material_ic_edit_black_24dp = 0x7f08025f;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080260;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080261;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080262;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080263;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080264;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080265;

  /**
   * The `mtrl_` block runs without gaps from 0x7f08026c to 0x7f080291, so each name in it is
   * exactly 1 above its predecessor. Only the shown values bear this out; no rule in the class
   * enforces it.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f08026c;

  public static final int mtrl_checkbox_button = 0x7f08026d;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08026e;

  public static final int mtrl_checkbox_button_icon = 0x7f08026f;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080270;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080271;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080272;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080273;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080274;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080275;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080276;

  public static final int mtrl_dialog_background = 0x7f080277;

  public static final int mtrl_dropdown_arrow = 0x7f080278;

  public static final int mtrl_ic_arrow_drop_down = 0x7f080279;

  public static final int mtrl_ic_arrow_drop_up = 0x7f08027a;

  public static final int mtrl_ic_cancel = 0x7f08027b;

  public static final int mtrl_ic_check_mark = 0x7f08027c;

  public static final int mtrl_ic_checkbox_checked = 0x7f08027d;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f08027e;

  public static final int mtrl_ic_error = 0x7f08027f;

  public static final int mtrl_ic_indeterminate = 0x7f080280;

  public static final int mtrl_navigation_bar_item_background = 0x7f080281;

  public static final int mtrl_popupmenu_background = 0x7f080282;

  public static final int mtrl_popupmenu_background_overlay = 0x7f080283;

  /**
   * Each state-combination name such as `checked_pressed` or `pressed_checked` is its own constant
   * with its own value. Reversing the words in a name gives a different field, not an alias.
   */
  public static final int mtrl_switch_thumb = 0x7f080284;

  public static final int mtrl_switch_thumb_checked = 0x7f080285;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f080286;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080287;

  public static final int mtrl_switch_thumb_pressed = 0x7f080288;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080289;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08028a;

  public static final int mtrl_switch_thumb_unchecked = 0x7f08028b;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08028c;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08028d;

  public static final int mtrl_switch_track = 0x7f08028e;

  public static final int mtrl_switch_track_decoration = 0x7f08028f;

  public static final int mtrl_tabs_default_indicator = 0x7f080290;

  public static final int navigation_empty_icon = 0x7f080291;

  /**
   * After `navigation_empty_icon` at 0x7f080291, the next value is 0x7f080294, so two values in
   * between name no field here.
   */
  public static final int notification_action_background = 0x7f080294;

  public static final int notification_bg = 0x7f080295;

  public static final int notification_bg_low = 0x7f080296;

  public static final int notification_bg_low_normal = 0x7f080297;

  public static final int notification_bg_low_pressed = 0x7f080298;

  public static final int notification_bg_normal = 0x7f080299;

  public static final int notification_bg_normal_pressed = 0x7f08029a;

  public static final int notification_icon_background = 0x7f08029b;

  public static final int notification_oversize_large_icon_bg = 0x7f08029c;

  public static final int notification_template_icon_bg = 0x7f08029d;

  public static final int notification_template_icon_low_bg = 0x7f08029e;

  public static final int notification_tile_bg = 0x7f08029f;

  public static final int notify_panel_notification_icon_bg = 0x7f0802a0;

  /**
   * The value jumps from 0x7f0802a0 to 0x7f080306 at this point, a step of 0x66 (102). It is the
   * second-largest gap, after the one at `ic_arrow_back_black_24`.
   */
  public static final int test_level_drawable = 0x7f080306;

  public static final int tooltip_frame_dark = 0x7f080307;

  /**
   * Highest value in the class; any value above 0x7f080308 names no field here.
   */
  public static final int tooltip_frame_light = 0x7f080308;

  /**
   * The constructor is private and empty, so no instance can be created, and the final class
   * cannot be subclassed. Callers can only read the static fields.
   */
  private R$drawable() {}
}
