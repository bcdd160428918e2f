/** Numeric codes 0–30. */
public class Opcodes {
    
    /**
     * Each constant equals its two-digit suffix, running from 0 to 30 with no gaps; as bytes they
     * stay well below the 127 limit, so nothing wraps when they are compared with int values.
     */
    static final byte OP_00 = 0;
    static final byte OP_01 = 1;
    static final byte OP_02 = 2;
    static final byte OP_03 = 3;

    static final byte OP_04 = 4;
    static final byte OP_05 = 5;
    static final byte OP_06 = 6;

    static final byte OP_07 = 7;
    static final byte OP_08 = 8;
    static final byte OP_09 = 9;
    static final byte OP_10 = 10;

    static final byte OP_11 = 11;
    static final byte OP_12 = 12;
    static final byte OP_13 = 13;
    static final byte OP_14 = 14;
    static final byte OP_15 = 15;

    static final byte OP_16 = 16;
    static final byte OP_17 = 17;
    static final byte OP_18 = 18;
    static final byte OP_19 = 19;
    static final byte OP_20 = 20;
    static final byte OP_21 = 21;

    static final byte OP_22 = 22;

    static final byte OP_23 = 23;

    static final byte OP_24 = 24;
    static final byte OP_25 = 25;
    static final byte OP_26 = 26;
    static final byte OP_27 = 27;

    static final byte OP_28 = 28;
    static final byte OP_29 = 29;
    static final byte OP_30 = 30;

}
