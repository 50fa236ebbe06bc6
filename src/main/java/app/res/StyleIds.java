package app.res;

/**
 * Holds twenty-three distinct int values in fields that any code can reassign. The values rise
 * strictly with the field number, so field order and numeric order agree.
 */
public abstract class StyleIds {
  public static int style0 =  2132017470;
  /**
   * Gaps vary widely: style0 to style1 is 301 (2132017470 to 2132017771), while style11 and
   * style12 differ by one.
   */
  public static int style1 =  2132017771;
  public static int style2 =  2132018049;
  public static int style3 =  2132018051;
  public static int style4 =  2132018058;
  public static int style5 =  2132018059;
  public static int style6 =  2132018173;
  public static int style7 =  2132018226;
  public static int style8 =  2132018273;
  public static int style9 =  2132018281;
  public static int style10 =  2132018295;
  public static int style11 =  2132018305;
  public static int style12 =  2132018306;
  public static int style13 =  2132018309;
  public static int style14 =  2132018312;
  public static int style15 =  2132018313;
  public static int style16 =  2132018314;
  public static int style17 =  2132018338;
  public static int style18 =  2132018349;
  public static int style19 =  2132018350;
  public static int style20 =  2132018371;
  public static int style21 =  2132018373;
  public static int style22 =  2132018381;
}
