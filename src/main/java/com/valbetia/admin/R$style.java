package com.valbetia.admin;

/**
 * App style resource ID, held apart from the library's R$style class.
 */
public abstract class R$style {
  public static int VoucherTableCell = 2131755767;
}
