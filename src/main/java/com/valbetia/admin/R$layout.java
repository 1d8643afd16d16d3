package com.valbetia.admin;

/**
 * Layout resource IDs passed to inflation. Each must match the packaged resource table, or
 * inflating throws Resources.NotFoundException or yields another layout.
 */
public abstract class R$layout {
  public static int voucher_image_layout = 2131427473;
  public static int item_voucher_list_row = 2131427411;
  public static int item_sales_time = 2131427409;
  public static int item_pattern_card = 2131427408;
  public static int item_number_row = 2131427407;
  public static int item_number_3d = 2131427406;
  public static int item_debt = 2131427404;
  public static int item_commission = 2131427403;
  public static int item_blocked_number = 2131427401;
  public static int fragment_pattern_list = 2131427398;
  public static int dialog_generate_key = 2131427396;
  public static int dialog_contacts = 2131427394;
  public static int dialog_blocked_numbers = 2131427393;
  public static int activity_voucher_list = 2131427376;
  public static int activity_voucher_detail = 2131427375;
  /**
   * activity_top_number and activity_top_close_number are distinct layouts with separate IDs.
   */
  public static int activity_top_number = 2131427374;
  public static int activity_top_close_number = 2131427373;
  public static int activity_settings = 2131427372;
  public static int activity_seller_settings = 2131427371;
  public static int activity_seller_main = 2131427370;
  public static int activity_sales_time = 2131427369;
  public static int activity_paste = 2131427368;
  public static int activity_number_list = 2131427367;
  public static int activity_main = 2131427366;
  public static int activity_license_activation = 2131427364;
  public static int activity_debt_list = 2131427363;
  public static int activity_copy_guide = 2131427361;
  public static int activity_contacts = 2131427360;
  public static int activity_commission = 2131427359;
  public static int activity_close_number = 2131427358;
  public static int activity_add_sales_time = 2131427357;
  public static int activity_add_commission = 2131427356;
}
