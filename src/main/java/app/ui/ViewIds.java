package app.ui;

/** View resource identifiers, named after their hexadecimal value. */
public abstract class ViewIds {
    /**
     * Each value is the field name's eight hex digits read as a decimal int. The top byte 0x7f is
     * the package, the next byte 0x0a is the resource type, and the low 16 bits are the entry.
     * 0x7f0a0000 is 2131361792, so entry 0x0009 gives 2131361801.
     */
    public static int id_7f0a0009 = 2131361801;
    /**
     * These fields are static but not final, so javac does not inline them into callers. Each use
     * reads the field at run time, and an assignment anywhere changes every later read.
     */
    public static int id_7f0a0035 = 2131361845;
    /**
     * The code uses only the value; the name is just a label. A field whose name and value
     * disagree would read correctly yet point at a different view.
     */
    public static int id_7f0a0050 = 2131361872;
    public static int id_7f0a005c = 2131361884;
    public static int id_7f0a005d = 2131361885;
    public static int id_7f0a0069 = 2131361897;
    public static int id_7f0a006d = 2131361901;
    public static int id_7f0a006e = 2131361902;
    public static int id_7f0a007e = 2131361918;
    public static int id_7f0a007f = 2131361919;
    public static int id_7f0a0081 = 2131361921;
    public static int id_7f0a0084 = 2131361924;
    public static int id_7f0a0085 = 2131361925;
    public static int id_7f0a0086 = 2131361926;
    public static int id_7f0a0087 = 2131361927;
    public static int id_7f0a0093 = 2131361939;
    public static int id_7f0a0094 = 2131361940;
    public static int id_7f0a0095 = 2131361941;
    public static int id_7f0a0096 = 2131361942;
    public static int id_7f0a0097 = 2131361943;
    public static int id_7f0a0098 = 2131361944;
    public static int id_7f0a0099 = 2131361945;
    public static int id_7f0a009a = 2131361946;
    public static int id_7f0a009b = 2131361947;
    public static int id_7f0a009c = 2131361948;
    /**
     * Entries are sparse. 0x009d is absent between 009c and 009e, so no field exists for it, and
     * nothing here should refer to it.
     */
    public static int id_7f0a009e = 2131361950;

    public static int id_7f0a009f = 2131361951;
    public static int id_7f0a00a0 = 2131361952;
    public static int id_7f0a00a1 = 2131361953;
    public static int id_7f0a00a2 = 2131361954;
    public static int id_7f0a00a3 = 2131361955;
    public static int id_7f0a00a4 = 2131361956;
    public static int id_7f0a00a5 = 2131361957;
    public static int id_7f0a00a6 = 2131361958;
    public static int id_7f0a00a7 = 2131361959;
    public static int id_7f0a00a8 = 2131361960;
    public static int id_7f0a00a9 = 2131361961;
    public static int id_7f0a00aa = 2131361962;
    public static int id_7f0a00ab = 2131361963;
    public static int id_7f0a00ac = 2131361964;
    public static int id_7f0a00ad = 2131361965;
    public static int id_7f0a00ae = 2131361966;
    public static int id_7f0a00af = 2131361967;
    public static int id_7f0a00b0 = 2131361968;
    public static int id_7f0a00b2 = 2131361970;
    public static int id_7f0a00b3 = 2131361971;
    public static int id_7f0a00b4 = 2131361972;
    public static int id_7f0a00b5 = 2131361973;
    public static int id_7f0a00b6 = 2131361974;
    public static int id_7f0a00b7 = 2131361975;
    public static int id_7f0a00b9 = 2131361977;
    public static int id_7f0a00ba = 2131361978;

