package app.res;

/**
 * Holds six int fields that any code can reassign, in strictly ascending order; bool3 and bool4
 * differ by exactly one.
 */
public abstract class BoolIds {
  public static int bool0 =  2131099749;
  public static int bool1 =  2131100556;
  public static int bool2 =  2131100581;
  public static int bool3 =  2131100608;
  public static int bool4 =  2131100609;
  public static int bool5 =  2131100612;
}
