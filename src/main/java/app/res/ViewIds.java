package app.res;

/**
 * Constants share type byte 0x08, so all belong to one resource type.
 */
public final class ViewIds {

	/**
	 * Values are unique across this class; keep them unique so lookups never collide.
	 */
	public static final int viewA = 0x7f0800f1;

	public static final int viewA0 = 0x7f0801b7;

	public static final int viewA1 = 0x7f080279;

	public static final int viewA2 = 0x7f0802e7;

	public static final int viewB = 0x7f0800f2;

	public static final int viewB0 = 0x7f0801b8;

	public static final int viewB1 = 0x7f08027a;

	public static final int viewB2 = 0x7f0802e8;

	public static final int viewC = 0x7f0800f3;

	public static final int viewC0 = 0x7f0801b9;

	public static final int viewC1 = 0x7f08027d;

	public static final int viewC2 = 0x7f0802e9;

	public static final int viewD = 0x7f0800f4;

	public static final int viewD0 = 0x7f0801d7;

	public static final int viewD1 = 0x7f08027e;

	public static final int viewD2 = 0x7f0802ea;

	public static final int viewE = 0x7f0800f5;

	public static final int viewE0 = 0x7f0801d8;

	public static final int viewE1 = 0x7f08027f;

	public static final int viewE2 = 0x7f0802f0;

	public static final int viewF = 0x7f0800f6;

	public static final int viewF0 = 0x7f0801da;

	public static final int viewF1 = 0x7f080280;

	public static final int viewF2 = 0x7f0802f2;

	public static final int viewG = 0x7f0800f7;

	public static final int viewG0 = 0x7f0801db;

	public static final int viewG1 = 0x7f080281;

	public static final int viewG2 = 0x7f0802f4;

	public static final int viewH = 0x7f0800f9;

	public static final int viewH0 = 0x7f0801fe;

	public static final int viewH1 = 0x7f080282;

	public static final int viewH2 = 0x7f0802f5;

	public static final int viewI = 0x7f0800fa;

	public static final int viewI0 = 0x7f080201;

	public static final int viewI1 = 0x7f080283;

	public static final int viewI2 = 0x7f0802fe;

	public static final int viewJ = 0x7f0800fb;

	public static final int viewJ0 = 0x7f080203;

	public static final int viewJ1 = 0x7f080285;

	public static final int viewJ2 = 0x7f080304;

	public static final int viewK = 0x7f0800fc;

	public static final int viewK0 = 0x7f080205;

	public static final int viewK1 = 0x7f080286;

	public static final int viewK2 = 0x7f080306;

	public static final int viewL = 0x7f0800fd;

	public static final int viewL0 = 0x7f080206;

	public static final int viewL1 = 0x7f080288;

	public static final int viewL2 = 0x7f080308;

	public static final int viewM = 0x7f0800fe;

	public static final int viewM0 = 0x7f080207;

	public static final int viewM1 = 0x7f08028e;

	public static final int viewM2 = 0x7f08030c;

	public static final int viewN = 0x7f0800ff;

	public static final int viewN0 = 0x7f080208;

	public static final int viewN1 = 0x7f08028f;

	public static final int viewN2 = 0x7f08030d;

	public static final int viewO = 0x7f080100;

	public static final int viewO0 = 0x7f080209;

	public static final int viewO1 = 0x7f080291;

	public static final int viewO2 = 0x7f080319;

	public static final int viewP = 0x7f080101;

	public static final int viewP0 = 0x7f08020a;

	public static final int viewP1 = 0x7f080292;

	public static final int viewP2 = 0x7f080330;

	public static final int viewQ = 0x7f080102;

	public static final int viewQ0 = 0x7f08020b;

	public static final int viewQ1 = 0x7f080295;

	public static final int viewQ2 = 0x7f080338;

	public static final int viewR = 0x7f080106;

	public static final int viewR0 = 0x7f08020d;

	public static final int viewR1 = 0x7f080296;

	public static final int viewR2 = 0x7f080342;

	public static final int viewS = 0x7f080107;

	public static final int viewS0 = 0x7f08020e;

	public static final int viewS1 = 0x7f080298;

	public static final int viewS2 = 0x7f080343;

	public static final int viewT = 0x7f080108;

