package com.google.android.material;

/**
 * Style resource IDs from the Material Components library. Each value must match the entry in the
 * packaged resource table. A mismatched number resolves to another style or throws
 * Resources.NotFoundException.
 */
public abstract class R$style {
  /**
   * The fields are not final, so readers fetch the current value at run time instead of embedding
   * a constant.
   */
  public static int Theme_Design_Light_BottomSheetDialog = 2131755572;
  public static int TextAppearance_MaterialComponents_Badge = 2131755527;
  public static int TextAppearance_Design_CollapsingToolbar_Expanded = 2131755480;
  public static int Widget_Design_AppBarLayout = 2131755844;
  public static int Widget_Design_CollapsingToolbar = 2131755847;
  public static int Widget_Design_NavigationView = 2131755849;
  public static int Widget_Design_TabLayout = 2131755852;
  public static int Widget_Design_TextInputLayout = 2131755854;
  public static int Widget_Design_TextInputEditText = 2131755853;
  public static int Widget_Design_BottomNavigationView = 2131755845;
  public static int Widget_Design_FloatingActionButton = 2131755848;
  public static int Widget_Design_ScrimInsetsFrameLayout = 2131755850;
  /**
   * The modal bottom-sheet widget style is a separate resource from the BottomSheetDialog theme
   * above, with its own ID.
   */
  public static int Widget_Design_BottomSheet_Modal = 2131755846;
  public static int Widget_MaterialComponents_Badge = 2131756030;
  public static int Widget_MaterialComponents_BottomAppBar = 2131756031;
  public static int Widget_MaterialComponents_Button = 2131756039;
  public static int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131756071;
  public static int Widget_MaterialComponents_MaterialCalendar = 2131756072;
  public static int Widget_MaterialComponents_CompoundButton_RadioButton = 2131756064;
  public static int Widget_MaterialComponents_CompoundButton_Switch = 2131756065;
  public static int Widget_MaterialComponents_CompoundButton_CheckBox = 2131756063;
  public static int Widget_MaterialComponents_ShapeableImageView = 2131756108;
  public static int Widget_MaterialComponents_CircularProgressIndicator = 2131756058;
  public static int Widget_MaterialComponents_Slider = 2131756109;
  public static int Widget_MaterialComponents_TimePicker_Clock = 2131756131;
  public static int TextAppearance_AppCompat_Caption = 2131755431;
  public static int TextAppearance_Design_Tab = 2131755490;
  public static int ShapeAppearance_M3_Sys_Shape_Corner_Full = 2131755383;
  public static int Widget_AppCompat_AutoCompleteTextView = 2131755779;
  /**
   * Material3 entries sit beside the MaterialComponents ones with distinct IDs. Choosing one
   * family over the other means passing a different field.
   */
  public static int Widget_Material3_SideSheet = 2131755990;
  public static int Widget_Material3_CompoundButton_MaterialSwitch = 2131755914;
  public static int Widget_Material3_BottomSheet_DragHandle = 2131755870;
  public static int Widget_Material3_SearchBar = 2131755985;
  public static int Widget_Material3_SearchView = 2131755987;
  public static int Widget_MaterialComponents_TimePicker = 2131756129;
  public static int Widget_MaterialComponents_Tooltip = 2131756143;
  public static int Widget_MaterialComponents_Toolbar = 2131756139;
  public static int Widget_MaterialComponents_ChipGroup = 2131756057;
  public static int Widget_MaterialComponents_ProgressIndicator = 2131756107;
  public static int Widget_MaterialComponents_MaterialDivider = 2131756096;
  public static int Widget_MaterialComponents_NavigationRailView = 2131756097;
  public static int Widget_MaterialComponents_Chip_Action = 2131756053;
  public static int Widget_MaterialComponents_CardView = 2131756051;
  public static int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon = 2131756067;
  public static int Widget_MaterialComponents_LinearProgressIndicator = 2131756070;
  /**
   * CardView has no Widget_ prefix. It is a separate style from Widget_MaterialComponents_CardView
   * and has its own ID.
   */
  public static int CardView = 2131755297;
}