    public static int id_7f0a00bb = 2131361979;
    public static int id_7f0a00bc = 2131361980;
    public static int id_7f0a00bd = 2131361981;
    public static int id_7f0a00be = 2131361982;
    public static int id_7f0a00bf = 2131361983;
    public static int id_7f0a00c0 = 2131361984;
    public static int id_7f0a00c1 = 2131361985;
    public static int id_7f0a00c2 = 2131361986;
    public static int id_7f0a00c3 = 2131361987;
    public static int id_7f0a00c4 = 2131361988;
    public static int id_7f0a00c5 = 2131361989;
    public static int id_7f0a00c6 = 2131361990;
    public static int id_7f0a00c7 = 2131361991;
    public static int id_7f0a00c8 = 2131361992;
    public static int id_7f0a00c9 = 2131361993;
    public static int id_7f0a00ca = 2131361994;
    public static int id_7f0a00cb = 2131361995;
    public static int id_7f0a00cc = 2131361996;
    public static int id_7f0a00cd = 2131361997;
    public static int id_7f0a00ce = 2131361998;
    public static int id_7f0a00cf = 2131361999;
    public static int id_7f0a00d0 = 2131362000;
    public static int id_7f0a00d1 = 2131362001;
    public static int id_7f0a00d2 = 2131362002;
    public static int id_7f0a00d3 = 2131362003;
    public static int id_7f0a00d4 = 2131362004;

    public static int id_7f0a00d5 = 2131362005;
    public static int id_7f0a00d6 = 2131362006;
    public static int id_7f0a00d8 = 2131362008;
    public static int id_7f0a00d9 = 2131362009;
    public static int id_7f0a00da = 2131362010;
    public static int id_7f0a00db = 2131362011;
    public static int id_7f0a00dc = 2131362012;
    public static int id_7f0a00dd = 2131362013;
    public static int id_7f0a00de = 2131362014;
    public static int id_7f0a00e1 = 2131362017;
    public static int id_7f0a00ea = 2131362026;
    public static int id_7f0a00f1 = 2131362033;
    public static int id_7f0a00f9 = 2131362041;
    /**
     * 0x0108 is 264, so 2131361792 + 264 = 2131362056. Entries 0x00fa to 0x0107 have no field.
     */
    public static int id_7f0a0108 = 2131362056;
    public static int id_7f0a0109 = 2131362057;
    public static int id_7f0a010a = 2131362058;
    public static int id_7f0a010b = 2131362059;
    public static int id_7f0a010c = 2131362060;
    public static int id_7f0a010d = 2131362061;
    public static int id_7f0a010e = 2131362062;
    public static int id_7f0a010f = 2131362063;
    public static int id_7f0a0110 = 2131362064;
    public static int id_7f0a0111 = 2131362065;
    public static int id_7f0a0112 = 2131362066;
    public static int id_7f0a0113 = 2131362067;
    public static int id_7f0a0114 = 2131362068;

    public static int id_7f0a0115 = 2131362069;
    public static int id_7f0a0116 = 2131362070;
    public static int id_7f0a0120 = 2131362080;
    public static int id_7f0a0121 = 2131362081;
    public static int id_7f0a0122 = 2131362082;
    public static int id_7f0a0123 = 2131362083;
    public static int id_7f0a0124 = 2131362084;
    public static int id_7f0a0125 = 2131362085;
    public static int id_7f0a012a = 2131362090;
    public static int id_7f0a012d = 2131362093;
    public static int id_7f0a012e = 2131362094;
    public static int id_7f0a012f = 2131362095;
    public static int id_7f0a0141 = 2131362113;
    public static int id_7f0a0144 = 2131362116;
    public static int id_7f0a0147 = 2131362119;
    public static int id_7f0a0154 = 2131362132;
    public static int id_7f0a0155 = 2131362133;
    public static int id_7f0a015f = 2131362143;
    public static int id_7f0a0160 = 2131362144;
    public static int id_7f0a016f = 2131362159;
    public static int id_7f0a0170 = 2131362160;
    public static int id_7f0a0171 = 2131362161;
    public static int id_7f0a0173 = 2131362163;
    public static int id_7f0a0174 = 2131362164;
    public static int id_7f0a0175 = 2131362165;
    public static int id_7f0a0188 = 2131362184;