	public static final int viewT0 = 0x7f08020f;

	public static final int viewT1 = 0x7f080299;

	public static final int viewT2 = 0x7f080345;

	public static final int viewU = 0x7f080111;

	public static final int viewU0 = 0x7f080211;

	public static final int viewU1 = 0x7f08029b;

	public static final int viewU2 = 0x7f080346;

	public static final int viewV = 0x7f080119;

	public static final int viewV0 = 0x7f080212;

	public static final int viewV1 = 0x7f08029c;

	public static final int viewV2 = 0x7f080347;

	public static final int viewW = 0x7f08011a;

	public static final int viewW0 = 0x7f080213;

	public static final int viewW1 = 0x7f08029d;

	public static final int viewW2 = 0x7f080367;

	public static final int viewX = 0x7f08011e;

	public static final int viewX0 = 0x7f080214;

	public static final int viewX1 = 0x7f08029e;

	public static final int viewX2 = 0x7f080368;

	public static final int viewY = 0x7f08011f;

	public static final int viewY0 = 0x7f080215;

	public static final int viewY1 = 0x7f0802a0;

	public static final int viewY2 = 0x7f08036b;

	public static final int viewZ = 0x7f080120;

	public static final int viewZ0 = 0x7f080231;

	public static final int viewZ1 = 0x7f0802a1;

	public static final int viewZ2 = 0x7f080370;

	/**
	 * Each letter group here has five members, one more than the upper-case groups.
	 */
	public static final int viewLowerA = 0x7f080005;

	public static final int viewLowerA0 = 0x7f080122;

	public static final int viewLowerA1 = 0x7f080232;

	public static final int viewLowerA2 = 0x7f0802a3;

	public static final int viewLowerA3 = 0x7f080371;

	public static final int viewLowerB = 0x7f080007;

	public static final int viewLowerB0 = 0x7f08012b;

	public static final int viewLowerB1 = 0x7f080233;

	public static final int viewLowerB2 = 0x7f0802a4;

	public static final int viewLowerB3 = 0x7f080372;

	public static final int viewLowerC = 0x7f08000a;

	public static final int viewLowerC0 = 0x7f08013c;

	public static final int viewLowerC1 = 0x7f08023a;

	public static final int viewLowerC2 = 0x7f0802a6;

	public static final int viewLowerC3 = 0x7f080373;

	public static final int viewLowerD = 0x7f08000b;

	public static final int viewLowerD0 = 0x7f080142;

	public static final int viewLowerD1 = 0x7f080248;

	public static final int viewLowerD2 = 0x7f0802a7;

	public static final int viewLowerD3 = 0x7f080375;

	public static final int viewLowerE = 0x7f080045;

	public static final int viewLowerE0 = 0x7f080146;

	public static final int viewLowerE1 = 0x7f080249;

	public static final int viewLowerE2 = 0x7f0802a9;

	public static final int viewLowerE3 = 0x7f080376;

	public static final int viewLowerF = 0x7f080046;

	public static final int viewLowerF0 = 0x7f08014a;

	public static final int viewLowerF1 = 0x7f08024b;

	public static final int viewLowerF2 = 0x7f0802aa;

	public static final int viewLowerF3 = 0x7f08037a;

	public static final int viewLowerG = 0x7f080050;

	public static final int viewLowerG0 = 0x7f08014c;

	public static final int viewLowerG1 = 0x7f08024c;

	public static final int viewLowerG2 = 0x7f0802b4;

	public static final int viewLowerG3 = 0x7f080388;

	public static final int viewLowerH = 0x7f08005f;

	public static final int viewLowerH0 = 0x7f08014d;

	public static final int viewLowerH1 = 0x7f08024d;

	public static final int viewLowerH2 = 0x7f0802b5;

	public static final int viewLowerH3 = 0x7f0803a1;

	public static final int viewLowerI = 0x7f080060;

	public static final int viewLowerI0 = 0x7f08015f;

	public static final int viewLowerI1 = 0x7f08024f;

	public static final int viewLowerI2 = 0x7f0802b6;

	public static final int viewLowerI3 = 0x7f0803b0;

	public static final int viewLowerJ = 0x7f08006a;

	public static final int viewLowerJ0 = 0x7f080163;

