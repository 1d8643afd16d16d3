package com.valbetia.admin;

/**
 * View ID resources compared against View.getId() and used by findViewById. Values must match the
 * packaged resource table. With a mismatched number no view is found and findViewById returns
 * null.
 */
public abstract class R$id {
  /**
   * Fields are not final, so code reads the value at run time rather than embedding a constant.
   */
  public static int viewPager = 2131231352;
  public static int tvType = 2131231337;
  public static int tvTotalPayable = 2131231332;
  public static int tvTotalValue = 2131231335;
  public static int tvTotalSales = 2131231334;
  public static int tvTotalReceivable = 2131231333;
  public static int tvTotal = 2131231330;
  public static int tvTimeOfDay = 2131231328;
  public static int tvTitle = 2131231329;
  public static int tvReverseStatus = 2131231327;
  public static int tvPattern = 2131231325;
  public static int tvNum = 2131231322;
  public static int tvNetValue = 2131231321;
  public static int tvNet = 2131231319;
  public static int tvName = 2131231318;
  public static int tvMultiplier = 2131231317;
  public static int tvMorningStatus = 2131231316;
  public static int tvLicenseInfo = 2131231314;
  public static int tvLedger = 2131231313;
  public static int tvLastTotal = 2131231312;
  public static int tvIndex = 2131231310;
  public static int tvId = 2131231309;
  public static int tvHeaderName = 2131231307;
  public static int tvHeaderDate = 2131231306;
  public static int tvGrandTotal = 2131231304;
  public static int tvEveningStatus = 2131231303;
  public static int tvError = 2131231302;
  public static int tvDialogTitle = 2131231301;
  public static int tvDeviceId = 2131231300;
  public static int tvDebt = 2131231298;
  public static int tvDateTitle = 2131231297;
  public static int tvDate = 2131231296;
  public static int tvCommissionValue = 2131231294;
  public static int tvCommissionName = 2131231293;
  public static int tvCommissionInfo = 2131231291;
  public static int tvCommission = 2131231290;
  public static int tvBlockedNumber = 2131231289;
  public static int tvAmount = 2131231288;
  public static int tabLayout = 2131231241;
  public static int switchReverse = 2131231240;
  public static int switchMorning = 2131231239;
  public static int switchLifetime = 2131231238;
  public static int switchEvening = 2131231237;
  /**
   * The tvVoucher entries break the descending order. Order carries no meaning, since code refers
   * to each field by name.
   */
  public static int tvVoucherDate = 2131231340;
  public static int tvVoucherName = 2131231341;
  public static int tvVoucherNet = 2131231342;
  public static int tvVoucherCommission = 2131231339;
  public static int tvVoucher = 2131231338;
  public static int tvVoucherTotal = 2131231344;
  public static int tvVoucherNo = 2131231343;
  public static int rvVouchers = 2131231175;
  public static int rvNumbers = 2131231174;
  public static int rvDetail = 2131231173;
  public static int rvDebts = 2131231172;
  public static int rvCommissions = 2131231171;
  public static int recyclerView = 2131231162;
  public static int llEntriesContainer = 2131231041;
  public static int ivSettings = 2131231027;
  public static int ivPaste = 2131231025;
  public static int ivHelp = 2131231024;
  public static int ivCopyVoucher = 2131231023;
  public static int ivContacts = 2131231022;
  public static int ivClipboard = 2131231021;
  public static int ivCalendar = 2131231020;
  public static int ivBack = 2131231019;
  public static int ivAddItem = 2131231018;
  public static int fabSave = 2131230965;
  public static int fabAdd = 2131230964;
  /**
   * fab, fabAdd and fabSave are separate IDs. If one ID is reused within a single hierarchy,
   * findViewById reaches only the first match.
   */
  public static int fab = 2131230963;
  public static int etValidity = 2131230959;
  public static int etPasteArea = 2131230955;
  public static int etName = 2131230954;
  public static int etMultiplier = 2131230953;
  public static int etLicenseKey = 2131230952;
  public static int etDeviceId = 2131230949;
  public static int etCommission = 2131230948;
  public static int etBlockedAmount = 2131230947;
  public static int compose_view = 2131230886;
  public static int cardTelegram = 2131230865;
  public static int cardViber = 2131230866;
  public static int cardRoot = 2131230864;
  public static int cardContainer = 2131230863;
  public static int btnWinningNumbers = 2131230857;
  public static int btnViber = 2131230856;
  public static int btnUsers = 2131230855;
  /**
   * btnTopNumberClose, btnTopCloseNumber and btnCloseNumber are three different IDs. A view
   * answers only to the one its layout declares.
   */
  public static int btnTopNumberClose = 2131230854;
  public static int btnTopCloseNumber = 2131230853;
  public static int btnTelegram = 2131230849;
  public static int btnSubmit = 2131230848;
  public static int btnSettings = 2131230847;
  public static int btnSave = 2131230846;
  public static int btnSalesTime = 2131230845;
  public static int btnSales = 2131230844;
  public static int btnReset = 2131230843;
  public static int btnReports = 2131230842;
  public static int btnPaste = 2131230841;
  public static int btnOutputNumber = 2131230840;
  public static int btnMorningStart = 2131230839;
  public static int btnMorningEnd = 2131230838;
  public static int btnInventory = 2131230837;
  public static int btnFinance = 2131230834;
  public static int btnEveningStart = 2131230833;
  public static int btnEveningEnd = 2131230832;
  public static int btnCopyDeviceId = 2131230831;
  public static int btnCopy = 2131230830;
  public static int btnContact = 2131230829;
  public static int btnCloseNumber = 2131230828;
  public static int btnChangePassword = 2131230826;
  public static int btnCancel = 2131230825;
  public static int btnAddMessage = 2131230824;
  public static int btnActivate = 2131230822;
  /**
   * blocked_numbers_container uses underscores, unlike the camel-case IDs. Code must refer to it
   * by this exact spelling.
   */
  public static int blocked_numbers_container = 2131230815;
}