    public static int id_7f0a018b = 2131362187;
    public static int id_7f0a0196 = 2131362198;
    public static int id_7f0a0199 = 2131362201;
    public static int id_7f0a019a = 2131362202;
    public static int id_7f0a019b = 2131362203;
    public static int id_7f0a019c = 2131362204;
    public static int id_7f0a019d = 2131362205;
    public static int id_7f0a01aa = 2131362218;
    public static int id_7f0a01ab = 2131362219;
    public static int id_7f0a01ac = 2131362220;
    public static int id_7f0a01ad = 2131362221;
    public static int id_7f0a01ae = 2131362222;
    public static int id_7f0a01af = 2131362223;
    public static int id_7f0a01b1 = 2131362225;
    public static int id_7f0a01bc = 2131362236;
    public static int id_7f0a01c1 = 2131362241;
    public static int id_7f0a01c2 = 2131362242;
    public static int id_7f0a01c3 = 2131362243;
    public static int id_7f0a01c4 = 2131362244;
    public static int id_7f0a01c5 = 2131362245;
    public static int id_7f0a01c6 = 2131362246;
    public static int id_7f0a01c7 = 2131362247;
    public static int id_7f0a01c8 = 2131362248;
    public static int id_7f0a01c9 = 2131362249;
    public static int id_7f0a01cc = 2131362252;
    public static int id_7f0a01d4 = 2131362260;

    public static int id_7f0a01d6 = 2131362262;
    public static int id_7f0a01d8 = 2131362264;
    public static int id_7f0a01d9 = 2131362265;
    public static int id_7f0a01da = 2131362266;
    public static int id_7f0a01e2 = 2131362274;
    public static int id_7f0a01e3 = 2131362275;
    public static int id_7f0a01e7 = 2131362279;
    public static int id_7f0a01e8 = 2131362280;
    public static int id_7f0a01e9 = 2131362281;
    public static int id_7f0a01ea = 2131362282;
    public static int id_7f0a01eb = 2131362283;
    public static int id_7f0a01ec = 2131362284;
    public static int id_7f0a01ed = 2131362285;
    public static int id_7f0a01ef = 2131362287;
    public static int id_7f0a01f1 = 2131362289;
    public static int id_7f0a01f8 = 2131362296;
    public static int id_7f0a01fa = 2131362298;
    public static int id_7f0a01fc = 2131362300;
    public static int id_7f0a01fd = 2131362301;
    public static int id_7f0a01fe = 2131362302;
    public static int id_7f0a01ff = 2131362303;
    /**
     * Entry 0x0200 is 512, so 2131361792 + 512 = 2131362304, one past 2131362303 on the line
     * above.
     */
    public static int id_7f0a0200 = 2131362304;
    public static int id_7f0a0201 = 2131362305;
    public static int id_7f0a0207 = 2131362311;
    public static int id_7f0a020a = 2131362314;
    public static int id_7f0a020b = 2131362315;

    public static int id_7f0a020c = 2131362316;
    public static int id_7f0a020d = 2131362317;
    public static int id_7f0a0210 = 2131362320;
    public static int id_7f0a0213 = 2131362323;
    public static int id_7f0a021a = 2131362330;
    public static int id_7f0a0221 = 2131362337;
    public static int id_7f0a0222 = 2131362338;
    public static int id_7f0a0223 = 2131362339;
    public static int id_7f0a0224 = 2131362340;
    public static int id_7f0a0225 = 2131362341;
    public static int id_7f0a0226 = 2131362342;
    public static int id_7f0a0227 = 2131362343;
    public static int id_7f0a022d = 2131362349;
    public static int id_7f0a022e = 2131362350;
    public static int id_7f0a022f = 2131362351;
    public static int id_7f0a0230 = 2131362352;
    public static int id_7f0a0231 = 2131362353;
    public static int id_7f0a0232 = 2131362354;
    public static int id_7f0a0233 = 2131362355;
    public static int id_7f0a0234 = 2131362356;
    public static int id_7f0a0236 = 2131362358;
    public static int id_7f0a0237 = 2131362359;
    public static int id_7f0a0238 = 2131362360;
    public static int id_7f0a0239 = 2131362361;
    public static int id_7f0a023a = 2131362362;
    public static int id_7f0a023b = 2131362363;

