package com.valbetia.admin;

/**
 * Drawable resource ID. It must equal the value in the packaged resources.
 */
public abstract class R$drawable {
  public static int card_gradient_background = 2131165324;
}
