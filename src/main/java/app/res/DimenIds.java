/*
 * Holds fifty-five distinct int values in public static fields, with no methods. The fields are
 * not final, so any code can reassign them, and every later read sees the new value. Field
 * numbering does not follow numeric order, so callers must reach each value by its field name, not
 * by index position or by sorting the values.
 */
package app.res;

/**
 * Being abstract, the class cannot be created with new, though a subclass could be; all fields are
 * static, so reading them needs no instance.
 */
public abstract class DimenIds {
  /**
   * dimen0 through dimen5 run without gaps, from 2131166027 to 2131166032.
   */
  public static int dimen0 =  2131166027;
  public static int dimen1 =  2131166028;
  public static int dimen2 =  2131166029;
  public static int dimen3 =  2131166030;
  public static int dimen4 =  2131166031;
  public static int dimen5 =  2131166032;
  public static int dimen6 =  2131166037;
  public static int dimen7 =  2131166038;
  public static int dimen8 =  2131166085;
  public static int dimen9 =  2131166086;
  public static int dimen10 =  2131166088;
  public static int dimen11 =  2131166092;
  public static int dimen12 =  2131166093;
  public static int dimen13 =  2131166094;
  public static int dimen14 =  2131166106;
  public static int dimen15 =  2131166107;
  public static int dimen16 =  2131166108;
  public static int dimen17 =  2131166109;
  public static int dimen18 =  2131166110;
  public static int dimen19 =  2131166131;
  public static int dimen20 =  2131166133;
  public static int dimen21 =  2131166162;
  public static int dimen22 =  2131166193;
  public static int dimen23 =  2131166196;
  public static int dimen24 =  2131166209;
  public static int dimen25 =  2131166222;
  /**
   * Values stop ascending here: dimen26 is 2131165303, far below dimen25 at 2131166222. Lower
   * values then alternate with the next values of the upper run up to dimen31.
   */
  public static int dimen26 =  2131165303;
  public static int dimen27 =  2131166223;
  public static int dimen28 =  2131165318;
  public static int dimen29 =  2131166224;
  public static int dimen30 =  2131165328;
  public static int dimen31 =  2131166225;
  public static int dimen32 =  2131165343;
  public static int dimen33 =  2131165344;
  public static int dimen34 =  2131165350;
  public static int dimen35 =  2131165404;
  public static int dimen36 =  2131165405;
  public static int dimen37 =  2131165408;
  public static int dimen38 =  2131165409;
  public static int dimen39 =  2131165410;
  public static int dimen40 =  2131165470;
  public static int dimen41 =  2131165472;
  public static int dimen42 =  2131165474;
  public static int dimen43 =  2131165475;
  public static int dimen44 =  2131165681;
  public static int dimen45 =  2131165863;
  public static int dimen46 =  2131166007;
  public static int dimen47 =  2131166008;
  public static int dimen48 =  2131166009;
  public static int dimen49 =  2131166015;
  public static int dimen50 =  2131166018;
  public static int dimen51 =  2131166023;
  public static int dimen52 =  2131166024;
  public static int dimen53 =  2131166025;
  /**
   * dimen54 is one below dimen0, so in sorted order the run from dimen46 comes just before dimen0.
   */
  public static int dimen54 =  2131166026;
}