    public static int id_7f0a023c = 2131362364;
    public static int id_7f0a023d = 2131362365;
    public static int id_7f0a023f = 2131362367;
    public static int id_7f0a0241 = 2131362369;
    public static int id_7f0a0242 = 2131362370;
    public static int id_7f0a0243 = 2131362371;
    public static int id_7f0a0244 = 2131362372;
    public static int id_7f0a0245 = 2131362373;
    public static int id_7f0a0246 = 2131362374;
    public static int id_7f0a0247 = 2131362375;
    public static int id_7f0a0248 = 2131362376;
    public static int id_7f0a024a = 2131362378;
    public static int id_7f0a024e = 2131362382;
    public static int id_7f0a024f = 2131362383;
    public static int id_7f0a0250 = 2131362384;
    public static int id_7f0a0251 = 2131362385;
    public static int id_7f0a0252 = 2131362386;
    public static int id_7f0a0253 = 2131362387;
    public static int id_7f0a0255 = 2131362389;
    public static int id_7f0a0256 = 2131362390;
    public static int id_7f0a0258 = 2131362392;
    public static int id_7f0a0259 = 2131362393;
    public static int id_7f0a025b = 2131362395;
    public static int id_7f0a025c = 2131362396;
    public static int id_7f0a025d = 2131362397;
    public static int id_7f0a025e = 2131362398;

    public static int id_7f0a025f = 2131362399;
    public static int id_7f0a0260 = 2131362400;
    public static int id_7f0a0261 = 2131362401;
    public static int id_7f0a0262 = 2131362402;
    public static int id_7f0a0263 = 2131362403;
    public static int id_7f0a0264 = 2131362404;
    public static int id_7f0a0265 = 2131362405;
    public static int id_7f0a0267 = 2131362407;
    public static int id_7f0a0272 = 2131362418;
    public static int id_7f0a0276 = 2131362422;
    public static int id_7f0a027b = 2131362427;
    public static int id_7f0a0282 = 2131362434;
    public static int id_7f0a0284 = 2131362436;
    public static int id_7f0a0285 = 2131362437;
    public static int id_7f0a0286 = 2131362438;
    public static int id_7f0a0287 = 2131362439;
    public static int id_7f0a0288 = 2131362440;
    public static int id_7f0a0289 = 2131362441;
    public static int id_7f0a028a = 2131362442;
    public static int id_7f0a028c = 2131362444;
    public static int id_7f0a028d = 2131362445;
    public static int id_7f0a028e = 2131362446;
    public static int id_7f0a0293 = 2131362451;
    public static int id_7f0a029f = 2131362463;
    public static int id_7f0a02a5 = 2131362469;
    public static int id_7f0a02a7 = 2131362471;

    public static int id_7f0a02ab = 2131362475;
    public static int id_7f0a02ac = 2131362476;
    public static int id_7f0a02ad = 2131362477;
    /**
     * 0x02c9 is 713, giving 2131362505. Jumps like the one from 0x02ad are expected in this sparse
     * table.
     */
    public static int id_7f0a02c9 = 2131362505;
    public static int id_7f0a02d1 = 2131362513;
    public static int id_7f0a02f0 = 2131362544;
    public static int id_7f0a02f1 = 2131362545;
    public static int id_7f0a02f2 = 2131362546;
    public static int id_7f0a02f3 = 2131362547;
    public static int id_7f0a02f4 = 2131362548;
    public static int id_7f0a0304 = 2131362564;
    public static int id_7f0a0305 = 2131362565;
    public static int id_7f0a0314 = 2131362580;
    public static int id_7f0a0315 = 2131362581;
    public static int id_7f0a032d = 2131362605;
    public static int id_7f0a032e = 2131362606;
    public static int id_7f0a033e = 2131362622;
    public static int id_7f0a033f = 2131362623;
    public static int id_7f0a0340 = 2131362624;
    public static int id_7f0a0341 = 2131362625;
    public static int id_7f0a0342 = 2131362626;
    public static int id_7f0a0344 = 2131362628;
    public static int id_7f0a0345 = 2131362629;
    public static int id_7f0a0347 = 2131362631;
    public static int id_7f0a0348 = 2131362632;
    public static int id_7f0a034f = 2131362639;

