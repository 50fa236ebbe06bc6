package app.res;

/**
 * Holds twenty distinct int values in fields that any code can reassign. The values rise strictly
 * with the field number, so field order matches numeric order.
 */
public abstract class MenuIds {
  public static int menu0 =  2131558471;
  public static int menu1 =  2131558482;
  public static int menu2 =  2131558483;
  /**
   * The gap from menu3 to menu4 is 31 (2131558484 to 2131558515), though most neighbours differ by
   * one to eight.
   */
  public static int menu3 =  2131558484;
  public static int menu4 =  2131558515;
  public static int menu5 =  2131558516;
  public static int menu6 =  2131558517;
  public static int menu7 =  2131558519;
  public static int menu8 =  2131558520;
  public static int menu9 =  2131558521;
  public static int menu10 =  2131558522;
  public static int menu11 =  2131558530;
  public static int menu12 =  2131558531;
  public static int menu13 =  2131558532;
  public static int menu14 =  2131558534;
  public static int menu15 =  2131558536;
  public static int menu16 =  2131558539;
  public static int menu17 =  2131558540;
  public static int menu18 =  2131558545;
  public static int menu19 =  2131558546;
}
