package app.res;

/**
 * Holds two int fields that any code can reassign; layout1 exceeds layout0 by 52.
 */
public abstract class LayoutIds {
  public static int layout0 =  2131427330;
  public static int layout1 =  2131427382;
}
