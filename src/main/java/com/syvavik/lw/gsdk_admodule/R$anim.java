/*
 * Holds integer identifiers for the animation resources bundled with this module, one public
 * static final int per resource, so code can load an animation by ID instead of by name. The
 * values form one run from 0x7f010000 to 0x7f010059 that rises by exactly one per field, and the
 * fields appear in alphabetical order of name, so a name's place in the sorted list fixes its
 * value. The class keeps no state and has no methods, and callers only read the constants.
 */
package com.syvavik.lw.gsdk_admodule;

public final class R$anim {
  /**
   * This first entry takes the lowest value of the run, so a new name sorting before it would
   * shift every later value up by one. Because these are compile-time constant ints, javac copies
   * their values into any class that reads them, so callers must be rebuilt along with this class
   * or they keep the old numbers.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  /**
   * Fields are grouped only by alphabetical order, not by which component uses them, so this
   * close, open and stay trio simply takes three consecutive values, 0x7f01000c through
   * 0x7f01000e.
   */
  public static final int anythink_reward_activity_close = 0x7f01000c;

  public static final int anythink_reward_activity_open = 0x7f01000d;

  public static final int anythink_reward_activity_stay = 0x7f01000e;

  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;

  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;

  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;

  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;

  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;

  public static final int bullet_bottom_dialog_enter = 0x7f01001b;

  public static final int bullet_bottom_dialog_exit = 0x7f01001c;

  public static final int cj_pay_activity_add_in_animation = 0x7f01001d;

  public static final int cj_pay_activity_fade_in_animation = 0x7f01001e;

  public static final int cj_pay_activity_fade_out_animation = 0x7f01001f;

  public static final int cj_pay_activity_remove_out_animation = 0x7f010020;

  /**
   * Interpolator entries share the same value range as the animations around them, so the constant
   * alone does not show what kind of resource it names; only its offset differs, here 0x21, which
   * is 33 entries after the start.
   */
  public static final int cj_pay_expo_easeout_interpolator = 0x7f010021;

  public static final int cj_pay_fragment_down_out_animation = 0x7f010022;

  public static final int cj_pay_fragment_up_in_animation = 0x7f010023;

  public static final int cj_pay_quadratic_easein_interpolator = 0x7f010024;

  public static final int cj_pay_slide_in_from_bottom_with_bezier = 0x7f010025;

  public static final int cj_pay_slide_out_to_bottom_with_bezier = 0x7f010026;

  public static final int cj_pay_slide_right_in = 0x7f010027;

  public static final int design_bottom_sheet_slide_in = 0x7f010028;

  public static final int design_bottom_sheet_slide_out = 0x7f010029;

  public static final int design_snackbar_in = 0x7f01002a;

  public static final int design_snackbar_out = 0x7f01002b;

  public static final int ec_alpha_in = 0x7f01002c;

  public static final int ec_alpha_out = 0x7f01002d;

  public static final int ec_base_enter = 0x7f01002e;

  public static final int ec_base_exit = 0x7f01002f;

  public static final int ec_bottom_in = 0x7f010030;

  public static final int ec_bottom_out = 0x7f010031;

  public static final int ec_commerce_activity_in = 0x7f010032;

  public static final int ec_commerce_activity_out = 0x7f010033;

  public static final int ec_commerce_pre_out = 0x7f010034;

  public static final int ec_pop_bottom_in = 0x7f010035;

  public static final int ec_pop_bottom_out = 0x7f010036;

  public static final int ec_pop_slide_in = 0x7f010037;

  public static final int ec_pop_slide_out = 0x7f010038;

  public static final int ec_slide_in = 0x7f010039;

  public static final int ec_slide_out = 0x7f01003a;

  public static final int ec_zoom_in = 0x7f01003b;

  public static final int ec_zoom_out = 0x7f01003c;

  public static final int mbridge_anim_bottom_dialog_in = 0x7f01003d;

  public static final int mbridge_anim_bottom_dialog_out = 0x7f01003e;

  /**
   * Although its suffix matches the entry at offset 0x0d, this is a separate field with its own
   * value, 0x7f01003f, and in this class no two names share an ID.
   */
  public static final int mbridge_reward_activity_open = 0x7f01003f;

  public static final int mbridge_reward_activity_stay = 0x7f010040;

  public static final int mtrl_bottom_sheet_slide_in = 0x7f010041;

  public static final int mtrl_bottom_sheet_slide_out = 0x7f010042;

  public static final int mtrl_card_lowers_interpolator = 0x7f010043;

  public static final int shopping_popup_fade_in = 0x7f010044;

  public static final int shopping_popup_fade_out = 0x7f010045;

  public static final int slide_right_in = 0x7f010046;

  public static final int slide_up = 0x7f010047;

  public static final int ttlive_alpha_in = 0x7f010048;

  public static final int ttlive_alpha_out = 0x7f010049;

  public static final int ttlive_dialog_popup_enter = 0x7f01004a;

  public static final int ttlive_dialog_popup_exit = 0x7f01004b;

  public static final int ttlive_popup_enter = 0x7f01004c;

  public static final int ttlive_popup_exit = 0x7f01004d;

  public static final int ttlive_slide_in_bottom = 0x7f01004e;

  public static final int ttlive_slide_in_bottom_fast = 0x7f01004f;

  public static final int ttlive_slide_in_bottom_normal = 0x7f010050;

  public static final int ttlive_slide_in_left = 0x7f010051;

  public static final int ttlive_slide_in_right = 0x7f010052;

  public static final int ttlive_slide_in_top = 0x7f010053;

  public static final int ttlive_slide_out_bottom = 0x7f010054;

  public static final int ttlive_slide_out_bottom_fast = 0x7f010055;

  public static final int ttlive_slide_out_bottom_normal = 0x7f010056;

  public static final int ttlive_slide_out_left = 0x7f010057;

  public static final int ttlive_slide_out_right = 0x7f010058;

  /**
   * This last entry closes the run at offset 0x59, which gives 90 constants counting from offset
   * 0x00; a new name sorting after it would take 0x7f01005a.
   */
  public static final int ttlive_slide_out_top = 0x7f010059;

  /**
   * The private constructor, together with the final class, keeps this type a holder of constants
   * that cannot be instantiated or subclassed.
   */
  private R$anim() {}
}