    public static int id_7f0a0352 = 2131362642;
    public static int id_7f0a0353 = 2131362643;
    public static int id_7f0a0354 = 2131362644;
    public static int id_7f0a0355 = 2131362645;
    public static int id_7f0a0356 = 2131362646;
    public static int id_7f0a0357 = 2131362647;
    public static int id_7f0a0358 = 2131362648;
    public static int id_7f0a0359 = 2131362649;
    public static int id_7f0a035a = 2131362650;
    public static int id_7f0a035f = 2131362655;
    public static int id_7f0a0360 = 2131362656;
    public static int id_7f0a0361 = 2131362657;
    public static int id_7f0a0362 = 2131362658;
    public static int id_7f0a0363 = 2131362659;
    public static int id_7f0a0364 = 2131362660;
    public static int id_7f0a0365 = 2131362661;
    public static int id_7f0a0366 = 2131362662;
    public static int id_7f0a0367 = 2131362663;
    public static int id_7f0a0368 = 2131362664;
    public static int id_7f0a036a = 2131362666;
    public static int id_7f0a036c = 2131362668;
    public static int id_7f0a036d = 2131362669;
    public static int id_7f0a036e = 2131362670;
    public static int id_7f0a0379 = 2131362681;
    public static int id_7f0a037f = 2131362687;
    public static int id_7f0a0380 = 2131362688;

    public static int id_7f0a0381 = 2131362689;
    public static int id_7f0a0382 = 2131362690;
    public static int id_7f0a0383 = 2131362691;
    public static int id_7f0a0384 = 2131362692;
    public static int id_7f0a0385 = 2131362693;
    public static int id_7f0a0386 = 2131362694;
    public static int id_7f0a0387 = 2131362695;
    public static int id_7f0a0388 = 2131362696;
    public static int id_7f0a0389 = 2131362697;
    public static int id_7f0a038a = 2131362698;
    public static int id_7f0a038b = 2131362699;
    public static int id_7f0a038c = 2131362700;
    public static int id_7f0a0390 = 2131362704;
    public static int id_7f0a0391 = 2131362705;
    public static int id_7f0a039a = 2131362714;
    public static int id_7f0a03a6 = 2131362726;
    public static int id_7f0a03a7 = 2131362727;
    public static int id_7f0a03a8 = 2131362728;
    public static int id_7f0a03a9 = 2131362729;
    public static int id_7f0a03aa = 2131362730;
    public static int id_7f0a03ac = 2131362732;
    public static int id_7f0a03b1 = 2131362737;
    public static int id_7f0a03b2 = 2131362738;
    public static int id_7f0a03b3 = 2131362739;
    public static int id_7f0a03b4 = 2131362740;
    public static int id_7f0a03b5 = 2131362741;

    public static int id_7f0a03bc = 2131362748;
    public static int id_7f0a03bd = 2131362749;
    public static int id_7f0a03be = 2131362750;
    public static int id_7f0a03bf = 2131362751;
    public static int id_7f0a03c9 = 2131362761;
    public static int id_7f0a03d8 = 2131362776;
    public static int id_7f0a03df = 2131362783;
    /**
     * 0x0402 is 1026, giving 2131362818. Fields stay in ascending entry order, which keeps gaps
     * and duplicates easy to spot.
     */
    public static int id_7f0a0402 = 2131362818;
    public static int id_7f0a0403 = 2131362819;
    public static int id_7f0a0405 = 2131362821;
    public static int id_7f0a0406 = 2131362822;
    public static int id_7f0a0407 = 2131362823;
    public static int id_7f0a0408 = 2131362824;
    public static int id_7f0a0409 = 2131362825;
    public static int id_7f0a040a = 2131362826;
    public static int id_7f0a040e = 2131362830;
    public static int id_7f0a040f = 2131362831;
    public static int id_7f0a0410 = 2131362832;
    public static int id_7f0a0411 = 2131362833;
    public static int id_7f0a0412 = 2131362834;
    public static int id_7f0a0421 = 2131362849;
    public static int id_7f0a0422 = 2131362850;
    public static int id_7f0a0423 = 2131362851;
    public static int id_7f0a0424 = 2131362852;
    public static int id_7f0a0426 = 2131362854;
    public static int id_7f0a0427 = 2131362855;

