package app.res;

/**
 * Holds fifty-five distinct int values in public static non-final fields that any code can
 * reassign. Because they are not constant variables, their values are read at run time and not
 * copied into calling code. For the same reason they cannot serve as case labels in a switch;
 * callers have to compare them with if/else.
 */
public abstract class IdIds {
  /**
   * id0 and id1 are one apart (2131362501 and 2131362502), and id0 sits directly after id54 at
   * 2131362500.
   */
  public static int id0 =  2131362501;
  public static int id1 =  2131362502;
  public static int id2 =  2131362514;
  public static int id3 =  2131362516;
  public static int id4 =  2131362517;
  public static int id5 =  2131362518;
  public static int id6 =  2131362519;
  public static int id7 =  2131362521;
  public static int id8 =  2131362522;
  public static int id9 =  2131362523;
  public static int id10 =  2131362524;
  public static int id11 =  2131362525;
  public static int id12 =  2131362528;
  public static int id13 =  2131362535;
  public static int id14 =  2131362537;
  public static int id15 =  2131362541;
  public static int id16 =  2131362735;
  public static int id17 =  2131362757;
  public static int id18 =  2131362758;
  public static int id19 =  2131362836;
  public static int id20 =  2131362837;
  public static int id21 =  2131362842;
  public static int id22 =  2131362843;
  public static int id23 =  2131362844;
  public static int id24 =  2131362845;
  public static int id25 =  2131362846;
  /**
   * Numeric order breaks here: id26 at 2131362018 is the smallest value in the class, below id25
   * at 2131362846. From here low values alternate with the continuing high run up to id31.
   */
  public static int id26 =  2131362018;
  public static int id27 =  2131362847;
  public static int id28 =  2131362055;
  public static int id29 =  2131362870;
  public static int id30 =  2131362072;
  /**
   * id31 at 2131363049 is the largest value in the class, more than 170 above any other field.
   */
  public static int id31 =  2131363049;
  public static int id32 =  2131362088;
  public static int id33 =  2131362109;
  public static int id34 =  2131362127;
  public static int id35 =  2131362129;
  public static int id36 =  2131362130;
  public static int id37 =  2131362213;
  public static int id38 =  2131362250;
  public static int id39 =  2131362327;
  /**
   * From id40 to id52 the values rise by one each step, from 2131362485 to 2131362497; id53 then
   * skips 2131362498.
   */
  public static int id40 =  2131362485;
  public static int id41 =  2131362486;
  public static int id42 =  2131362487;
  public static int id43 =  2131362488;
  public static int id44 =  2131362489;
  public static int id45 =  2131362490;
  public static int id46 =  2131362491;
  public static int id47 =  2131362492;
  public static int id48 =  2131362493;
  public static int id49 =  2131362494;
  public static int id50 =  2131362495;
  public static int id51 =  2131362496;
  public static int id52 =  2131362497;
  public static int id53 =  2131362499;
  public static int id54 =  2131362500;
}
