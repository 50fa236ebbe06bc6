/*
 * Holds two groups of static data: the RES_* ints, whose values all lie between 0 and 74, and the
 * ATTRS_* int arrays, which hold from one to 75 entries each. No method is declared. The class is
 * abstract and has only static fields, so callers read the data through the class name, as in
 * ResourceIds.ATTRS_0, and never through an instance. The fields are set when the class is first
 * initialized, in declaration order. Each ATTRS_* field then holds a single array object that
 * every reader shares. A RES value only means something as a position inside an array, so the
 * order of entries in every ATTRS array is part of what callers depend on.
 */
package app.res;

// Styleable attribute indexes (RES_*) and the attribute id arrays they index into (ATTRS_*).
public abstract class ResourceIds
{
    /**
     * None of these fields is final. Because of that, none is a compile-time constant: the
     * compiler can't inline them into other classes, and they can't serve as switch case labels.
     * Each read fetches the current field value at run time. The RES values climb in several
     * interleaved runs rather than in one sequence. This field starts a run 10, 11, 12 and so on,
     * carried on by RES_7 and RES_14, with entries from the other runs falling between them.
     */
    public static int RES_0 = 10;
    public static int RES_1 = 17;
    public static int RES_2 = 1;
    public static int RES_3 = 1;
    public static int RES_4 = 3;
    public static int RES_5 = 4;
    /**
     * This field opens the longest run. It rises by exactly one every six or seven fields, from 28
     * here up to 74 near the end of the list. Traced: RES_6 = 28, RES_13 = 29, RES_19 = 30, RES_25
     * = 31. Adding a new RES field in the middle of the list therefore doesn't shift any existing
     * value, since each value is written out literally and not counted from its position.
     */
    public static int RES_6 = 28;
    public static int RES_7 = 11;
    public static int RES_8 = 18;
    public static int RES_9 = 2;
    public static int RES_10 = 2;
    public static int RES_11 = 4;
    public static int RES_12 = 5;
    public static int RES_13 = 29;
    public static int RES_14 = 12;
    public static int RES_15 = 19;
    public static int RES_16 = 3;
    public static int RES_17 = 3;
    public static int RES_18 = 6;
    public static int RES_19 = 30;
    public static int RES_20 = 13;
    public static int RES_21 = 20;
    public static int RES_22 = 4;
    public static int RES_23 = 4;
    /**
     * Zero picks the first entry of whatever array it is used with. Every ATTRS array in this
     * class has at least one entry, so index 0 is in range for each of them. By contrast, index 1
     * already runs past the end of the single-entry arrays ATTRS_20, ATTRS_51, ATTRS_53, ATTRS_54,
     * ATTRS_63, ATTRS_64 and ATTRS_67.
     */
    public static int RES_24 = 0;
    public static int RES_25 = 31;
    public static int RES_26 = 14;
    public static int RES_27 = 21;
    public static int RES_28 = 5;
    public static int RES_29 = 1;
    public static int RES_30 = 32;
    public static int RES_31 = 15;
    public static int RES_32 = 22;
    public static int RES_33 = 7;
    public static int RES_34 = 2;
    public static int RES_35 = 33;
    public static int RES_36 = 23;
    public static int RES_37 = 8;
    public static int RES_38 = 0;
    public static int RES_39 = 34;
    public static int RES_40 = 24;
    public static int RES_41 = 9;
    public static int RES_42 = 0;
    public static int RES_43 = 1;
    public static int RES_44 = 35;
    public static int RES_45 = 25;
    public static int RES_46 = 0;
    public static int RES_47 = 10;
    public static int RES_48 = 1;
    public static int RES_49 = 2;
    public static int RES_50 = 36;
    public static int RES_51 = 0;
    public static int RES_52 = 26;
    public static int RES_53 = 1;
    public static int RES_54 = 2;
    public static int RES_55 = 3;
    public static int RES_56 = 37;
    public static int RES_57 = 1;
    public static int RES_58 = 27;
    public static int RES_59 = 2;
    public static int RES_60 = 0;
    public static int RES_61 = 4;
    public static int RES_62 = 38;
    public static int RES_63 = 2;
    public static int RES_64 = 28;
    public static int RES_65 = 3;
    public static int RES_66 = 1;
    public static int RES_67 = 0;
    public static int RES_68 = 5;
    public static int RES_69 = 39;
    public static int RES_70 = 3;
    public static int RES_71 = 29;
    public static int RES_72 = 4;
    public static int RES_73 = 2;
    public static int RES_74 = 1;
    public static int RES_75 = 6;
    public static int RES_76 = 40;
    public static int RES_77 = 4;
    public static int RES_78 = 30;
    public static int RES_79 = 5;
    public static int RES_80 = 3;
    public static int RES_81 = 2;
    public static int RES_82 = 7;
    public static int RES_83 = 41;
    public static int RES_84 = 5;
    public static int RES_85 = 31;
    public static int RES_86 = 6;
    public static int RES_87 = 4;
    public static int RES_88 = 3;
    public static int RES_89 = 8;
    /**
     * This is the first RES value to reach 42. ATTRS_9 has 42 entries, so its valid indexes end at
     * 41. ATTRS_68 is the only array here longer than 42 entries, with 75. Any index from 42
     * upward, such as this one or the 43 in RES_96, can therefore only land inside ATTRS_68 among
     * the arrays shown.
     */
    public static int RES_90 = 42;
    public static int RES_91 = 6;
    public static int RES_92 = 32;
    public static int RES_93 = 5;
    public static int RES_94 = 4;
    public static int RES_95 = 9;
    public static int RES_96 = 43;
    public static int RES_97 = 7;
    public static int RES_98 = 33;
    public static int RES_99 = 0;
    public static int RES_100 = 6;
    public static int RES_101 = 44;
    public static int RES_102 = 8;
    public static int RES_103 = 34;
    public static int RES_104 = 1;
    public static int RES_105 = 7;
    public static int RES_106 = 0;
    public static int RES_107 = 45;
    public static int RES_108 = 9;
    public static int RES_109 = 35;
    public static int RES_110 = 2;
    public static int RES_111 = 8;
    public static int RES_112 = 46;
    public static int RES_113 = 10;
    public static int RES_114 = 36;
    public static int RES_115 = 3;
    public static int RES_116 = 9;
    public static int RES_117 = 47;
    public static int RES_118 = 11;
    public static int RES_119 = 37;
    public static int RES_120 = 4;
    public static int RES_121 = 48;
    public static int RES_122 = 12;
    public static int RES_123 = 39;
    public static int RES_124 = 5;
    public static int RES_125 = 0;
    public static int RES_126 = 49;
    public static int RES_127 = 13;
    public static int RES_128 = 40;
    public static int RES_129 = 6;
    public static int RES_130 = 0;
    public static int RES_131 = 0;
    public static int RES_132 = 50;
    public static int RES_133 = 14;
    public static int RES_134 = 41;
    public static int RES_135 = 7;
    public static int RES_136 = 1;
    public static int RES_137 = 51;
    public static int RES_138 = 15;
    public static int RES_139 = 8;
    public static int RES_140 = 2;
    public static int RES_141 = 0;
    public static int RES_142 = 52;
    public static int RES_143 = 16;
    public static int RES_144 = 9;
    public static int RES_145 = 3;
    public static int RES_146 = 0;
    public static int RES_147 = 1;
    public static int RES_148 = 53;
    public static int RES_149 = 17;
    public static int RES_150 = 10;
    public static int RES_151 = 4;
    public static int RES_152 = 2;
    public static int RES_153 = 54;
    public static int RES_154 = 0;
    public static int RES_155 = 18;
    public static int RES_156 = 0;
    public static int RES_157 = 11;
    public static int RES_158 = 6;
    public static int RES_159 = 3;
    public static int RES_160 = 55;
    public static int RES_161 = 1;
    public static int RES_162 = 19;
    public static int RES_163 = 1;
    public static int RES_164 = 12;
    public static int RES_165 = 7;
    public static int RES_166 = 4;
    public static int RES_167 = 56;
    public static int RES_168 = 2;
    public static int RES_169 = 20;
    public static int RES_170 = 13;
    public static int RES_171 = 8;
    public static int RES_172 = 0;
    public static int RES_173 = 5;
    public static int RES_174 = 57;
    public static int RES_175 = 3;
    public static int RES_176 = 21;
    public static int RES_177 = 0;
    public static int RES_178 = 14;
    public static int RES_179 = 9;
    public static int RES_180 = 1;
    public static int RES_181 = 6;
    public static int RES_182 = 58;
    public static int RES_183 = 4;
    public static int RES_184 = 22;
    public static int RES_185 = 1;
    public static int RES_186 = 15;
    public static int RES_187 = 10;
    public static int RES_188 = 2;
    public static int RES_189 = 7;
    public static int RES_190 = 59;
    public static int RES_191 = 5;
    public static int RES_192 = 24;
    public static int RES_193 = 2;
    public static int RES_194 = 16;
    public static int RES_195 = 3;
    public static int RES_196 = 8;
    public static int RES_197 = 60;
    public static int RES_198 = 6;
    public static int RES_199 = 17;
    public static int RES_200 = 4;
    public static int RES_201 = 9;
    public static int RES_202 = 61;
    public static int RES_203 = 7;
    public static int RES_204 = 0;
    public static int RES_205 = 18;
    public static int RES_206 = 0;
    public static int RES_207 = 5;
    public static int RES_208 = 10;
    public static int RES_209 = 62;
    public static int RES_210 = 8;
    public static int RES_211 = 19;
    public static int RES_212 = 1;
    public static int RES_213 = 6;
    public static int RES_214 = 11;
    /**
     * The long run jumps here from 62 in RES_209 to 65. The run then goes on by ones: 66 in
     * RES_221, 67 in RES_227, 68 in RES_234, and so on to the end.
     */
    public static int RES_215 = 65;
    public static int RES_216 = 0;
    public static int RES_217 = 21;
    public static int RES_218 = 2;
    public static int RES_219 = 7;
    public static int RES_220 = 12;
    public static int RES_221 = 66;
    public static int RES_222 = 1;
    public static int RES_223 = 22;
    public static int RES_224 = 3;
    public static int RES_225 = 8;
    public static int RES_226 = 13;
    public static int RES_227 = 67;
    public static int RES_228 = 0;
    public static int RES_229 = 3;
    public static int RES_230 = 0;
    public static int RES_231 = 23;
    public static int RES_232 = 9;
    public static int RES_233 = 14;
    public static int RES_234 = 68;
    public static int RES_235 = 1;
    public static int RES_236 = 4;
    public static int RES_237 = 1;
    public static int RES_238 = 0;
    public static int RES_239 = 15;
    public static int RES_240 = 69;
    public static int RES_241 = 2;
    public static int RES_242 = 5;
    public static int RES_243 = 0;
    public static int RES_244 = 1;
    public static int RES_245 = 0;
    public static int RES_246 = 16;
    public static int RES_247 = 70;
    public static int RES_248 = 6;
    public static int RES_249 = 1;
    public static int RES_250 = 1;
    public static int RES_251 = 17;
    public static int RES_252 = 71;
    public static int RES_253 = 7;
    public static int RES_254 = 0;
    public static int RES_255 = 2;
    public static int RES_256 = 0;
    public static int RES_257 = 2;
    public static int RES_258 = 18;
    public static int RES_259 = 72;
    public static int RES_260 = 1;
    public static int RES_261 = 8;
    public static int RES_262 = 3;
    public static int RES_263 = 1;
    public static int RES_264 = 3;
    public static int RES_265 = 19;
    public static int RES_266 = 73;
    public static int RES_267 = 2;
    public static int RES_268 = 9;
    public static int RES_269 = 4;
    public static int RES_270 = 4;
    public static int RES_271 = 20;
    /**
     * 74 is the largest value of any RES field. It equals the last valid index of ATTRS_68, which
     * has 75 entries at positions 0 to 74. If ATTRS_68 lost an entry, a read at index 74 would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static int RES_272 = 74;
    public static int RES_273 = 3;
    public static int RES_274 = 10;
    public static int RES_275 = 5;
    public static int RES_276 = 0;
    public static int RES_277 = 5;
    public static int RES_278 = 21;
    public static int RES_279 = 4;
    public static int RES_280 = 11;
    public static int RES_281 = 0;
    public static int RES_282 = 1;
    public static int RES_283 = 6;
    public static int RES_284 = 22;
    public static int RES_285 = 0;
    public static int RES_286 = 5;
    public static int RES_287 = 12;
    public static int RES_288 = 1;
    public static int RES_289 = 0;
    public static int RES_290 = 9;
    public static int RES_291 = 23;
    public static int RES_292 = 1;
    public static int RES_293 = 6;
    public static int RES_294 = 13;
    public static int RES_295 = 2;
    public static int RES_296 = 2;
    public static int RES_297 = 10;
    public static int RES_298 = 24;
    public static int RES_299 = 2;
    public static int RES_300 = 7;
    public static int RES_301 = 14;
    public static int RES_302 = 4;
    public static int RES_303 = 0;
    public static int RES_304 = 25;
    public static int RES_305 = 8;
    public static int RES_306 = 15;
    public static int RES_307 = 7;
    public static int RES_308 = 1;
    public static int RES_309 = 2;
    public static int RES_310 = 26;
    public static int RES_311 = 9;
    public static int RES_312 = 16;
    public static int RES_313 = 0;
    public static int RES_314 = 2;
    public static int RES_315 = 3;
    /**
     * The last RES field. Its value, 27, sits in a shorter run that climbs through 22 in RES_284,
     * 23 in RES_291, 24 in RES_298, 25 in RES_304 and 26 in RES_310. Like the others, it is read
     * by value at run time, so changing it here changes which position callers read.
     */
    public static int RES_316 = 27;
    /**
     * Each array holds its values in two bands of size. In this one, three values near 16.8
     * million come first, then six values above 2.13 billion, and the entries rise in ascending
     * order. All fit within a Java int, whose maximum is 2147483647. The array has 9 entries, so
     * valid indexes are 0 to 8. Inserting, removing or reordering an entry moves every later value
     * to a new index, so any index used with this array would then name a different entry.
     */
    public static int[] ATTRS_0 = new int[]{16842964, 16843919, 16844096, 2130969033, 2130969063, 2130969354, 2130969355, 2130969356, 2130969742};
    public static int[] ATTRS_1 = new int[]{2130969733, 2130969734, 2130969738, 2130969739};
    public static int[] ATTRS_2 = new int[]{2130969350, 2130969351, 2130969352};
    public static int[] ATTRS_3 = new int[]{2130968640, 2130968652, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130969196, 2130969197, 2130969278, 2130969468, 2130969472, 2130969560, 2130969562, 2130970002, 2130970003};
    public static int[] ATTRS_4 = new int[]{16843065, 2130969181, 2130969220, 2130969223, 2130969228, 2130969486, 2130969686, 2130969688, 2130969945, 2130969948, 2130969965, 2130970012, 2130970018, 2130970020, 2130970021, 2130970022};
    public static int[] ATTRS_5 = new int[]{2130968619, 2130968660, 2130969033, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969185, 2130969482, 2130969553, 2130969574, 2130969576, 2130969577, 2130969637};
    public static int[] ATTRS_6 = new int[]{16843072, 2130968903, 2130969241, 2130969662, 2130969673};
    public static int[] ATTRS_7 = new int[]{16843039, 16843040, 16843840, 2130968660, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968693, 2130968694, 2130968695, 2130968696, 2130969166, 2130969405, 2130969406, 2130969407, 2130969574, 2130969576, 2130969577, 2130969581, 2130969662, 2130969673, 2130969685};
    public static int[] ATTRS_8 = new int[]{2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756};
    /**
     * 42 entries, valid indexes 0 to 41. Seven values from the smaller band come first, then 35
     * from the larger band, all in ascending order. Its first value, 16842804, also opens
     * ATTRS_44, ATTRS_55, ATTRS_56, ATTRS_69 and ATTRS_70. So the same number can sit at index 0
     * in one array and at a different index in another.
     */
    public static int[] ATTRS_9 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968766, 2130968767, 2130968771, 2130968772, 2130968775, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968790, 2130968791, 2130968792, 2130968794, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969051, 2130969182, 2130969200, 2130969205, 2130969640, 2130969662, 2130969673, 2130969691, 2130969863, 2130969879};
    public static int[] ATTRS_10 = new int[]{2130968765, 2130968786, 2130968787, 2130968788, 2130969659, 2130969703, 2130969704};
    public static int[] ATTRS_11 = new int[]{2130969219, 2130969222, 2130969224, 2130969226, 2130969227};
    public static int[] ATTRS_12 = new int[]{2130968810, 2130968813};
    public static int[] ATTRS_13 = new int[]{2130968811, 2130969440, 2130969660};
    public static int[] ATTRS_14 = new int[]{2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968944, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969096, 2130969161, 2130969471, 2130969647, 2130969649, 2130969743, 2130969754, 2130969756, 2130969915, 2130969917, 2130969918, 2130969925, 2130969926, 2130969929, 2130969932};
    public static int[] ATTRS_15 = new int[]{2130969288, 2130969289};
    /**
     * Its three values, 2130968660, 2130969574 and 2130969581, all appear in ATTRS_7 as well, but
     * at indexes 3, 18 and 21 there instead of 0, 1 and 2. An index is only meaningful together
     * with the array it is used on.
     */
    public static int[] ATTRS_16 = new int[]{2130968660, 2130969574, 2130969581};
    public static int[] ATTRS_17 = new int[]{2130968825, 2130969033, 2130969086, 2130969087, 2130969182, 2130969691, 2130969695};
    public static int[] ATTRS_18 = new int[]{2130968684, 2130968685};
    public static int[] ATTRS_19 = new int[]{16842766, 2130968660, 2130968661, 2130968700, 2130969033, 2130969051, 2130969104, 2130969105, 2130969182, 2130969198, 2130969470, 2130969613, 2130969640, 2130969662, 2130969673, 2130969691, 2130969995};
    /**
     * A single entry, so only index 0 is valid. The value equals the first entry of ATTRS_18 on
     * the line above, which also holds a second value.
     */
    public static int[] ATTRS_20 = new int[]{2130968684};
    public static int[] ATTRS_21 = new int[]{2130968660, 2130969403, 2130969405, 2130969406, 2130969407};
    public static int[] ATTRS_22 = new int[]{2130969193, 2130969360};
    public static int[] ATTRS_23 = new int[]{16843017, 16843264, 2130969163};
    public static int[] ATTRS_24 = new int[]{2130969403, 2130969405, 2130969406, 2130969407, 2130969574, 2130969576, 2130969577, 2130969579, 2130969581};
    public static int[] ATTRS_25 = new int[]{2130969218, 2130969225, 2130969961, 2130969963, 2130969964};
    public static int[] ATTRS_26 = new int[]{2130968911, 2130968912, 2130968927, 2130969223, 2130969227};
    public static int[] ATTRS_27 = new int[]{2130968653, 2130968654, 2130968655, 2130968656, 2130968660};
    public static int[] ATTRS_28 = new int[]{2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414};
    public static int[] ATTRS_29 = new int[]{16843296, 16843916, 2130969025, 2130969698, 2130969699, 2130969700, 2130969701};
    public static int[] ATTRS_30 = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660, 2130968661, 2130968954, 2130969033, 2130969199, 2130969201, 2130969203, 2130969204, 2130969206, 2130969207, 2130969570, 2130969640, 2130969662, 2130969673, 2130969745, 2130969746, 2130969931};
    public static int[] ATTRS_31 = new int[]{16842766, 16843027, 2130968733, 2130969230, 2130969662, 2130969673};
    public static int[] ATTRS_32 = new int[]{16842766, 16843027, 2130968764, 2130969230, 2130969659, 2130969662, 2130969673, 2130969704};
    public static int[] ATTRS_33 = new int[]{16843277, 2130968660, 2130968982, 2130968983, 2130968984, 2130968985, 2130969559, 2130969624, 2130970034, 2130970035, 2130970036};
    public static int[] ATTRS_34 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969238, 2130969252, 2130969253, 2130969260, 2130969261, 2130969266};
    public static int[] ATTRS_35 = new int[]{16843237, 2130968741, 2130968766, 2130968768, 2130968769, 2130968770, 2130968771, 2130969640, 2130969662, 2130969673, 2130969735, 2130969745, 2130969746};
    public static int[] ATTRS_36 = new int[]{16843015, 2130968725, 2130968727, 2130968729, 2130968730, 2130968736, 2130968757, 2130968773, 2130969052, 2130969059, 2130969997};
    public static int[] ATTRS_37 = new int[]{2130969736, 2130969737};
    public static int[] ATTRS_38 = new int[]{2130969000, 2130969002, 2130969003, 2130969005, 2130969280};
    public static int[] ATTRS_39 = new int[]{2130968736, 2130969997};
    /**
     * This pair, 2130969662 followed by 2130969673, shows up side by side in many other arrays,
     * including ATTRS_7, ATTRS_9, ATTRS_19, ATTRS_30 and ATTRS_68. Here it makes up the whole
     * array, so indexes 0 and 1 are the only valid ones.
     */
    public static int[] ATTRS_40 = new int[]{2130969662, 2130969673};
    public static int[] ATTRS_41 = new int[]{2130968981, 2130969744};
    public static int[] ATTRS_42 = new int[]{2130969890, 2130969891, 2130969892, 2130969893, 2130969950, 2130969951, 2130969952};
    public static int[] ATTRS_43 = new int[]{16843958, 16844144, 16844159, 2130969159, 2130969359};
    public static int[] ATTRS_44 = new int[]{16842804, 16844159, 2130969359};
    public static int[] ATTRS_45 = new int[]{2130968660, 2130968812, 2130969269};
    public static int[] ATTRS_46 = new int[]{2130969379, 2130969381, 2130969553, 2130969755, 2130969916};
    public static int[] ATTRS_47 = new int[]{16843093, 16843097, 16843173, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969071, 2130969085, 2130969404, 2130969662};
    public static int[] ATTRS_48 = new int[]{2130968614, 2130968660, 2130969033, 2130969194, 2130969195, 2130969202, 2130969236, 2130969237, 2130969239, 2130969242, 2130969244, 2130969245, 2130969249, 2130969250, 2130969251, 2130969263, 2130969264, 2130969265, 2130969266, 2130969273, 2130969274, 2130969277, 2130969476, 2130969481};
    public static int[] ATTRS_49 = new int[]{2130968824, 2130968936, 2130969063, 2130969070, 2130969072, 2130969073, 2130969174, 2130969175, 2130969247, 2130969259, 2130969483, 2130969574, 2130969579, 2130969581, 2130969650, 2130969662, 2130969673, 2130969752};
    /**
     * 38 entries, valid indexes 0 to 37. Four values from the smaller band are followed by 34 from
     * the larger band, in ascending order. Several of its values, for example 2130969002 and
     * 2130969003, also appear in ATTRS_38.
     */
    public static int[] ATTRS_50 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968703, 2130969002, 2130969003, 2130969023, 2130969033, 2130969048, 2130969174, 2130969237, 2130969240, 2130969243, 2130969244, 2130969245, 2130969246, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969262, 2130969264, 2130969266, 2130969267, 2130969481, 2130969662, 2130969673, 2130969731, 2130969748, 2130969749, 2130969750, 2130969751, 2130969940};
    public static int[] ATTRS_51 = new int[]{2130969440};
    public static int[] ATTRS_52 = new int[]{2130969487, 2130970001};
    public static int[] ATTRS_53 = new int[]{2130969231};
    public static int[] ATTRS_54 = new int[]{2130968692};
    public static int[] ATTRS_55 = new int[]{16842804, 16843039, 16843087, 16843088, 2130968660, 2130968987, 2130968989, 2130969033, 2130969162, 2130969183, 2130969354, 2130969355, 2130969553, 2130969745, 2130969746, 2130969859, 2130969914};
    public static int[] ATTRS_56 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968629, 2130968630, 2130968643, 2130968650, 2130968660, 2130968814, 2130968902, 2130968988, 2130969168, 2130969174, 2130969183, 2130969208, 2130969281, 2130969619, 2130969620, 2130969651, 2130969652, 2130969653, 2130969753, 2130969763, 2130969996, 2130970010};
    public static int[] ATTRS_57 = new int[]{2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959};
    public static int[] ATTRS_58 = new int[]{2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130969662, 2130969673, 2130969745, 2130969746};
    public static int[] ATTRS_59 = new int[]{16843039, 16843040, 16843840, 2130968660, 2130968686, 2130968948, 2130969662, 2130969673};
    /**
     * 41 entries, valid indexes 0 to 40. It has six smaller-band values and 35 larger-band values.
     * Among the arrays shown, only ATTRS_9 with 42 entries and ATTRS_68 with 75 are longer.
     */
    public static int[] ATTRS_60 = new int[]{16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968758, 2130969172, 2130969173, 2130969272, 2130969275, 2130969489, 2130969886, 2130969888, 2130969889, 2130969894, 2130969895, 2130969896, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969908, 2130969909, 2130969910, 2130969911, 2130969945, 2130969946, 2130969947, 2130969949, 2130969953, 2130969954, 2130969955, 2130969956, 2130969957, 2130969958, 2130969959, 2130969960, 2130969962, 2130969964};
    public static int[] ATTRS_61 = new int[]{2130969708, 2130969709, 2130969710};
    public static int[] ATTRS_62 = new int[]{16843039, 2130968612, 2130968632, 2130968657, 2130968660, 2130968661, 2130969033, 2130969466, 2130969662, 2130969673};
    public static int[] ATTRS_63 = new int[]{2130970023};
    public static int[] ATTRS_64 = new int[]{2130969997};
    public static int[] ATTRS_65 = new int[]{16842754, 16842994, 16843087};
    public static int[] ATTRS_66 = new int[]{2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969791, 2130969792, 2130969794, 2130969795, 2130969796};
    public static int[] ATTRS_67 = new int[]{2130969868};
    /**
     * The longest array: 75 entries, valid indexes 0 to 74. Traced by band, there are 7 smaller
     * values and then 68 larger ones, in ascending order, with consecutive stretches such as
     * 2130968708 to 2130968718, which is 11 entries. It is the only array here that an index of 42
     * or more can address, and 74, the largest RES value, reaches its final slot.
     */
    public static int[] ATTRS_68 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968968, 2130968969, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061, 2130969069, 2130969177, 2130969178, 2130969179, 2130969180, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969599, 2130969600, 2130969601, 2130969609, 2130969610, 2130969611, 2130969662, 2130969673, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969760, 2130969761, 2130969762};
    public static int[] ATTRS_69 = new int[]{16842804, 2130969049, 2130969050};
    /**
     * The last array: 9 entries, valid indexes 0 to 8. Seven smaller-band values come before two
     * larger-band ones, in ascending order. Its first entry, 16842804, matches the first entry of
     * ATTRS_9, while 16843072 also appears at index 0 of ATTRS_6.
     */
    public static int[] ATTRS_70 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660, 2130969690};
}