    public static int id_7f0a042a = 2131362858;
    public static int id_7f0a042e = 2131362862;
    public static int id_7f0a0431 = 2131362865;
    public static int id_7f0a0433 = 2131362867;
    public static int id_7f0a044f = 2131362895;
    public static int id_7f0a0451 = 2131362897;
    public static int id_7f0a0453 = 2131362899;
    public static int id_7f0a0455 = 2131362901;
    public static int id_7f0a0456 = 2131362902;
    public static int id_7f0a0458 = 2131362904;
    public static int id_7f0a0459 = 2131362905;
    public static int id_7f0a045a = 2131362906;
    public static int id_7f0a045b = 2131362907;
    public static int id_7f0a045c = 2131362908;
    public static int id_7f0a045d = 2131362909;
    public static int id_7f0a0460 = 2131362912;
    public static int id_7f0a0461 = 2131362913;
    public static int id_7f0a0462 = 2131362914;
    public static int id_7f0a0463 = 2131362915;
    public static int id_7f0a0464 = 2131362916;
    public static int id_7f0a0465 = 2131362917;
    public static int id_7f0a0467 = 2131362919;
    public static int id_7f0a046f = 2131362927;
    public static int id_7f0a0471 = 2131362929;
    public static int id_7f0a0472 = 2131362930;
    /**
     * 0x04ad is 1197, so 2131361792 + 1197 = 2131362989.
     */
    public static int id_7f0a04ad = 2131362989;

    public static int id_7f0a04af = 2131362991;
    public static int id_7f0a04b0 = 2131362992;
    public static int id_7f0a04b1 = 2131362993;
    public static int id_7f0a04b2 = 2131362994;
    public static int id_7f0a04b3 = 2131362995;
    public static int id_7f0a04b4 = 2131362996;
    public static int id_7f0a04b5 = 2131362997;
    public static int id_7f0a04b7 = 2131362999;
    public static int id_7f0a04b8 = 2131363000;
    public static int id_7f0a04b9 = 2131363001;
    public static int id_7f0a04bc = 2131363004;
    public static int id_7f0a04bd = 2131363005;
    public static int id_7f0a04be = 2131363006;
    public static int id_7f0a04c0 = 2131363008;
    public static int id_7f0a04c1 = 2131363009;
    public static int id_7f0a04c2 = 2131363010;
    public static int id_7f0a04c3 = 2131363011;
    public static int id_7f0a04c5 = 2131363013;
    public static int id_7f0a04c6 = 2131363014;
    public static int id_7f0a04c7 = 2131363015;
    public static int id_7f0a04c9 = 2131363017;
    public static int id_7f0a04ca = 2131363018;
    public static int id_7f0a04cb = 2131363019;
    public static int id_7f0a04cc = 2131363020;
    public static int id_7f0a04cd = 2131363021;
    public static int id_7f0a04cf = 2131363023;

    public static int id_7f0a04d0 = 2131363024;
    public static int id_7f0a04d1 = 2131363025;
    public static int id_7f0a04d2 = 2131363026;
    public static int id_7f0a04d4 = 2131363028;
    public static int id_7f0a04d5 = 2131363029;
    public static int id_7f0a04d6 = 2131363030;
    public static int id_7f0a04d7 = 2131363031;
    public static int id_7f0a04de = 2131363038;
    public static int id_7f0a04e0 = 2131363040;
    public static int id_7f0a04e1 = 2131363041;
    public static int id_7f0a04e2 = 2131363042;
    public static int id_7f0a04e3 = 2131363043;
    public static int id_7f0a04f0 = 2131363056;
    public static int id_7f0a04f1 = 2131363057;
    public static int id_7f0a04f2 = 2131363058;
    public static int id_7f0a04f3 = 2131363059;
    public static int id_7f0a04f4 = 2131363060;
    public static int id_7f0a04f5 = 2131363061;
    public static int id_7f0a04f6 = 2131363062;
    public static int id_7f0a04f8 = 2131363064;
    public static int id_7f0a04fd = 2131363069;
    public static int id_7f0a04fe = 2131363070;
    public static int id_7f0a052f = 2131363119;
    public static int id_7f0a053f = 2131363135;
    public static int id_7f0a0542 = 2131363138;
    /**
     * This is the largest entry, 0x0546 (1350), giving 2131363142. With 0x7f as the top byte the
     * sign bit is clear, so every value is positive. To add an id, add the entry to 2131361792 and
     * use the same eight hex digits in the name.
     */
    public static int id_7f0a0546 = 2131363142;
}
