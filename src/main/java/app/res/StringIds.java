package app.res;

/**
 * Holds thirty-four distinct int values in public static fields that any code can reassign, with
 * no methods. The values do not ascend with the field number, so code must look each one up by
 * field name.
 */
public abstract class StringIds {
  /**
   * string0 through string5 run without gaps, from 2131951836 to 2131951841.
   */
  public static int string0 =  2131951836;
  public static int string1 =  2131951837;
  public static int string2 =  2131951838;
  public static int string3 =  2131951839;
  public static int string4 =  2131951840;
  public static int string5 =  2131951841;
  public static int string6 =  2131951878;
  public static int string7 =  2131951908;
  /**
   * Numeric order drops here: string8 at 2131951663 is the smallest value, 245 below string7 at
   * 2131951908. From string8 to string33 the values rise again.
   */
  public static int string8 =  2131951663;
  public static int string9 =  2131951675;
  public static int string10 =  2131951676;
  public static int string11 =  2131951677;
  public static int string12 =  2131951679;
  public static int string13 =  2131951715;
  public static int string14 =  2131951717;
  public static int string15 =  2131951765;
  public static int string16 =  2131951766;
  public static int string17 =  2131951767;
  public static int string18 =  2131951768;
  public static int string19 =  2131951769;
  public static int string20 =  2131951779;
  public static int string21 =  2131951780;
  public static int string22 =  2131951781;
  public static int string23 =  2131951784;
  public static int string24 =  2131951797;
  public static int string25 =  2131951798;
  public static int string26 =  2131951799;
  public static int string27 =  2131951800;
  public static int string28 =  2131951813;
  public static int string29 =  2131951814;
  public static int string30 =  2131951819;
  public static int string31 =  2131951820;
  public static int string32 =  2131951828;
  /**
   * string33 is one below string0, so in sorted order it comes directly before the string0 run.
   */
  public static int string33 =  2131951835;
}
