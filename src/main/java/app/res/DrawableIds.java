package app.res;

/**
 * Non-final static fields read at run time. Values rise strictly with the index.
 */
public abstract class DrawableIds {
  public static int drawable0 =  2131231253;
  public static int drawable1 =  2131231586;
  public static int drawable2 =  2131231588;
  public static int drawable3 =  2131231609;
  public static int drawable4 =  2131231610;
  public static int drawable5 =  2131231611;
  public static int drawable6 =  2131231620;
  public static int drawable7 =  2131231623;
  public static int drawable8 =  2131231648;
}
