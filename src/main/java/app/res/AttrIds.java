/*
 * Holds four int fields that any code can reassign; their values are consecutive, from attr0 to
 * attr3.
 */
package app.res;

public abstract class AttrIds {
  public static int attr0 =  2130771997;
  public static int attr1 =  2130771998;
  public static int attr2 =  2130771999;
  public static int attr3 =  2130772000;
}