	public static final int viewLowerJ1 = 0x7f080255;

	public static final int viewLowerJ2 = 0x7f0802b7;

	public static final int viewLowerJ3 = 0x7f0803d3;

	public static final int viewLowerK = 0x7f08007a;

	public static final int viewLowerK0 = 0x7f080164;

	public static final int viewLowerK1 = 0x7f080256;

	public static final int viewLowerK2 = 0x7f0802b9;

	public static final int viewLowerK3 = 0x7f0803d9;

	public static final int viewLowerL = 0x7f08009b;

	public static final int viewLowerL0 = 0x7f080165;

	public static final int viewLowerL1 = 0x7f080264;

	public static final int viewLowerL2 = 0x7f0802c1;

	public static final int viewLowerL3 = 0x7f0803e0;

	public static final int viewLowerM = 0x7f08009c;

	public static final int viewLowerM0 = 0x7f080166;

	public static final int viewLowerM1 = 0x7f080265;

	public static final int viewLowerM2 = 0x7f0802c2;

	public static final int viewLowerM3 = 0x7f0803e4;

	public static final int viewLowerN = 0x7f08009e;

	public static final int viewLowerN0 = 0x7f08017f;

	public static final int viewLowerN1 = 0x7f080269;

	public static final int viewLowerN2 = 0x7f0802c5;

	public static final int viewLowerO = 0x7f0800a0;

	public static final int viewLowerO0 = 0x7f080184;

	public static final int viewLowerO1 = 0x7f08026a;

	public static final int viewLowerO2 = 0x7f0802c6;

	public static final int viewLowerP = 0x7f0800a1;

	public static final int viewLowerP0 = 0x7f080185;

	public static final int viewLowerP1 = 0x7f08026b;

	public static final int viewLowerP2 = 0x7f0802c7;

	public static final int viewLowerQ = 0x7f0800aa;

	public static final int viewLowerQ0 = 0x7f080189;

	public static final int viewLowerQ1 = 0x7f08026d;

	public static final int viewLowerQ2 = 0x7f0802c8;

	public static final int viewLowerR = 0x7f0800b8;

	public static final int viewLowerR0 = 0x7f080197;

	public static final int viewLowerR1 = 0x7f08026e;

	public static final int viewLowerR2 = 0x7f0802c9;

	public static final int viewLowerS = 0x7f0800d5;

	public static final int viewLowerS0 = 0x7f080198;

	public static final int viewLowerS1 = 0x7f08026f;

	public static final int viewLowerS2 = 0x7f0802cf;

	public static final int viewLowerT = 0x7f0800d9;

	public static final int viewLowerT0 = 0x7f080199;

	public static final int viewLowerT1 = 0x7f080270;

	public static final int viewLowerT2 = 0x7f0802d0;

	public static final int viewLowerU = 0x7f0800db;

	public static final int viewLowerU0 = 0x7f08019a;

	public static final int viewLowerU1 = 0x7f080271;

	public static final int viewLowerU2 = 0x7f0802d8;

	public static final int viewLowerV = 0x7f0800dc;

	public static final int viewLowerV0 = 0x7f0801a3;

	public static final int viewLowerV1 = 0x7f080272;

	public static final int viewLowerV2 = 0x7f0802da;

	public static final int viewLowerW = 0x7f0800e3;

	public static final int viewLowerW0 = 0x7f0801a4;

	public static final int viewLowerW1 = 0x7f080274;

	public static final int viewLowerW2 = 0x7f0802e1;

	public static final int viewLowerX = 0x7f0800e4;

	public static final int viewLowerX0 = 0x7f0801a5;

	public static final int viewLowerX1 = 0x7f080275;

	public static final int viewLowerX2 = 0x7f0802e3;

	public static final int viewLowerY = 0x7f0800e5;

	public static final int viewLowerY0 = 0x7f0801a6;

	public static final int viewLowerY1 = 0x7f080277;

	public static final int viewLowerY2 = 0x7f0802e5;

	public static final int viewLowerZ = 0x7f0800f0;

	public static final int viewLowerZ0 = 0x7f0801b1;

	public static final int viewLowerZ1 = 0x7f080278;

	public static final int viewLowerZ2 = 0x7f0802e6;
}
