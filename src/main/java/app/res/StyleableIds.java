package app.res;

/**
 * Holds fifty distinct int values in public static fields that any code can reassign, with no
 * methods. The list forms two ascending runs, styleable0 to styleable23 and styleable24 to
 * styleable49. The second run ends below where the first starts, so the fields sorted by value
 * would begin at styleable24.
 */
public abstract class StyleableIds {
  /**
   * Because the fields are not final, they are not constant variables: readers fetch the current
   * value at run time, and the fields cannot be used as switch case labels.
   */
  public static int styleable0 =  2130969508;
  public static int styleable1 =  2130969510;
  public static int styleable2 =  2130969512;
  public static int styleable3 =  2130969513;
  public static int styleable4 =  2130969514;
  public static int styleable5 =  2130969518;
  public static int styleable6 =  2130969519;
  public static int styleable7 =  2130969520;
  public static int styleable8 =  2130969522;
  public static int styleable9 =  2130969526;
  public static int styleable10 =  2130969542;
  public static int styleable11 =  2130969559;
  public static int styleable12 =  2130969662;
  public static int styleable13 =  2130969673;
  public static int styleable14 =  2130969709;
  public static int styleable15 =  2130969733;
  public static int styleable16 =  2130969734;
  /**
   * styleable17 through styleable20 run without gaps, from 2130969736 to 2130969739.
   */
  public static int styleable17 =  2130969736;
  public static int styleable18 =  2130969737;
  public static int styleable19 =  2130969738;
  public static int styleable20 =  2130969739;
  public static int styleable21 =  2130969837;
  public static int styleable22 =  2130969872;
  /**
   * styleable23 at 2130970023 is the largest value in the class and ends the first ascending run.
   */
  public static int styleable23 =  2130970023;
  /**
   * styleable24 at 2130968633 is the smallest value in the class and starts the second ascending
   * run.
   */
  public static int styleable24 =  2130968633;
  public static int styleable25 =  2130968705;
  public static int styleable26 =  2130968707;
  public static int styleable27 =  2130968793;
  public static int styleable28 =  2130968864;
  public static int styleable29 =  2130968880;
  public static int styleable30 =  2130968887;
  public static int styleable31 =  2130968955;
  public static int styleable32 =  2130969034;
  public static int styleable33 =  2130969035;
  public static int styleable34 =  2130969036;
  public static int styleable35 =  2130969039;
  public static int styleable36 =  2130969234;
  public static int styleable37 =  2130969235;
  public static int styleable38 =  2130969361;
  public static int styleable39 =  2130969418;
  public static int styleable40 =  2130969419;
  public static int styleable41 =  2130969433;
  public static int styleable42 =  2130969441;
  public static int styleable43 =  2130969444;
  public static int styleable44 =  2130969454;
  public static int styleable45 =  2130969461;
  public static int styleable46 =  2130969462;
  public static int styleable47 =  2130969463;
  public static int styleable48 =  2130969489;
  /**
   * styleable49 at 2130969504 is four below styleable0, so the second run ends just short of where
   * the first begins.
   */
  public static int styleable49 =  2130969504;
}
