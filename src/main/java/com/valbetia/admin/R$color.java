package com.valbetia.admin;

/**
 * Colour resource IDs. Each must match the packaged resource table.
 */
public abstract class R$color {
  public static int text_red = 2131034871;
  public static int text_green = 2131034870;
  public static int text_black = 2131034868;
  public static int primary_green = 2131034848;
}
