/*
 * Supplies fixed int data in two forms: int arrays (the IDS_ fields) whose entries are attribute
 * ids, and named index constants (the ID_ fields) that give positions inside such arrays. A caller
 * reads one attribute's slot by using an index constant as a subscript into the array it counts
 * positions in. That index must be below that array's length, and it stays correct only while the
 * array keeps its order. Many constants share a value because each run of constants counts
 * positions in a different array. Nothing here computes or changes anything: every value is fixed
 * in its declaration.
 */
package app.resources;

/**
 * Attribute id arrays for styled views, and the indexes of single attributes within those arrays.
 */
public final class ResourceIds {
    /**
     * ID_A0 through ID_Z0 climb by one from 7 to 32. The run continues through ID_a1 = 33 up to
     * ID_h1 = 41, and below it ID_u0, ID_v0, ID_w0 through ID_z0 cover 0 to 6. The whole chain
     * skips 2 and 38. Its top value of 41 is the last valid subscript of a 42-entry array, so an
     * array read with it needs at least 42 entries; IDS_t0 holds exactly 42.
     */
    public static final int ID_A0 = 7;
    /**
     * ID_A3 through ID_D3 take 6 to 9. Among the constants ending in 3, only ID_z3 takes 5, and
     * ID_u3 through ID_z3 run 0 to 5, so together they form one unbroken run of ten positions, 0
     * to 9. IDS_k3 and IDS_t3 each have exactly ten entries.
     */
    public static final int ID_A3 = 6;
    /**
     * ID_A4 through ID_I4 climb by one from 5 to 13. Constants ending in 4 start again at 0
     * several times (ID_a4, ID_L4, ID_p4, ID_v4), and each such restart counts positions in a
     * different array. A run that ends at 13 fits only arrays with at least 14 entries, such as
     * the 14-entry IDS_u4.
     */
    public static final int ID_A4 = 5;
    /**
     * ID_n6 through ID_z6 cover 0 to 12 and ID_A6 through ID_M6 continue from 13 to 25, giving 26
     * consecutive positions. There is no ID_N6 constant, only the array IDS_N6. IDS_m6 holds
     * exactly 26 entries, so 25 is its last valid subscript.
     */
    public static final int ID_A6 = 13;
    /**
     * ID_A7 through ID_Z7 run 22 to 47 without a gap. Below them ID_e7 = 0 through ID_z7 = 21
     * count up by one, and above them ID_a8 through ID_q8 reach 66 but skip 57 and 58. Reading
     * position 66 needs an array of at least 67 entries. IDS_d7 holds exactly 67.
     */
    public static final int ID_A7 = 22;
    public static final int ID_B0 = 8;
    public static final int ID_B3 = 7;
    public static final int ID_B4 = 6;
    public static final int ID_B6 = 14;
    public static final int ID_B7 = 23;
    public static final int ID_C0 = 9;
    public static final int ID_C3 = 8;
    public static final int ID_C4 = 7;
    public static final int ID_C6 = 15;
    public static final int ID_C7 = 24;
    public static final int ID_D0 = 10;
    public static final int ID_D3 = 9;
    public static final int ID_D4 = 8;
    /**
     * A lone constant of 0 names the first entry, and 0 is the only subscript a one-entry array
     * such as IDS_b, IDS_c or IDS_C8 accepts.
     */
    public static final int ID_D5 = 0;
    public static final int ID_D6 = 16;
    public static final int ID_D7 = 25;
    /**
     * ID_E through ID_P count from 0 to 11, so the array they read needs at least 12 entries.
     * Subscript 11 on a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static final int ID_E = 0;
    public static final int ID_E0 = 11;
    public static final int ID_E4 = 9;
    public static final int ID_E6 = 17;
    public static final int ID_E7 = 26;
    public static final int ID_F = 1;
    public static final int ID_F0 = 12;
    public static final int ID_F4 = 10;
    /**
     * ID_F5 repeats the value of ID_D5. Equal values in different runs are normal here and do not
     * mean the two constants name the same attribute.
     */
    public static final int ID_F5 = 0;
    public static final int ID_F6 = 18;
    public static final int ID_F7 = 27;
    public static final int ID_G = 2;
    public static final int ID_G0 = 13;
    public static final int ID_G3 = 0;
    public static final int ID_G4 = 11;
    public static final int ID_G6 = 19;
    public static final int ID_G7 = 28;
    public static final int ID_H = 3;
    public static final int ID_H0 = 14;
    public static final int ID_H3 = 1;
    public static final int ID_H4 = 12;
    public static final int ID_H6 = 20;
    public static final int ID_H7 = 29;
    public static final int ID_I = 4;
    public static final int ID_I0 = 15;
    public static final int ID_I3 = 2;
    public static final int ID_I4 = 13;
    /**
     * ID_I5 through ID_R5 climb from 0 to 9 in one unbroken run of ten positions.
     */
    public static final int ID_I5 = 0;
    public static final int ID_I6 = 21;
    public static final int ID_I7 = 30;
    public static final int ID_J = 5;
    public static final int ID_J0 = 16;
    /**
     * ID_J2 through ID_Z2 take 0 to 12 one step at a time, except ID_N2 and ID_O2, which restart
     * at 0 and 1. The lowercase constants ending in 2 continue with ID_a2 = 17 upward.
     */
    public static final int ID_J2 = 0;
    public static final int ID_J5 = 1;
    public static final int ID_J6 = 22;
    public static final int ID_J7 = 31;
    public static final int ID_K = 6;
    public static final int ID_K0 = 17;
    public static final int ID_K2 = 1;
    public static final int ID_K5 = 2;
    public static final int ID_K6 = 23;
    public static final int ID_K7 = 32;
    public static final int ID_L = 7;
    public static final int ID_L0 = 18;
    public static final int ID_L2 = 2;
    public static final int ID_L3 = 0;
    /**
     * ID_L4 through ID_Z4 climb from 0 to 14, fifteen positions, while ID_L3 also holds 0 for its
     * own array. Swapping two constants that share a value but belong to different runs can
     * compile and still read the wrong slot.
     */
    public static final int ID_L4 = 0;
    public static final int ID_L5 = 3;
    public static final int ID_L6 = 24;
    public static final int ID_L7 = 33;
    public static final int ID_M = 8;
    public static final int ID_M0 = 19;
    public static final int ID_M3 = 1;
    public static final int ID_M4 = 1;
    public static final int ID_M5 = 4;
    public static final int ID_M6 = 25;
    public static final int ID_M7 = 34;
    public static final int ID_N = 9;
    public static final int ID_N0 = 20;
    /**
     * ID_N1 and ID_O1 take 0 and 1. ID_Q1 restarts at 0 and runs to ID_X1 = 7, and then ID_Y1 and
     * ID_Z1 jump to 15 and 16. A subscript of 16 needs at least 17 entries.
     */
    public static final int ID_N1 = 0;
    public static final int ID_N2 = 0;
    public static final int ID_N4 = 2;
    public static final int ID_N5 = 5;
    public static final int ID_N7 = 35;
    public static final int ID_O = 10;
    public static final int ID_O0 = 21;
    public static final int ID_O1 = 1;
    public static final int ID_O2 = 1;
    public static final int ID_O3 = 0;
    public static final int ID_O4 = 3;
    public static final int ID_O5 = 6;
    /**
     * ID_O6 through ID_Y6 run 0 to 10, and ID_Z6 jumps to 12, so position 11 is not named in this
     * run. The top value of 12 needs an array of at least 13 entries.
     */
    public static final int ID_O6 = 0;
    public static final int ID_O7 = 36;
    public static final int ID_P = 11;
    public static final int ID_P0 = 22;
    public static final int ID_P2 = 2;
    public static final int ID_P3 = 1;
    public static final int ID_P4 = 4;
    public static final int ID_P5 = 7;
    public static final int ID_P6 = 1;
    public static final int ID_P7 = 37;
    public static final int ID_Q0 = 23;
    public static final int ID_Q1 = 0;
    public static final int ID_Q2 = 3;
    public static final int ID_Q4 = 5;
    public static final int ID_Q5 = 8;
    public static final int ID_Q6 = 2;
    public static final int ID_Q7 = 38;
    public static final int ID_R0 = 24;
    public static final int ID_R1 = 1;
    public static final int ID_R2 = 4;
    public static final int ID_R3 = 0;
    public static final int ID_R4 = 6;
    public static final int ID_R5 = 9;
    public static final int ID_R6 = 3;
    public static final int ID_R7 = 39;
    public static final int ID_S0 = 25;
    public static final int ID_S1 = 2;
    public static final int ID_S2 = 5;
    public static final int ID_S3 = 1;
    public static final int ID_S4 = 7;
    public static final int ID_S6 = 4;
    public static final int ID_S7 = 40;
    /**
     * ID_T and ID_U take only 0 and 1, so any array of two or more entries can be read with them.
     */
    public static final int ID_T = 0;
    public static final int ID_T0 = 26;
    public static final int ID_T1 = 3;
    public static final int ID_T2 = 6;
    public static final int ID_T3 = 2;
    public static final int ID_T4 = 8;
    public static final int ID_T6 = 5;
    public static final int ID_T7 = 41;
    public static final int ID_U = 1;
    public static final int ID_U0 = 27;
    public static final int ID_U1 = 4;
    public static final int ID_U2 = 7;
    public static final int ID_U4 = 9;
    public static final int ID_U6 = 6;
    public static final int ID_U7 = 42;
    public static final int ID_V0 = 28;
    public static final int ID_V1 = 5;
    public static final int ID_V2 = 8;
    public static final int ID_V3 = 0;
    public static final int ID_V4 = 10;
    public static final int ID_V6 = 7;
    public static final int ID_V7 = 43;
    /**
     * ID_W through ID_Z cover 0 to 3 and fit any array of four or more entries, for example the
     * four-entry IDS_G2 or IDS_t.
     */
    public static final int ID_W = 0;
    public static final int ID_W0 = 29;
    public static final int ID_W1 = 6;
    public static final int ID_W2 = 9;
    public static final int ID_W3 = 1;
    public static final int ID_W4 = 11;
    public static final int ID_W5 = 0;
    public static final int ID_W6 = 8;
    public static final int ID_W7 = 44;
    public static final int ID_X = 1;
    public static final int ID_X0 = 30;
    public static final int ID_X1 = 7;
    public static final int ID_X2 = 10;
    public static final int ID_X3 = 2;
    public static final int ID_X4 = 12;
    public static final int ID_X5 = 1;
    public static final int ID_X6 = 9;
    public static final int ID_X7 = 45;
    public static final int ID_Y = 2;
    public static final int ID_Y0 = 31;
    /**
     * ID_Y1 = 15 and ID_Z1 = 16 break from the 0-to-7 run of ID_Q1 through ID_X1.
     */
    public static final int ID_Y1 = 15;
    public static final int ID_Y2 = 11;
    public static final int ID_Y4 = 13;
    public static final int ID_Y5 = 2;
    public static final int ID_Y6 = 10;
    public static final int ID_Y7 = 46;
    public static final int ID_Z = 3;
    public static final int ID_Z0 = 32;
    public static final int ID_Z1 = 16;
    public static final int ID_Z2 = 12;
    public static final int ID_Z4 = 14;
    public static final int ID_Z5 = 3;
    public static final int ID_Z6 = 12;
    public static final int ID_Z7 = 47;
    /**
     * ID_a0 through ID_q0 rise from 4 to 20 with no gaps. Their top value of 20 fits only arrays
     * of at least 21 entries.
     */
    public static final int ID_a0 = 4;
    /**
     * ID_a1 = 33 continues the uppercase run that ends with ID_Z0 = 32, and ID_f1 to ID_h1 carry
     * it on to 41.
     */
    public static final int ID_a1 = 33;
    public static final int ID_a2 = 17;
    public static final int ID_a3 = 13;
    public static final int ID_a4 = 0;
    /**
     * ID_a5 through ID_m5 rise from 15 to 27. ID_n5 then jumps to 30, and ID_o5 through ID_r5
     * reach 34, leaving 28 and 29 unnamed in this run.
     */
    public static final int ID_a5 = 15;
    public static final int ID_a6 = 4;
    public static final int ID_a7 = 14;
    public static final int ID_a8 = 48;
    public static final int ID_b0 = 5;
    public static final int ID_b1 = 34;
    public static final int ID_b2 = 18;
    public static final int ID_b3 = 14;
    public static final int ID_b4 = 1;
    public static final int ID_b5 = 16;
    public static final int ID_b6 = 5;
    public static final int ID_b8 = 49;
    public static final int ID_c0 = 6;
    public static final int ID_c1 = 35;
    public static final int ID_c2 = 19;
    public static final int ID_c3 = 15;
    public static final int ID_c4 = 2;
    public static final int ID_c5 = 17;
    public static final int ID_c6 = 6;
    /**
     * ID_c7 = 0 stands apart from the run that begins at ID_e7 = 0. Both name the first entry, but
     * of different arrays.
     */
    public static final int ID_c7 = 0;
    public static final int ID_c8 = 50;
    public static final int ID_d0 = 7;
    public static final int ID_d1 = 36;
    /**
     * ID_d2 jumps to 22 after ID_c2 = 19, so positions 20 and 21 are not named in this run. ID_e2
     * = 23 follows.
     */
    public static final int ID_d2 = 22;
    public static final int ID_d3 = 16;
    public static final int ID_d4 = 3;
    public static final int ID_d5 = 18;
    public static final int ID_d6 = 7;
    public static final int ID_d8 = 51;
    public static final int ID_e0 = 8;
    public static final int ID_e1 = 37;
    public static final int ID_e2 = 23;
    public static final int ID_e3 = 19;
    public static final int ID_e4 = 4;
    public static final int ID_e5 = 19;
    public static final int ID_e7 = 0;
    public static final int ID_e8 = 52;
    public static final int ID_f0 = 9;
    /**
     * ID_f1 = 39 follows ID_e1 = 37, so 38 is the one position this chain leaves unnamed.
     */
    public static final int ID_f1 = 39;
    public static final int ID_f3 = 20;
    public static final int ID_f5 = 20;
    public static final int ID_f7 = 1;
    public static final int ID_f8 = 53;
    public static final int ID_g0 = 10;
    public static final int ID_g1 = 40;
    public static final int ID_g2 = 0;
    public static final int ID_g5 = 21;
    public static final int ID_g7 = 2;
    public static final int ID_g8 = 54;
    public static final int ID_h0 = 11;
    public static final int ID_h1 = 41;
    public static final int ID_h3 = 0;
    public static final int ID_h5 = 22;
    public static final int ID_h7 = 3;
    public static final int ID_h8 = 55;
    public static final int ID_i0 = 12;
    public static final int ID_i2 = 0;
    public static final int ID_i3 = 1;
    public static final int ID_i5 = 23;
    public static final int ID_i7 = 4;
    public static final int ID_i8 = 56;
    public static final int ID_j0 = 13;
    public static final int ID_j1 = 0;
    public static final int ID_j2 = 1;
    public static final int ID_j3 = 2;
    public static final int ID_j5 = 24;
    public static final int ID_j7 = 5;
    /**
     * ID_j8 = 59 follows ID_i8 = 56, so positions 57 and 58 of the array have no constant. The
     * following ID_k8 through ID_q8 resume counting by one up to 66.
     */
    public static final int ID_j8 = 59;
    public static final int ID_k0 = 14;
    public static final int ID_k1 = 1;
    public static final int ID_k5 = 25;
    public static final int ID_k7 = 6;
    public static final int ID_k8 = 60;
    /**
     * ID_l through ID_s count from 0 to 7, eight consecutive positions.
     */
    public static final int ID_l = 0;
    public static final int ID_l0 = 15;
    public static final int ID_l1 = 2;
    public static final int ID_l3 = 1;
    public static final int ID_l5 = 26;
    public static final int ID_l7 = 7;
    public static final int ID_l8 = 61;
    public static final int ID_m = 1;
    public static final int ID_m0 = 16;
    public static final int ID_m1 = 3;
    public static final int ID_m3 = 2;
    public static final int ID_m5 = 27;
    public static final int ID_m7 = 8;
    public static final int ID_m8 = 62;
    public static final int ID_n = 2;
    public static final int ID_n0 = 17;
    public static final int ID_n1 = 4;
    public static final int ID_n2 = 0;
    public static final int ID_n3 = 3;
    /**
     * ID_n5 = 30 resumes the ID_a5 run after it stops at ID_m5 = 27.
     */
    public static final int ID_n5 = 30;
    /**
     * ID_n6 = 0 begins the 26-position run that continues through ID_M6 = 25.
     */
    public static final int ID_n6 = 0;
    public static final int ID_n7 = 9;
    public static final int ID_n8 = 63;
    public static final int ID_o = 3;
    public static final int ID_o0 = 18;
    public static final int ID_o1 = 5;
    public static final int ID_o2 = 1;
    public static final int ID_o3 = 4;
    public static final int ID_o5 = 31;
    public static final int ID_o6 = 1;
    public static final int ID_o7 = 10;
    public static final int ID_o8 = 64;
    public static final int ID_p = 4;
    public static final int ID_p0 = 19;
    public static final int ID_p1 = 6;
    public static final int ID_p2 = 2;
    /**
     * ID_p3 = 6 follows ID_o3 = 4, skipping 5, and ID_q3 through ID_s3 go on to 9.
     */
    public static final int ID_p3 = 6;
    public static final int ID_p4 = 0;
    public static final int ID_p5 = 32;
    public static final int ID_p6 = 2;
    public static final int ID_p7 = 11;
    public static final int ID_p8 = 65;
    public static final int ID_q = 5;
    public static final int ID_q0 = 20;
    public static final int ID_q3 = 7;
    public static final int ID_q4 = 1;
    public static final int ID_q5 = 33;
    public static final int ID_q6 = 3;
    public static final int ID_q7 = 12;
    public static final int ID_q8 = 66;
    public static final int ID_r = 6;
    public static final int ID_r3 = 8;
    public static final int ID_r4 = 2;
    public static final int ID_r5 = 34;
    public static final int ID_r6 = 4;
    public static final int ID_r7 = 13;
    public static final int ID_s = 7;
    /**
     * ID_s1 through ID_x1 restart at 0 and count to 2. ID_s8, ID_t8 and ID_u8 likewise count 0 to
     * 2 for another array.
     */
    public static final int ID_s1 = 0;
    public static final int ID_s3 = 9;
    public static final int ID_s4 = 3;
    public static final int ID_s6 = 5;
    public static final int ID_s7 = 14;
    public static final int ID_s8 = 0;
    public static final int ID_t1 = 1;
    public static final int ID_t4 = 4;
    public static final int ID_t6 = 6;
    public static final int ID_t7 = 15;
    public static final int ID_t8 = 1;
    /**
     * ID_u0 = 0 is the bottom of the chain that climbs through the uppercase constants ending in 0
     * to ID_h1 = 41.
     */
    public static final int ID_u0 = 0;
    /**
     * ID_u3 = 0 begins the run through ID_z3 = 5 that the uppercase ID_A3 to ID_D3 continue up to
     * 9.
     */
    public static final int ID_u3 = 0;
    public static final int ID_u6 = 7;
    public static final int ID_u7 = 16;
    public static final int ID_u8 = 2;
    /**
     * ID_v, ID_w and ID_x cover 0 to 2, fitting any array of three or more entries.
     */
    public static final int ID_v = 0;
    public static final int ID_v0 = 1;
    public static final int ID_v1 = 0;
    public static final int ID_v3 = 1;
    public static final int ID_v4 = 0;
    public static final int ID_v6 = 8;
    public static final int ID_v7 = 17;
    public static final int ID_w = 1;
    /**
     * ID_w0 = 3 follows ID_v0 = 1, so no constant of this chain names position 2.
     */
    public static final int ID_w0 = 3;
    public static final int ID_w1 = 1;
    public static final int ID_w3 = 2;
    public static final int ID_w4 = 1;
    public static final int ID_w6 = 9;
    public static final int ID_w7 = 18;
    public static final int ID_x = 2;
    public static final int ID_x0 = 4;
    public static final int ID_x1 = 2;
    public static final int ID_x3 = 3;
    public static final int ID_x4 = 2;
    public static final int ID_x6 = 10;
    public static final int ID_x7 = 19;
    public static final int ID_y0 = 5;
    public static final int ID_y3 = 4;
    public static final int ID_y4 = 3;
    public static final int ID_y5 = 0;
    public static final int ID_y6 = 11;
    public static final int ID_y7 = 20;
    public static final int ID_z0 = 6;
    public static final int ID_z3 = 5;
    public static final int ID_z4 = 4;
    public static final int ID_z6 = 12;
    public static final int ID_z7 = 21;
    /**
     * Every array below is a shared static instance. Its entries are listed in ascending numeric
     * order, and a position is meaningful only for this exact order. Inserting, removing or
     * reordering an entry shifts every later position, so each index constant read into that array
     * must change with it. IDS_a holds 29 entries, valid subscripts 0 to 28. For example,
     * 2130903421 sits at subscript 12.
     */
    public static final int[] IDS_a = new int[]{2130903111, 2130903118, 2130903119, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324, 2130903362, 2130903387, 2130903388, 2130903421, 2130903548, 2130903555, 2130903561, 2130903562, 2130903566, 2130903586, 2130903609, 2130903732, 2130903835, 2130903888, 2130903908, 2130903909, 2130904023, 2130904027, 2130904160, 2130904173};
    /**
     * IDS_b holds a single entry, so the only valid subscript is 0.
     */
    public static final int[] IDS_b = new int[]{16842931};
    public static final int[] IDS_c = new int[]{16843071};
    /**
     * IDS_d has length zero. A loop over it runs no iterations, and any subscript, including 0,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] IDS_d = new int[0];
    /**
     * The same id can occur in several arrays at different positions. 2130903548 is subscript 13
     * in IDS_a, counting 111, 118, 119, 319 through 324, 362, 387, 388, 421, 548, but subscript 3
     * here. So a constant made for one array cannot be reused on another.
     */
    public static final int[] IDS_e = new int[]{2130903111, 2130903118, 2130903256, 2130903548, 2130904027, 2130904173};
    public static final int[] IDS_f = new int[]{2130903447, 2130903592};
    /**
     * IDS_g lists one smaller id followed by seven larger ones, all ascending, for eight
     * positions, 0 to 7.
     */
    public static final int[] IDS_g = new int[]{16842994, 2130903172, 2130903173, 2130903721, 2130903722, 2130903831, 2130903970, 2130903974};
    /**
     * IDS_h has the same six values in the same order as IDS_g6, but the two are separate array
     * objects.
     */
    public static final int[] IDS_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_i = new int[]{16842960, 16843161};
    /**
     * IDS_j begins with 16843161, which is also the only entry of IDS_h6 and the second entry of
     * IDS_i.
     */
    public static final int[] IDS_j = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] IDS_k = new int[]{16842964, 16843919, 16844096, 2130903421, 2130903448, 2130903711, 2130903712, 2130904013};
    public static final int[] IDS_t = new int[]{2130904007, 2130904008, 2130904010, 2130904011};
    public static final int[] IDS_u = new int[]{2130903707, 2130903708, 2130903709};
    public static final int[] IDS_y = new int[]{16843033, 2130903998, 2130904158, 2130904159};
    public static final int[] IDS_z = new int[]{16843074, 2130904154, 2130904155, 2130904156};
    public static final int[] IDS_A = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] IDS_B = new int[]{16842804, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109, 2130903400, 2130903401, 2130903402, 2130903403, 2130903405, 2130903406, 2130903407, 2130903408, 2130903425, 2130903495, 2130903526, 2130903535, 2130903636, 2130903714, 2130904075, 2130904130};
    /**
     * IDS_C is among the longest arrays here. Its entries jump over gaps such as 2130903055, so
     * positions do not follow from the id values; they can only be found by counting.
     */
    public static final int[] IDS_C = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903082, 2130903083, 2130903084, 2130903085, 2130903104, 2130903147, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903175, 2130903176, 2130903203, 2130903213, 2130903269, 2130903270, 2130903271, 2130903273, 2130903274, 2130903275, 2130903276, 2130903293, 2130903295, 2130903306, 2130903334, 2130903378, 2130903383, 2130903384, 2130903390, 2130903395, 2130903412, 2130903413, 2130903417, 2130903418, 2130903420, 2130903561, 2130903580, 2130903717, 2130903718, 2130903719, 2130903720, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903863, 2130903864, 2130903865, 2130903887, 2130903889, 2130903916, 2130903918, 2130903919, 2130903920, 2130903943, 2130903948, 2130903950, 2130903951, 2130903985, 2130903986, 2130904039, 2130904098, 2130904100, 2130904101, 2130904102, 2130904104, 2130904105, 2130904106, 2130904107, 2130904118, 2130904119, 2130904175, 2130904176, 2130904178, 2130904179, 2130904213, 2130904228, 2130904229, 2130904230, 2130904231, 2130904232, 2130904233, 2130904234, 2130904235, 2130904236, 2130904237};
    public static final int[] IDS_D = new int[]{2130903112, 2130903122, 2130903123, 2130903125, 2130903126, 2130903127, 2130903563, 2130903564, 2130903780, 2130903842, 2130904211, 2130904212};
    public static final int[] IDS_Q = new int[]{16843065, 2130903553, 2130903587, 2130903792, 2130903962, 2130903964, 2130904187, 2130904190, 2130904192};
    public static final int[] IDS_R = new int[]{2130903120, 2130903421, 2130903465, 2130903466, 2130903467, 2130903468, 2130903469, 2130903556, 2130903834, 2130903856, 2130903858, 2130903859};
    public static final int[] IDS_S = new int[]{16843072, 2130903603};
    public static final int[] IDS_V = new int[]{16843039, 16843040, 16843840, 2130903120, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903140, 2130903141, 2130903142, 2130903542, 2130903737, 2130903738, 2130903739, 2130903856, 2130903858, 2130903859, 2130903862, 2130903955, 2130903958};
    public static final int[] IDS_r0 = new int[]{2130903089};
    public static final int[] IDS_s0 = new int[]{16843071, 16843072, 2130903179, 2130903180, 2130903181, 2130903183, 2130903184, 2130903185, 2130903325, 2130903326, 2130903328, 2130903329, 2130903331};
    /**
     * IDS_t0 holds 42 entries: seven smaller ids first, then 35 larger ones. Subscript 41, its
     * last, holds 2130904135.
     */
    public static final int[] IDS_t0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903206, 2130903207, 2130903211, 2130903212, 2130903214, 2130903215, 2130903216, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903229, 2130903230, 2130903231, 2130903233, 2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903437, 2130903554, 2130903567, 2130903572, 2130903931, 2130903955, 2130903958, 2130903966, 2130904120, 2130904135};
    public static final int[] IDS_i1 = new int[]{2130903205, 2130903225, 2130903226, 2130903227, 2130903952, 2130903975, 2130903977};
    public static final int[] IDS_q1 = new int[]{2130903588, 2130903590, 2130903591};
    public static final int[] IDS_r1 = new int[]{2130903245, 2130903248};
    public static final int[] IDS_u1 = new int[]{2130903246, 2130903768, 2130903953};
    public static final int[] IDS_y1 = new int[]{2130903260, 2130903261, 2130903262, 2130903332, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903455, 2130903456, 2130903457, 2130903464, 2130903537, 2130903783, 2130903938, 2130903940, 2130904014, 2130904160, 2130904162, 2130904163, 2130904170, 2130904174};
    public static final int[] IDS_z1 = new int[]{2130903645, 2130903646};
    public static final int[] IDS_A1 = new int[]{16843173, 16843551, 16844359, 2130903090, 2130903632};
    public static final int[] IDS_B1 = new int[]{16843015, 2130903170, 2130903177, 2130903178};
    /**
     * IDS_C1, IDS_D1, IDS_F1 and IDS_B2 share a long stretch of consecutive ids starting at
     * 2130903647. Because different entries precede that stretch in each array, the same id sits
     * at a different subscript in each.
     */
    public static final int[] IDS_C1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903094, 2130903095, 2130903129, 2130903130, 2130903131, 2130903198, 2130903314, 2130903315, 2130903399, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903544, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903705, 2130903710, 2130903825, 2130903826, 2130903871, 2130903879, 2130903885, 2130903910, 2130903911, 2130903912, 2130904195, 2130904197, 2130904199, 2130904218};
    /**
     * IDS_D1 includes 2130903639 and 2130903706, which IDS_C1 lacks, so the positions after those
     * entries differ from IDS_C1's even where the values match.
     */
    public static final int[] IDS_D1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903129, 2130903130, 2130903131, 2130903198, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903311, 2130903314, 2130903315, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903544, 2130903639, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903705, 2130903706, 2130903710};
    public static final int[] IDS_E1 = new int[]{2130903317, 2130903884};
    /**
     * IDS_F1 omits 2130903665 and 2130903688 from the shared stretch, so everything after each
     * omission moves down one place relative to IDS_C1.
     */
    public static final int[] IDS_F1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903094, 2130903095, 2130903129, 2130903130, 2130903131, 2130903198, 2130903310, 2130903314, 2130903315, 2130903377, 2130903399, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903544, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903689, 2130903690, 2130903691, 2130903692, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903705, 2130903710, 2130903825, 2130903826, 2130903871, 2130903879, 2130903885, 2130903912, 2130904197, 2130904199};
    public static final int[] IDS_G1 = new int[]{2130903631, 2130904012};
    public static final int[] IDS_H1 = new int[]{16842931, 2130903642, 2130903643, 2130903644, 2130903693, 2130903703, 2130903704};
    public static final int[] IDS_I1 = new int[]{2130903102, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903363, 2130903364, 2130903365, 2130903789};
    public static final int[] IDS_J1 = new int[]{2130903100, 2130903101, 2130903128, 2130903268, 2130903404, 2130903541, 2130903984, 2130904142};
    /**
     * IDS_K1 holds only 2130903421, an id that also appears inside IDS_a, IDS_k, IDS_R, IDS_L1,
     * IDS_P1, IDS_M2, IDS_u4, IDS_K4 and IDS_V5 at differing positions.
     */
    public static final int[] IDS_K1 = new int[]{2130903421};
    public static final int[] IDS_L1 = new int[]{2130903259, 2130903421, 2130903458, 2130903554, 2130903966, 2130903971};
    public static final int[] IDS_M1 = new int[]{2130903132, 2130903133};
    public static final int[] IDS_P1 = new int[]{16842766, 2130903120, 2130903121, 2130903146, 2130903421, 2130903437, 2130903470, 2130903471, 2130903477, 2130903478, 2130903479, 2130903481, 2130903485, 2130903486, 2130903487, 2130903554, 2130903565, 2130903782, 2130903906, 2130903931, 2130903955, 2130903958, 2130903966, 2130904207};
    /**
     * IDS_f2 holds only the first entry of IDS_M1, so subscript 0 picks the same id in both, but
     * IDS_f2 has no subscript 1.
     */
    public static final int[] IDS_f2 = new int[]{2130903132};
    public static final int[] IDS_h2 = new int[]{2130903620, 2130903715};
    public static final int[] IDS_k2 = new int[]{2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533};
    public static final int[] IDS_l2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903525, 2130903534, 2130903535, 2130903536, 2130904204};
    public static final int[] IDS_m2 = new int[]{16843017, 16843264, 2130903538};
    /**
     * IDS_r2 is IDS_q2 without its middle entry. 16842961 is subscript 2 here but subscript 1 in
     * IDS_r2.
     */
    public static final int[] IDS_q2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] IDS_r2 = new int[]{16842755, 16842961};
    public static final int[] IDS_s2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] IDS_t2 = new int[]{16843173, 16844052};
    public static final int[] IDS_u2 = new int[]{2130903092, 2130903143, 2130903164, 2130903333, 2130903353, 2130903581, 2130903582, 2130903583, 2130903584, 2130903854, 2130903933, 2130903934, 2130903935, 2130904220};
    public static final int[] IDS_v2 = new int[]{2130903737, 2130903738, 2130903739, 2130903856, 2130903858, 2130903859, 2130903862};
    /**
     * IDS_w2 adds 16843552 and 16843553 after its first entry, and those two are absent from
     * IDS_x2 and IDS_z2, so its positions do not match theirs.
     */
    public static final int[] IDS_w2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903355, 2130903540, 2130903825, 2130903827, 2130904195, 2130904197, 2130904199};
    /**
     * IDS_x2 and IDS_z2 both have 21 entries and match up to subscript 15. IDS_z2 then inserts
     * 2130904221 and IDS_x2 appends 2130904226, so 2130904222 is subscript 16 here but 17 in
     * IDS_z2.
     */
    public static final int[] IDS_x2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903355, 2130903540, 2130903825, 2130903827, 2130904197, 2130904199, 2130904222, 2130904223, 2130904224, 2130904225, 2130904226};
    public static final int[] IDS_y2 = new int[]{2130903355, 2130903399, 2130903540, 2130903629, 2130903827, 2130903871, 2130903873, 2130903874, 2130903875, 2130903876, 2130903978, 2130904197};
    public static final int[] IDS_z2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903355, 2130903540, 2130903825, 2130903827, 2130904197, 2130904199, 2130904221, 2130904222, 2130904223, 2130904224, 2130904225};
    public static final int[] IDS_A2 = new int[]{2130903540, 2130903827, 2130903828, 2130903829, 2130903844, 2130903846, 2130903847, 2130904201, 2130904202, 2130904203, 2130904215, 2130904216, 2130904217};
    public static final int[] IDS_B2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903129, 2130903130, 2130903131, 2130903198, 2130903314, 2130903315, 2130903544, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903705, 2130903710, 2130903781, 2130903785, 2130903791, 2130903795};
    public static final int[] IDS_C2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903388, 2130903393, 2130903786, 2130903965};
    public static final int[] IDS_D2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] IDS_E2 = new int[]{2130903585, 2130903589};
    public static final int[] IDS_F2 = new int[]{16843436, 16843437};
    public static final int[] IDS_G2 = new int[]{2130903113, 2130903114, 2130903115, 2130903116};
    public static final int[] IDS_H2 = new int[]{2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745};
    public static final int[] IDS_I2 = new int[]{16843296, 2130903972, 2130903973};
    public static final int[] IDS_M2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903120, 2130903121, 2130903341, 2130903421, 2130903566, 2130903568, 2130903569, 2130903570, 2130903573, 2130903574, 2130903931, 2130903955, 2130903958, 2130904015, 2130904016};
    public static final int[] IDS_g3 = new int[]{2130903204, 2130903952, 2130903977};
    public static final int[] IDS_k3 = new int[]{16843277, 2130903366, 2130903367, 2130903368, 2130903369, 2130903841, 2130903917, 2130904242, 2130904243, 2130904244};
    public static final int[] IDS_t3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903601, 2130903613, 2130903614, 2130903621, 2130903622, 2130903626};
    public static final int[] IDS_E3 = new int[]{16843237, 2130903182, 2130903206, 2130903208, 2130903209, 2130903210, 2130903211, 2130903931, 2130903955, 2130903958, 2130904009, 2130904015, 2130904016};
    /**
     * IDS_K3 repeats this array without its middle entry, and IDS_k6 keeps only its last.
     * 2130904208 is therefore subscript 2 here, 1 in IDS_K3 and 0 in IDS_k6.
     */
    public static final int[] IDS_F3 = new int[]{2130903177, 2130903197, 2130904208};
    public static final int[] IDS_J3 = new int[]{2130903389, 2130903391, 2130903392, 2130903394, 2130903637};
    public static final int[] IDS_K3 = new int[]{2130903177, 2130904208};
    public static final int[] IDS_N3 = new int[]{2130903955, 2130903958};
    /**
     * IDS_Q3 and IDS_U3 differ only in their first entry. Subscripts 1 and 2 read the same ids
     * from either array.
     */
    public static final int[] IDS_Q3 = new int[]{16843958, 16844159, 2130903714};
    public static final int[] IDS_U3 = new int[]{16842804, 16844159, 2130903714};
    public static final int[] IDS_Y3 = new int[]{2130903247, 2130903630};
    public static final int[] IDS_Z3 = new int[]{2130903733, 2130903735, 2130903834, 2130904024, 2130904161};
    public static final int[] IDS_f4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] IDS_g4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903091, 2130903318, 2130903573, 2130903574, 2130903843, 2130903963, 2130904181};
    public static final int[] IDS_h4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903905, 2130904017};
    public static final int[] IDS_i4 = new int[]{2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801};
    public static final int[] IDS_j4 = new int[]{2130903094, 2130903095, 2130903399, 2130903824, 2130903826, 2130903871, 2130903910, 2130903911, 2130903912, 2130904197};
    public static final int[] IDS_k4 = new int[]{2130903845, 2130903848};
    public static final int[] IDS_l4 = new int[]{2130903098, 2130903354, 2130903639, 2130903802, 2130903825, 2130903967};
    public static final int[] IDS_m4 = new int[]{2130903370, 2130903640};
    public static final int[] IDS_n4 = new int[]{2130904072, 2130904073, 2130904074};
    public static final int[] IDS_o4 = new int[]{16843093, 16843097, 16843173, 2130903736, 2130903955};
    public static final int[] IDS_u4 = new int[]{2130903120, 2130903421, 2130903599, 2130903600, 2130903605, 2130903606, 2130903610, 2130903611, 2130903612, 2130903624, 2130903625, 2130903626, 2130903635, 2130903787};
    public static final int[] IDS_J4 = new int[]{2130903547, 2130903608, 2130903788, 2130903856, 2130903862};
    public static final int[] IDS_K4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903149, 2130903391, 2130903392, 2130903410, 2130903421, 2130903547, 2130903600, 2130903602, 2130903604, 2130903605, 2130903606, 2130903607, 2130903612, 2130903613, 2130903614, 2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903623, 2130903626, 2130903627, 2130903787, 2130903955, 2130903958, 2130904018, 2130904019, 2130904020, 2130904021, 2130904182};
    public static final int[] IDS_s5 = new int[]{2130903244, 2130904071};
    public static final int[] IDS_t5 = new int[]{2130903103, 2130903396, 2130903397, 2130903398, 2130903713, 2130903777, 2130903784, 2130903830, 2130903839, 2130903850, 2130903932, 2130903993, 2130903994, 2130903995, 2130903996, 2130903997, 2130904183, 2130904184, 2130904185};
    public static final int[] IDS_u5 = new int[]{16843126, 16843465, 2130903853};
    public static final int[] IDS_v5 = new int[]{2130904006};
    public static final int[] IDS_w5 = new int[]{16842972, 16843551, 2130903681, 2130903825, 2130904218};
    /**
     * IDS_x5 holds only 2130903768, which is also subscript 1 of IDS_u1.
     */
    public static final int[] IDS_x5 = new int[]{2130903768};
    public static final int[] IDS_z5 = new int[]{2130903793, 2130904210};
    public static final int[] IDS_A5 = new int[]{2130903855, 2130903861};
    public static final int[] IDS_B5 = new int[]{16842948, 16842987, 16842993, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903641, 2130903930, 2130903983, 2130903999};
    public static final int[] IDS_C5 = new int[]{2130903594};
    public static final int[] IDS_E5 = new int[]{2130903139};
    public static final int[] IDS_G5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130903249, 2130903309, 2130903371, 2130903543, 2130903575, 2130903638, 2130903913, 2130903914, 2130903941, 2130903942, 2130904022, 2130904031, 2130904219};
    public static final int[] IDS_H5 = new int[]{2130903336, 2130903337, 2130903338, 2130903339, 2130903340, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346};
    public static final int[] IDS_S5 = new int[]{2130903325, 2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903955, 2130903958, 2130904015, 2130904016};
    public static final int[] IDS_T5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903545, 2130903546, 2130903633, 2130903634, 2130904143, 2130904144, 2130904145, 2130904146, 2130904147, 2130904151, 2130904152, 2130904153, 2130904157, 2130904187, 2130904188, 2130904189, 2130904191};
    public static final int[] IDS_U5 = new int[]{2130903980, 2130903981, 2130903982};
    public static final int[] IDS_V5 = new int[]{16843039, 2130903076, 2130903096, 2130903117, 2130903120, 2130903121, 2130903421, 2130903778};
    public static final int[] IDS_e6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903888};
    public static final int[] IDS_f6 = new int[]{16842960, 2130903316};
    /**
     * IDS_g6 repeats IDS_h value for value, as a distinct instance, so writing into one does not
     * change the other.
     */
    public static final int[] IDS_g6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * IDS_h6 has one entry, so only subscript 0 is valid.
     */
    public static final int[] IDS_h6 = new int[]{16843161};
    public static final int[] IDS_i6 = new int[]{2130903372};
    public static final int[] IDS_j6 = new int[]{16843044, 16843045, 16843074, 2130903969, 2130903992, 2130904035, 2130904036, 2130904040, 2130904148, 2130904149, 2130904150, 2130904186, 2130904193, 2130904194};
    public static final int[] IDS_k6 = new int[]{2130904208};
    public static final int[] IDS_l6 = new int[]{16842754, 16842994, 16843087};
    /**
     * IDS_m6 holds 26 ascending entries that skip 2130904065 and 2130904067. Subscript 22 is
     * 2130904066 and subscript 25, the last, is 2130904070.
     */
    public static final int[] IDS_m6 = new int[]{2130904043, 2130904044, 2130904045, 2130904046, 2130904047, 2130904048, 2130904049, 2130904050, 2130904051, 2130904052, 2130904053, 2130904054, 2130904055, 2130904056, 2130904057, 2130904058, 2130904059, 2130904060, 2130904061, 2130904062, 2130904063, 2130904064, 2130904066, 2130904068, 2130904069, 2130904070};
    public static final int[] IDS_N6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903526, 2130903535, 2130904075, 2130904130};
    public static final int[] IDS_b7 = new int[]{2130904125};
    /**
     * IDS_d7 holds 67 entries: seven smaller ids, then 60 larger ones in ascending order. The last
     * valid subscript is 66, which is 2130904030.
     */
    public static final int[] IDS_d7 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903434, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903449, 2130903549, 2130903550, 2130903551, 2130903552, 2130903557, 2130903558, 2130903559, 2130903560, 2130903866, 2130903867, 2130903868, 2130903869, 2130903870, 2130903881, 2130903882, 2130903883, 2130903902, 2130903903, 2130903904, 2130903955, 2130903958, 2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904028, 2130904029, 2130904030};
    public static final int[] IDS_r8 = new int[]{16842804, 2130903435, 2130903436};
    public static final int[] IDS_v8 = new int[]{16842927, 16843072, 2130903171, 2130903257, 2130903258, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324, 2130903732, 2130903734, 2130903779, 2130903787, 2130903832, 2130903833, 2130903888, 2130904023, 2130904025, 2130904026, 2130904160, 2130904164, 2130904165, 2130904166, 2130904167, 2130904168, 2130904169, 2130904171, 2130904172};
    public static final int[] IDS_w8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903120};
    public static final int[] IDS_x8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904195};
    public static final int[] IDS_y8 = new int[]{16842960, 2130903110, 2130903312, 2130903313, 2130903415, 2130903640, 2130903822, 2130903871, 2130904000, 2130904196, 2130904198};
    public static final int[] IDS_z8 = new int[]{2130903316, 2130903926, 2130903927, 2130903928, 2130903929};
    /**
     * IDS_A8 opens with a long block of smaller ids and ends with three larger ones, so its last
     * three subscripts hold 2130903857, 2130903860 and 2130904140.
     */
    public static final int[] IDS_A8 = new int[]{16842752, 16842851, 16842852, 16842853, 16842854, 16842855, 16842856, 16842857, 16842879, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976, 16842977, 16842978, 16842979, 16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071, 16843072, 16843285, 16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434, 2130903857, 2130903860, 2130904140};
    public static final int[] IDS_B8 = new int[]{16842964, 2130903120, 2130903121};
    /**
     * IDS_C8 has one entry, and 16842948 also opens IDS_B2, IDS_B5 and several other arrays at
     * subscript 0.
     */
    public static final int[] IDS_C8 = new int[]{16842948};
    /**
     * IDS_D8 holds three entries, valid subscripts 0 to 2. Its first value, 16842960, also appears
     * in IDS_i, IDS_q2, IDS_f6, IDS_y8 and other arrays above.
     */
    public static final int[] IDS_D8 = new int[]{16842960, 16842994, 16842995};
}
