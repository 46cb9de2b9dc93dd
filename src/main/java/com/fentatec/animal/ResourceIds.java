/*
 * Holds a fixed table of int values and int arrays, all set once in the static initializer when
 * the class is first initialized, and has no methods that read or combine them, so other code
 * reads the public fields directly. The scalar fields hold small values from 0 to 123, and many
 * values repeat across fields. The array fields hold lists of large positive ints; four arrays are
 * empty and every non-empty one is in strictly ascending order. Each field is a blank final
 * assigned in the static block rather than at its declaration, so none is a compile-time constant.
 * A read from another class therefore fetches the value at run time and first triggers this
 * class's initialization.
 */
package com.fentatec.animal;

/**
 * Helper class for resource ids.
 *
 */
public final class ResourceIds {
	/**
	 * Blank finals: Java requires each of these to be assigned exactly once in the static block
	 * below, so adding a field without an assignment there, or assigning one twice, fails to
	 * compile. Values are not unique across fields: indexA1, indexF3 and indexJ all hold 19, and
	 * indexY, indexU3, indexe2 and indexz6 all hold 54. A value therefore cannot be mapped back to
	 * one field. Not every letter has every digit suffix; for example there is no indexA5 but
	 * there is indexD5.
	 */
	public static final int indexA;
	public static final int indexA0;
	public static final int indexA1;
	public static final int indexA2;
	public static final int indexA3;
	public static final int indexA4;
	public static final int indexA6;
	public static final int indexA7;
	public static final int indexB;
	public static final int indexB0;
	public static final int indexB1;
	public static final int indexB2;
	public static final int indexB3;
	public static final int indexB4;
	public static final int indexB6;
	public static final int indexC;
	public static final int indexC0;
	public static final int indexC1;
	public static final int indexC2;
	public static final int indexC3;
	public static final int indexC4;
	public static final int indexC6;
	public static final int indexD;
	public static final int indexD0;
	public static final int indexD1;
	public static final int indexD2;
	public static final int indexD3;
	public static final int indexD4;
	public static final int indexD5;
	public static final int indexD6;
	public static final int indexE;
	public static final int indexE0;
	public static final int indexE1;
	public static final int indexE2;
	public static final int indexE3;
	public static final int indexE4;
	public static final int indexE5;
	public static final int indexE6;
	public static final int indexF;
	public static final int indexF0;
	public static final int indexF1;
	public static final int indexF2;
	public static final int indexF3;
	public static final int indexF4;
	public static final int indexF5;
	public static final int indexF6;
	public static final int indexG;
	public static final int indexG0;
	public static final int indexG1;
	public static final int indexG2;
	public static final int indexG3;
	public static final int indexG4;
	public static final int indexG5;
	public static final int indexG6;
	public static final int indexH;
	public static final int indexH0;
	public static final int indexH1;
	public static final int indexH2;
	public static final int indexH3;
	public static final int indexH4;
	public static final int indexH5;
	public static final int indexH6;
	public static final int indexI;
	public static final int indexI0;
	public static final int indexI1;
	public static final int indexI2;
	public static final int indexI3;
	public static final int indexI4;
	public static final int indexI5;
	public static final int indexI6;
	public static final int indexJ;
	public static final int indexJ0;
	public static final int indexJ1;
	public static final int indexJ2;
	public static final int indexJ3;
	public static final int indexJ4;
	public static final int indexJ5;
	public static final int indexJ6;
	public static final int indexJ7;
	public static final int indexK;
	public static final int indexK0;
	public static final int indexK1;
	public static final int indexK2;
	public static final int indexK3;
	public static final int indexK4;
	public static final int indexK5;
	public static final int indexK6;
	public static final int indexK7;
	public static final int indexL;
	public static final int indexL0;
	public static final int indexL1;
	public static final int indexL2;
	public static final int indexL3;
	public static final int indexL4;
	public static final int indexL5;
	public static final int indexL6;
	public static final int indexL7;
	public static final int indexM;
	public static final int indexM0;
	public static final int indexM1;
	public static final int indexM2;
	public static final int indexM3;
	public static final int indexM4;
	public static final int indexM5;
	public static final int indexM7;
	public static final int indexN;
	public static final int indexN0;
	public static final int indexN1;
	public static final int indexN2;
	public static final int indexN3;
	public static final int indexN4;
	public static final int indexN5;
	public static final int indexN7;
	public static final int indexO;
	public static final int indexO0;
	public static final int indexO1;
	public static final int indexO2;
	public static final int indexO3;
	public static final int indexO4;
	public static final int indexO5;
	public static final int indexO7;
	public static final int indexP;
	public static final int indexP0;
	public static final int indexP1;
	public static final int indexP2;
	public static final int indexP3;
	public static final int indexP5;
	public static final int indexP7;
	public static final int indexQ;
	public static final int indexQ0;
	public static final int indexQ1;
	public static final int indexQ2;
	public static final int indexQ3;
	public static final int indexQ4;
	public static final int indexQ5;
	public static final int indexQ7;
	public static final int indexR;
	public static final int indexR0;
	public static final int indexR1;
	public static final int indexR2;
	public static final int indexR3;
	public static final int indexR4;
	public static final int indexR5;
	public static final int indexR7;
	public static final int indexS;
	public static final int indexS0;
	public static final int indexS1;
	public static final int indexS2;
	public static final int indexS3;
	public static final int indexS4;
	public static final int indexS5;
	public static final int indexS7;
	public static final int indexT;
	public static final int indexT0;
	public static final int indexT1;
	public static final int indexT2;
	public static final int indexT3;
	public static final int indexT4;
	public static final int indexT5;
	public static final int indexT7;
	public static final int indexU;
	public static final int indexU0;
	public static final int indexU1;
	public static final int indexU2;
	public static final int indexU3;
	public static final int indexU4;
	public static final int indexU5;
	public static final int indexU6;
	public static final int indexU7;
	public static final int indexV;
	public static final int indexV0;
	public static final int indexV1;
	public static final int indexV2;
	public static final int indexV3;
	public static final int indexV4;
	public static final int indexV5;
	public static final int indexV6;
	public static final int indexW;
	public static final int indexW0;
	public static final int indexW1;
	public static final int indexW2;
	public static final int indexW3;
	public static final int indexW4;
	public static final int indexW5;
	public static final int indexW6;
	public static final int indexX;
	public static final int indexX0;
	public static final int indexX1;
	public static final int indexX2;
	public static final int indexX3;
	public static final int indexX4;
	public static final int indexX5;
	public static final int indexX6;
	public static final int indexX7;
	public static final int indexY;
	public static final int indexY0;
	public static final int indexY1;
	public static final int indexY2;
	public static final int indexY3;
	public static final int indexY4;
	public static final int indexY5;
	public static final int indexY6;
	public static final int indexY7;
	public static final int indexZ;
	public static final int indexZ0;
	public static final int indexZ1;
	public static final int indexZ2;
	public static final int indexZ3;
	public static final int indexZ4;
	public static final int indexZ5;
	public static final int indexZ6;
	public static final int indexZ7;
	/**
	 * The lowercase-named fields fill the low end of several value runs that the uppercase ones
	 * continue. For example, indexa2 through indexz2 take 50 to 75, and indexA2 through indexZ2
	 * take 76 to 101.
	 */
	public static final int indexa0;
	public static final int indexa1;
	public static final int indexa2;
	public static final int indexa3;
	public static final int indexa4;
	public static final int indexa5;
	public static final int indexa6;
	public static final int indexa7;
	public static final int indexa8;
	public static final int indexb0;
	public static final int indexb1;
	public static final int indexb2;
	public static final int indexb3;
	public static final int indexb4;
	public static final int indexb5;
	public static final int indexb6;
	public static final int indexb7;
	public static final int indexb8;
	public static final int indexc0;
	public static final int indexc1;
	public static final int indexc2;
	public static final int indexc3;
	public static final int indexc4;
	public static final int indexc6;
	public static final int indexc7;
	public static final int indexd0;
	public static final int indexd1;
	public static final int indexd2;
	public static final int indexd3;
	public static final int indexd4;
	public static final int indexd5;
	public static final int indexd6;
	public static final int indexd7;
	public static final int indexe0;
	public static final int indexe1;
	public static final int indexe2;
	public static final int indexe3;
	public static final int indexe4;
	public static final int indexe5;
	public static final int indexe6;
	public static final int indexf0;
	public static final int indexf1;
	public static final int indexf2;
	public static final int indexf3;
	public static final int indexf4;
	public static final int indexf5;
	public static final int indexf6;
	public static final int indexg0;
	public static final int indexg1;
	public static final int indexg2;
	public static final int indexg3;
	public static final int indexg4;
	public static final int indexg5;
	public static final int indexg6;
	public static final int indexg7;
	public static final int indexh0;
	public static final int indexh1;
	public static final int indexh2;
	public static final int indexh3;
	public static final int indexh4;
	public static final int indexh5;
	public static final int indexh6;
	public static final int indexh7;
	public static final int indexi0;
	public static final int indexi1;
	public static final int indexi2;
	public static final int indexi3;
	public static final int indexi4;
	public static final int indexi5;
	public static final int indexi6;
	public static final int indexj0;
	public static final int indexj1;
	public static final int indexj2;
	public static final int indexj3;
	public static final int indexj4;
	public static final int indexj5;
	public static final int indexj6;
	public static final int indexk0;
	public static final int indexk1;
	public static final int indexk2;
	public static final int indexk3;
	public static final int indexk4;
	public static final int indexk5;
	public static final int indexk6;
	public static final int indexl0;
	public static final int indexl1;
	public static final int indexl2;
	public static final int indexl3;
	public static final int indexl4;
	public static final int indexl5;
	public static final int indexl6;
	public static final int indexm0;
	public static final int indexm1;
	public static final int indexm2;
	public static final int indexm3;
	public static final int indexm4;
	public static final int indexm5;
	public static final int indexm6;
	public static final int indexn0;
	public static final int indexn2;
	public static final int indexn4;
	public static final int indexn5;
	public static final int indexn6;
	public static final int indexo0;
	public static final int indexo1;
	public static final int indexo2;
	public static final int indexo4;
	public static final int indexo6;
	public static final int indexp0;
	public static final int indexp1;
	public static final int indexp2;
	public static final int indexp4;
	public static final int indexp6;
	public static final int indexq0;
	public static final int indexq1;
	public static final int indexq2;
	public static final int indexq3;
	public static final int indexq4;
	public static final int indexq6;
	public static final int indexr0;
	public static final int indexr1;
	public static final int indexr2;
	public static final int indexr3;
	public static final int indexr4;
	public static final int indexr6;
	public static final int indexr7;
	public static final int indexs0;
	public static final int indexs1;
	public static final int indexs2;
	public static final int indexs3;
	public static final int indexs4;
	public static final int indexs6;
	public static final int indexs7;
	public static final int indext0;
	public static final int indext1;
	public static final int indext2;
	public static final int indext3;
	public static final int indext4;
	public static final int indext6;
	public static final int indext7;
	/**
	 * indexu through indexz are the only lowercase fields without a digit suffix. Their values 0
	 * to 5 are followed in value by indexA, indexB and indexC at 6, 7 and 8.
	 */
	public static final int indexu;
	public static final int indexu0;
	public static final int indexu1;
	public static final int indexu2;
	public static final int indexu3;
	public static final int indexu4;
	public static final int indexu6;
	public static final int indexu7;
	public static final int indexv;
	public static final int indexv0;
	public static final int indexv1;
	public static final int indexv2;
	public static final int indexv3;
	public static final int indexv4;
	public static final int indexv6;
	public static final int indexw;
	public static final int indexw0;
	public static final int indexw1;
	public static final int indexw2;
	public static final int indexw3;
	public static final int indexw4;
	public static final int indexw6;
	public static final int indexx;
	public static final int indexx0;
	public static final int indexx1;
	public static final int indexx2;
	public static final int indexx3;
	public static final int indexx4;
	public static final int indexx6;
	public static final int indexy;
	public static final int indexy0;
	public static final int indexy1;
	public static final int indexy2;
	public static final int indexy3;
	public static final int indexy4;
	public static final int indexy6;
	public static final int indexz;
	public static final int indexz0;
	public static final int indexz1;
	public static final int indexz2;
	public static final int indexz3;
	public static final int indexz4;
	public static final int indexz6;
	public static final int indexz7;
	/**
	 * final fixes only which array each field refers to, not the elements. Every reader gets the
	 * same array object, created once in the static block. Empty arrays have length 0, and
	 * indexing any element of them throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] styleableAttrsA;
	public static final int[] styleableAttrsB;
	public static final int[] styleableAttrsC;
	public static final int[] styleableAttrsD;
	public static final int[] styleableAttrsE;
	public static final int[] styleableAttrsF;
	public static final int[] styleableAttrsG;
	public static final int[] styleableAttrsH;
	public static final int[] styleableAttrsI;
	public static final int[] styleableAttrsJ;
	public static final int[] styleableAttrsK;
	public static final int[] styleableAttrsL;
	public static final int[] styleableAttrsM;
	public static final int[] styleableAttrsN;
	public static final int[] styleableAttrsO;
	public static final int[] styleableAttrsP;
	public static final int[] styleableAttrsQ;
	public static final int[] styleableAttrsR;
	public static final int[] styleableAttrsS;
	public static final int[] styleableAttrsT;
	public static final int[] styleableAttrsN1;
	public static final int[] styleableAttrsN3;
	public static final int[] styleableAttrsO3;
	public static final int[] styleableAttrsP3;
	public static final int[] styleableAttrsP4;
	public static final int[] styleableAttrsC5;
	public static final int[] styleableAttrsO5;
	public static final int[] styleableAttrsP5;
	public static final int[] styleableAttrsQ5;
	public static final int[] styleableAttrsR5;
	public static final int[] styleableAttrsS5;
	public static final int[] styleableAttrsT5;
	public static final int[] styleableAttrsU5;
	public static final int[] styleableAttrsV5;
	public static final int[] styleableAttrsW5;
	public static final int[] styleableAttrsX5;
	public static final int[] styleableAttrsY5;
	public static final int[] styleableAttrsZ5;
	public static final int[] styleableAttrsA5;
	public static final int[] styleableAttrsB5;
	public static final int[] styleableAttrsC5b;
	public static final int[] styleableAttrsM6;
	public static final int[] styleableAttrsN6;
	public static final int[] styleableAttrsO6;
	public static final int[] styleableAttrsP6;
	public static final int[] styleableAttrsQ6;
	public static final int[] styleableAttrsR6;
	public static final int[] styleableAttrsS6;
	public static final int[] styleableAttrsT6;
	public static final int[] styleableAttrsE7;
	public static final int[] styleableAttrsF7;
	public static final int[] styleableAttrsI7;
	public static final int[] styleableAttrsJ7;
	public static final int[] styleableAttrsK7;
	public static final int[] styleableAttrsL7;
	public static final int[] styleableAttrsM7;
	public static final int[] styleableAttrsN7;
	public static final int[] styleableAttrsO7;
	public static final int[] styleableAttrsP7;
	public static final int[] styleableAttrsQ7;
	public static final int[] styleableAttrsV7;
	public static final int[] styleableAttrsW7;
	public static final int[] styleableAttrsX7;
	public static final int[] styleableAttrsY7;
	public static final int[] styleableAttrsB7;
	public static final int[] styleableAttrsC7;
	public static final int[] styleableAttrsD7;
	public static final int[] styleableAttrsE7b;
	public static final int[] styleableAttrsF7b;
	public static final int[] styleableAttrsG7;
	public static final int[] styleableAttrsH7;
	public static final int[] styleableAttrsI7b;
	public static final int[] styleableAttrsV7b;
	public static final int[] styleableAttrsW7b;
	public static final int[] styleableAttrsC8;
	public static final int[] styleableAttrsD8;
	public static final int[] styleableAttrsE8;
	public static final int[] styleableAttrsF8;
	public static final int[] styleableAttrsG8;

	static {
		// Assignments run in textual order, once, during class initialization. Because each
		// right-hand side is a literal, the order does not change any value. Worked run: indexu,
		// indexv, indexw, indexx, indexy, indexz are set to 0 to 5 further down, and indexA,
		// indexB, indexC here take 6, 7, 8. indexD then jumps to 13, so 9 to 12 are not held by
		// any letter-only field.
		indexA = 6;
		// Suffix-0 run: indexa0 to indexz0 hold 56 to 81 without a gap, and indexA0 continues at
		// 82 up to indexU0 at 102. indexV0 is 104, so 103 is skipped, and the run ends with
		// indexZ0 at 108.
		indexA0 = 82;
		// Suffix-1 values have gaps: indexA1 19, indexB1 22, indexC1 25, then indexD1 26 and
		// indexE1 27, with indexF1 at 29. From indexF1 the run climbs by one to indexZ1 at 49.
		// Lowercase indexo1 to indexu1 hold 0 to 6, and indexv1 to indexz1 hold 14 to 18, just
		// below indexA1.
		indexA1 = 19;
		// Suffix-2 is the one complete run: all 52 fields from indexa2 (50) to indexz2 (75) and
		// from indexA2 (76) to indexZ2 (101) step by exactly one. So a letter's position gives its
		// value; for example indexK2 is 76 + 10 = 86.
		indexA2 = 76;
		// Suffix-3 climbs from indexA3 at 14 to indexM3 at 26, skips 27 (indexN3 is 28) and
		// reaches indexT3 at 34. It then jumps to indexU3 at 54.
		indexA3 = 14;
		// Suffix-4 continues from the lowercase side: indexz4 is 90 and indexA4 is 91. Inside the
		// uppercase run, 93 and 99 are skipped (indexC4 94, indexH4 100), and indexO4 ends at 107.
		// indexQ4 then restarts low at 15.
		indexA4 = 91;
		// Suffix-6 also continues across cases: indexz6 is 54 and indexA6 is 55. indexC6 jumps to
		// 60, and indexL6 at 71 skips 70.
		indexA6 = 55;
		// indexA7 holds 1, the same value as indexE5, indexK7, indexV6 and others, so equal values
		// do not mean related fields.
		indexA7 = 1;
		indexB = 7;
		indexB0 = 83;
		indexB1 = 22;
		indexB2 = 77;
		indexB3 = 15;
		indexB4 = 92;
		indexB6 = 56;
		indexC = 8;
		indexC0 = 84;
		indexC1 = 25;
		indexC2 = 78;
		indexC3 = 16;
		indexC4 = 94;
		indexC6 = 60;
		indexD = 13;
		indexD0 = 85;
		indexD1 = 26;
		indexD2 = 79;
		indexD3 = 17;
		indexD4 = 95;
		// Suffix-5 starts at 0 here and climbs by one to indexQ5 at 13. It skips 14 (indexR5 is
		// 15) and then skips 20 and 21 between indexV5 at 19 and indexW5 at 22.
		indexD5 = 0;
		indexD6 = 61;
		indexE = 14;
		indexE0 = 86;
		indexE1 = 27;
		indexE2 = 80;
		indexE3 = 18;
		indexE4 = 96;
		indexE5 = 1;
		indexE6 = 62;
		indexF = 15;
		indexF0 = 87;
		indexF1 = 29;
		indexF2 = 81;
		indexF3 = 19;
		indexF4 = 97;
		indexF5 = 2;
		indexF6 = 64;
		indexG = 16;
		indexG0 = 88;
		indexG1 = 30;
		indexG2 = 82;
		indexG3 = 20;
		indexG4 = 98;
		indexG5 = 3;
		indexG6 = 65;
		indexH = 17;
		indexH0 = 89;
		indexH1 = 31;
		indexH2 = 83;
		indexH3 = 21;
		indexH4 = 100;
		indexH5 = 4;
		indexH6 = 66;
		indexI = 18;
		indexI0 = 90;
		indexI1 = 32;
		indexI2 = 84;
		indexI3 = 22;
		indexI4 = 101;
		indexI5 = 5;
		indexI6 = 67;
		indexJ = 19;
		indexJ0 = 91;
		indexJ1 = 33;
		indexJ2 = 85;
		indexJ3 = 23;
		indexJ4 = 102;
		indexJ5 = 6;
		indexJ6 = 68;
		// A second suffix-7 run starts at 0 here and climbs by one to indexU7 at 11. indexX7 later
		// restarts at 0, so 0 is held by indexD5, indexJ7, indexU6, indexX7 and several lowercase
		// fields as well.
		indexJ7 = 0;
		indexK = 20;
		indexK0 = 92;
		indexK1 = 34;
		indexK2 = 86;
		indexK3 = 24;
		indexK4 = 103;
		indexK5 = 7;
		indexK6 = 69;
		indexK7 = 1;
		indexL = 21;
		indexL0 = 93;
		indexL1 = 35;
		indexL2 = 87;
		indexL3 = 25;
		indexL4 = 104;
		indexL5 = 8;
		indexL6 = 71;
		indexL7 = 2;
		indexM = 22;
		indexM0 = 94;
		indexM1 = 36;
		indexM2 = 88;
		indexM3 = 26;
		indexM4 = 105;
		indexM5 = 9;
		indexM7 = 3;
		indexN = 23;
		indexN0 = 95;
		indexN1 = 37;
		indexN2 = 89;
		indexN3 = 28;
		indexN4 = 106;
		indexN5 = 10;
		indexN7 = 4;
		indexO = 24;
		indexO0 = 96;
		indexO1 = 38;
		indexO2 = 90;
		indexO3 = 29;
		indexO4 = 107;
		indexO5 = 11;
		indexO7 = 5;
		indexP = 25;
		indexP0 = 97;
		indexP1 = 39;
		indexP2 = 91;
		indexP3 = 30;
		indexP5 = 12;
		indexP7 = 6;
		indexQ = 26;
		indexQ0 = 98;
		indexQ1 = 40;
		indexQ2 = 92;
		indexQ3 = 31;
		// indexQ4 drops from the 91 to 107 range of indexA4 to indexO4 down to 15, and the run
		// climbs by one from here to indexZ4 at 24. There is no indexP4.
		indexQ4 = 15;
		indexQ5 = 13;
		indexQ7 = 7;
		indexR = 28;
		indexR0 = 99;
		indexR1 = 41;
		indexR2 = 93;
		indexR3 = 32;
		indexR4 = 16;
		indexR5 = 15;
		indexR7 = 8;
		indexS = 29;
		indexS0 = 100;
		indexS1 = 42;
		indexS2 = 94;
		indexS3 = 33;
		indexS4 = 17;
		indexS5 = 16;
		indexS7 = 9;
		indexT = 30;
		indexT0 = 101;
		indexT1 = 43;
		indexT2 = 95;
		indexT3 = 34;
		indexT4 = 18;
		indexT5 = 17;
		indexT7 = 10;
		indexU = 31;
		indexU0 = 102;
		indexU1 = 44;
		indexU2 = 96;
		// indexU3 breaks the suffix-3 run at 54, twenty above indexT3 at 34. From here it climbs
		// by one to indexZ3 at 59.
		indexU3 = 54;
		indexU4 = 19;
		indexU5 = 18;
		// indexU6 restarts suffix-6 at 0, and indexV6 to indexZ6 follow with 1 to 5. This is well
		// below indexL6 at 71.
		indexU6 = 0;
		indexU7 = 11;
		indexV = 32;
		indexV0 = 104;
		indexV1 = 45;
		indexV2 = 97;
		indexV3 = 55;
		indexV4 = 20;
		indexV5 = 19;
		indexV6 = 1;
		indexW = 33;
		indexW0 = 105;
		indexW1 = 46;
		indexW2 = 98;
		indexW3 = 56;
		indexW4 = 21;
		indexW5 = 22;
		indexW6 = 2;
		indexX = 35;
		indexX0 = 106;
		indexX1 = 47;
		indexX2 = 99;
		indexX3 = 57;
		indexX4 = 22;
		indexX5 = 23;
		indexX6 = 3;
		indexX7 = 0;
		// indexY at 54 is nineteen above indexX at 35, and indexZ follows at 55. The letter-only
		// run is therefore not contiguous at its top end.
		indexY = 54;
		indexY0 = 107;
		indexY1 = 48;
		indexY2 = 100;
		indexY3 = 58;
		indexY4 = 23;
		indexY5 = 24;
		indexY6 = 4;
		indexY7 = 1;
		indexZ = 55;
		indexZ0 = 108;
		indexZ1 = 49;
		indexZ2 = 101;
		indexZ3 = 59;
		indexZ4 = 24;
		indexZ5 = 25;
		indexZ6 = 5;
		indexZ7 = 2;
		// indexa0 at 56 opens the suffix-0 run that indexA0 later continues at 82. Note indexa6 is
		// 26 and indexa5 is 27, so within lowercase suffix pairs the higher digit can hold the
		// lower value.
		indexa0 = 56;
		indexa1 = 109;
		indexa2 = 50;
		indexa3 = 102;
		indexa4 = 60;
		indexa5 = 27;
		indexa6 = 26;
		indexa7 = 6;
		// indexa8 and indexb8 are the only suffix-8 fields, holding 3 and 4.
		indexa8 = 3;
		indexb0 = 57;
		indexb1 = 111;
		indexb2 = 51;
		indexb3 = 103;
		indexb4 = 64;
		indexb5 = 28;
		indexb6 = 27;
		indexb7 = 7;
		indexb8 = 4;
		indexc0 = 58;
		indexc1 = 112;
		indexc2 = 52;
		indexc3 = 104;
		indexc4 = 65;
		indexc6 = 28;
		indexc7 = 8;
		indexd0 = 59;
		indexd1 = 113;
		indexd2 = 53;
		indexd3 = 105;
		indexd4 = 66;
		indexd5 = 0;
		indexd6 = 29;
		indexd7 = 9;
		indexe0 = 60;
		indexe1 = 114;
		indexe2 = 54;
		indexe3 = 106;
		indexe4 = 67;
		indexe5 = 1;
		indexe6 = 30;
		indexf0 = 61;
		indexf1 = 116;
		indexf2 = 55;
		indexf3 = 107;
		indexf4 = 68;
		indexf5 = 2;
		indexf6 = 31;
		indexg0 = 62;
		indexg1 = 117;
		indexg2 = 56;
		indexg3 = 108;
		indexg4 = 69;
		indexg5 = 3;
		indexg6 = 32;
		indexg7 = 0;
		indexh0 = 63;
		indexh1 = 118;
		indexh2 = 57;
		indexh3 = 109;
		indexh4 = 70;
		indexh5 = 4;
		indexh6 = 33;
		indexh7 = 1;
		indexi0 = 64;
		indexi1 = 119;
		indexi2 = 58;
		indexi3 = 110;
		indexi4 = 71;
		indexi5 = 5;
		indexi6 = 34;
		indexj0 = 65;
		indexj1 = 120;
		indexj2 = 59;
		indexj3 = 111;
		indexj4 = 72;
		indexj5 = 6;
		indexj6 = 38;
		indexk0 = 66;
		indexk1 = 121;
		indexk2 = 60;
		indexk3 = 112;
		indexk4 = 73;
		indexk5 = 7;
		indexk6 = 39;
		indexl0 = 67;
		indexl1 = 122;
		indexl2 = 61;
		indexl3 = 113;
		indexl4 = 74;
		indexl5 = 8;
		indexl6 = 40;
		indexm0 = 68;
		indexm1 = 123;
		indexm2 = 62;
		indexm3 = 114;
		indexm4 = 75;
		indexm5 = 9;
		indexm6 = 41;
		indexn0 = 69;
		indexn2 = 63;
		indexn4 = 76;
		indexn5 = 10;
		indexn6 = 42;
		indexo0 = 70;
		// indexo1 to indexu1 hold 0 to 6, while indexv1 restarts at 14. There is no indexn1.
		indexo1 = 0;
		indexo2 = 64;
		indexo4 = 77;
		indexo6 = 43;
		indexp0 = 71;
		indexp1 = 1;
		indexp2 = 65;
		indexp4 = 78;
		indexp6 = 44;
		indexq0 = 72;
		indexq1 = 2;
		indexq2 = 66;
		indexq3 = 0;
		indexq4 = 79;
		indexq6 = 45;
		indexr0 = 73;
		indexr1 = 3;
		indexr2 = 67;
		indexr3 = 1;
		indexr4 = 80;
		indexr6 = 46;
		indexr7 = 0;
		indexs0 = 74;
		indexs1 = 4;
		indexs2 = 68;
		indexs3 = 2;
		indexs4 = 81;
		indexs6 = 47;
		indexs7 = 1;
		indext0 = 75;
		indext1 = 5;
		indext2 = 69;
		indext3 = 3;
		indext4 = 82;
		indext6 = 48;
		// indext7 is 3 while indexs7 is 1, so 2 is skipped in the indexr7 to indexu7 run (0, 1, 3,
		// 4). indext3 also holds 3.
		indext7 = 3;
		// indexu is 0, the smallest scalar value. indexm1 at 123 is the largest.
		indexu = 0;
		indexu0 = 76;
		indexu1 = 6;
		indexu2 = 70;
		indexu3 = 4;
		indexu4 = 83;
		indexu6 = 49;
		indexu7 = 4;
		indexv = 1;
		indexv0 = 77;
		indexv1 = 14;
		indexv2 = 71;
		indexv3 = 5;
		indexv4 = 85;
		indexv6 = 50;
		indexw = 2;
		indexw0 = 78;
		indexw1 = 15;
		indexw2 = 72;
		indexw3 = 6;
		indexw4 = 87;
		indexw6 = 51;
		indexx = 3;
		indexx0 = 79;
		indexx1 = 16;
		indexx2 = 73;
		indexx3 = 7;
		indexx4 = 88;
		indexx6 = 52;
		indexy = 4;
		indexy0 = 80;
		indexy1 = 17;
		indexy2 = 74;
		indexy3 = 8;
		indexy4 = 89;
		indexy6 = 53;
		indexz = 5;
		indexz0 = 81;
		indexz1 = 18;
		indexz2 = 75;
		indexz3 = 13;
		indexz4 = 90;
		indexz6 = 54;
		indexz7 = 0;
		// Each array literal builds a fresh array, and every non-empty array below lists its
		// values in strictly ascending order with no repeats. So java.util.Arrays.binarySearch
		// works on them directly; for example, searching styleableAttrsI for 16843161 returns 1.
		// The largest literal, 2130970078, stays below Integer.MAX_VALUE (2147483647), so every
		// value fits in an int. styleableAttrsA holds 29 values, and its run 2130968900 to
		// 2130968905 also appears in styleableAttrsH7.
		styleableAttrsA = new int[]{
			2130968686, 2130968693, 2130968694, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904,
			2130968905, 2130968969, 2130968994, 2130968995, 2130969040, 2130969156, 2130969163, 2130969216,
			2130969217, 2130969232, 2130969250, 2130969289, 2130969424, 2130969529, 2130969636, 2130969656,
			2130969657, 2130969847, 2130969851, 2130969989, 2130970002
		};
		// Single-element array; its one value, 16842931, is also the first element of
		// styleableAttrsN6.
		styleableAttrsB = new int[]{
			16842931
		};
		styleableAttrsC = new int[]{
			16843071
		};
		// Empty array: its length is 0, so any loop over it does nothing and any indexed read
		// throws.
		styleableAttrsD = new int[]{
			
		};
		styleableAttrsE = new int[]{
			2130968686, 2130968693, 2130968838, 2130969156, 2130969851, 2130970002
		};
		styleableAttrsF = new int[]{
			2130969066, 2130969257
		};
		styleableAttrsG = new int[]{
			16842994, 2130968750, 2130968751, 2130969413, 2130969414, 2130969525, 2130969790, 2130969793
		};
		// Same six values, in the same order, as styleableAttrsB7. They are still two separate
		// objects, so == between them is false while Arrays.equals is true.
		styleableAttrsH = new int[]{
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
		};
		// Its second value, 16843161, is also the first element of styleableAttrsJ and the only
		// element of styleableAttrsC7.
		styleableAttrsI = new int[]{
			16842960, 16843161
		};
		styleableAttrsJ = new int[]{
			16843161, 16843849, 16843850, 16843851
		};
		styleableAttrsK = new int[]{
			16843033, 2130969822, 2130969985, 2130969986
		};
		styleableAttrsL = new int[]{
			16843074, 2130969980, 2130969981, 2130969982
		};
		styleableAttrsM = new int[]{
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
		};
		// Shares its first value, 16842804, with styleableAttrsM, and holds 22 values in all.
		styleableAttrsN = new int[]{
			16842804, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130969010, 2130969011,
			2130969012, 2130969013, 2130969015, 2130969016, 2130969017, 2130969018, 2130969044, 2130969098,
			2130969131, 2130969140, 2130969317, 2130969405, 2130969900, 2130969955
		};
		// Holds 127 values, from 16842839 up to 2130970078. The last eleven, 2130970068 aside,
		// form the consecutive block 2130970069 to 2130970078.
		styleableAttrsO = new int[]{
			16842839, 16842926, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618,
			2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968627,
			2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635,
			2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
			2130968644, 2130968645, 2130968650, 2130968653, 2130968654, 2130968655, 2130968656, 2130968679,
			2130968723, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968752, 2130968753,
			2130968779, 2130968788, 2130968851, 2130968852, 2130968853, 2130968855, 2130968856, 2130968857,
			2130968858, 2130968875, 2130968877, 2130968887, 2130968915, 2130968985, 2130968990, 2130968991,
			2130969000, 2130969005, 2130969022, 2130969023, 2130969036, 2130969037, 2130969039, 2130969216,
			2130969244, 2130969409, 2130969410, 2130969411, 2130969412, 2130969415, 2130969416, 2130969417,
			2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969601, 2130969602,
			2130969603, 2130969635, 2130969637, 2130969700, 2130969703, 2130969704, 2130969705, 2130969738,
			2130969757, 2130969759, 2130969760, 2130969809, 2130969810, 2130969864, 2130969923, 2130969925,
			2130969926, 2130969927, 2130969929, 2130969930, 2130969931, 2130969932, 2130969943, 2130969944,
			2130970004, 2130970005, 2130970007, 2130970008, 2130970046, 2130970069, 2130970070, 2130970071,
			2130970072, 2130970073, 2130970074, 2130970075, 2130970076, 2130970077, 2130970078
		};
		styleableAttrsP = new int[]{
			2130968662
		};
		// Ten consecutive values, so element i equals 2130968764 + i; for example, index 3 holds
		// 2130968767.
		styleableAttrsQ = new int[]{
			2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771,
			2130968772, 2130968773
		};
		styleableAttrsR = new int[]{
			16843173, 16843551, 16844359, 2130968663, 2130969313
		};
		styleableAttrsS = new int[]{
			16843015, 2130968748, 2130968754, 2130968755
		};
		// Its first 34 values match styleableAttrsP3. At index 34 this array holds 2130968896
		// while styleableAttrsP3 holds 2130969009, and after that point the two differ.
		styleableAttrsT = new int[]{
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968667, 2130968668,
			2130968705, 2130968706, 2130968707, 2130968774, 2130968895, 2130968896, 2130969009, 2130969111,
			2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
			2130969120, 2130969121, 2130969122, 2130969123, 2130969125, 2130969126, 2130969127, 2130969128,
			2130969129, 2130969152, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333,
			2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341,
			2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349,
			2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357,
			2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365,
			2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373,
			2130969375, 2130969376, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
			2130969386, 2130969389, 2130969400, 2130969519, 2130969520, 2130969609, 2130969617, 2130969633,
			2130969693, 2130969694, 2130969695, 2130970028, 2130970030, 2130970032, 2130970052
		};
		// Opens with the same value, 16842948, as styleableAttrsT, styleableAttrsP3,
		// styleableAttrsP4 and styleableAttrsC5b. It also contains 2130968892, the only element of
		// styleableAttrsG8.
		styleableAttrsN1 = new int[]{
			16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
			16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
			16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968705, 2130968706, 2130968707,
			2130968774, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968892, 2130968895,
			2130968896, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
			2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969125, 2130969126,
			2130969127, 2130969128, 2130969129, 2130969152, 2130969319, 2130969328, 2130969329, 2130969330,
			2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
			2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
			2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354,
			2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
			2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
			2130969371, 2130969372, 2130969373, 2130969375, 2130969376, 2130969380, 2130969381, 2130969382,
			2130969383, 2130969384, 2130969385, 2130969386, 2130969389, 2130969394, 2130969400
		};
		// Four consecutive values, so element i equals 2130969706 + i.
		styleableAttrsN3 = new int[]{
			2130969706, 2130969707, 2130969708, 2130969709
		};
		styleableAttrsO3 = new int[]{
			2130968898, 2130969623
		};
		// Matches styleableAttrsT for indices 0 to 33. It also contains 2130969521, which
		// styleableAttrsT lacks, so neither array is a subset of the other.
		styleableAttrsP3 = new int[]{
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968667, 2130968668,
			2130968705, 2130968706, 2130968707, 2130968774, 2130968895, 2130969009, 2130969111, 2130969112,
			2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
			2130969121, 2130969122, 2130969123, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
			2130969152, 2130969328, 2130969329, 2130969330, 2130969334, 2130969338, 2130969339, 2130969340,
			2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
			2130969351, 2130969352, 2130969353, 2130969354, 2130969357, 2130969362, 2130969363, 2130969366,
			2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969375,
			2130969376, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
			2130969389, 2130969400, 2130969519, 2130969520, 2130969521, 2130969609, 2130969617, 2130969633,
			2130969693, 2130969694, 2130969695, 2130970028, 2130970030, 2130970032, 2130970052
		};
		// Differs from styleableAttrsT from index 13, where it inserts 16843189 and 16843190
		// before 16843551. An index valid for one of these arrays does not point to the same value
		// in the other.
		styleableAttrsP4 = new int[]{
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130968667, 2130968668, 2130968705, 2130968706, 2130968707, 2130968774, 2130968891, 2130968895,
			2130968896, 2130968984, 2130969009, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
			2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
			2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969152, 2130969328, 2130969329,
			2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
			2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
			2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354,
			2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
			2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969370, 2130969371,
			2130969372, 2130969373, 2130969375, 2130969376, 2130969380, 2130969381, 2130969382, 2130969383,
			2130969384, 2130969385, 2130969386, 2130969389, 2130969400, 2130969519, 2130969520, 2130969609,
			2130969617, 2130969633, 2130969695, 2130970030, 2130970032
		};
		styleableAttrsC5 = new int[]{
			2130968677, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968970,
			2130968971, 2130968972, 2130969479
		};
		styleableAttrsO5 = new int[]{
			2130968674, 2130968675, 2130968704, 2130968850, 2130969014, 2130969147, 2130969808, 2130969967
		};
		// Seven consecutive values: element i is 2130969132 + i.
		styleableAttrsP5 = new int[]{
			2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138
		};
		styleableAttrsQ5 = new int[]{
			16844082, 16844083, 16844095, 16844143, 16844144, 2130969130, 2130969139, 2130969140, 2130969141,
			2130970037
		};
		styleableAttrsR5 = new int[]{
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051
		};
		styleableAttrsS5 = new int[]{
			16843173, 16844052
		};
		styleableAttrsT5 = new int[]{
			2130968665, 2130968719, 2130968742, 2130968914, 2130968960, 2130969245, 2130969246, 2130969247,
			2130969248, 2130969590, 2130969723, 2130969724, 2130969726, 2130970054
		};
		styleableAttrsU5 = new int[]{
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968962, 2130969145, 2130969519, 2130969521, 2130970028, 2130970030,
			2130970032
		};
		// Same length, 21, as styleableAttrsA5, and the first 16 elements of both arrays are
		// identical. Here the last five are 2130970056 to 2130970060; in styleableAttrsA5 they are
		// 2130970055 to 2130970059, so the tails are offset by one.
		styleableAttrsV5 = new int[]{
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968962, 2130969145, 2130969519, 2130969521, 2130970030, 2130970032, 2130970056,
			2130970057, 2130970058, 2130970059, 2130970060
		};
		// This and the next two arrays are empty, so their length is 0 and any indexed read
		// throws.
		styleableAttrsW5 = new int[]{
			
		};
		styleableAttrsX5 = new int[]{
			
		};
		styleableAttrsY5 = new int[]{
			
		};
		styleableAttrsZ5 = new int[]{
			2130968962, 2130969009, 2130969145, 2130969310, 2130969521, 2130969609, 2130969611, 2130969612,
			2130969613, 2130969614, 2130969797, 2130970030
		};
		// See styleableAttrsV5: indices 0 to 15 match, and indices 16 to 20 are one lower here.
		styleableAttrsA5 = new int[]{
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968962, 2130969145, 2130969519, 2130969521, 2130970030, 2130970032, 2130970055,
			2130970056, 2130970057, 2130970058, 2130970059
		};
		styleableAttrsB5 = new int[]{
			2130969145, 2130969521, 2130969522, 2130969523, 2130969580, 2130969582, 2130969583, 2130970034,
			2130970035, 2130970036, 2130970048, 2130970049, 2130970050
		};
		styleableAttrsC5b = new int[]{
			16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
			2130968705, 2130968706, 2130968707, 2130968774, 2130968895, 2130968896, 2130969152, 2130969328,
			2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336,
			2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
			2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352,
			2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360,
			2130969361, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
			2130969370, 2130969371, 2130969372, 2130969373, 2130969375, 2130969376, 2130969380, 2130969381,
			2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969389, 2130969400, 2130969468,
			2130969473, 2130969483, 2130969487
		};
		styleableAttrsM6 = new int[]{
			16842927, 16842948, 16843046, 16843047, 16843048, 2130968995, 2130969003, 2130969476, 2130969781
		};
		styleableAttrsN6 = new int[]{
			16842931, 16842996, 16842997, 16843137
		};
		styleableAttrsO6 = new int[]{
			16843436, 16843437
		};
		styleableAttrsP6 = new int[]{
			16842766, 16842960, 16843156, 16843230, 16843231, 16843232
		};
		styleableAttrsQ6 = new int[]{
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968626, 2130968646, 2130968648, 2130968664, 2130968899,
			2130969239, 2130969240, 2130969577, 2130969776, 2130970010
		};
		styleableAttrsR6 = new int[]{
			16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969653, 2130969841
		};
		// Six consecutive values: element i is 2130969490 + i.
		styleableAttrsS6 = new int[]{
			2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495
		};
		styleableAttrsT6 = new int[]{
			2130968667, 2130968668, 2130969009, 2130969518, 2130969520, 2130969609, 2130969693, 2130969694,
			2130969695, 2130970030
		};
		// Eight consecutive values: element i is 2130969508 + i.
		styleableAttrsE7 = new int[]{
			2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515
		};
		styleableAttrsF7 = new int[]{
			2130969581, 2130969584
		};
		styleableAttrsI7 = new int[]{
			16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085,
			2130968720, 2130968721, 2130969731, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942,
			2130969956, 2130969957, 2130969958, 2130969959, 2130969961, 2130969962, 2130969963, 2130969964
		};
		styleableAttrsJ7 = new int[]{
			2130968672, 2130968961, 2130969319, 2130969496, 2130969519, 2130969785
		};
		styleableAttrsK7 = new int[]{
			2130968977, 2130969320
		};
		// Three consecutive values, 2130969897 to 2130969899.
		styleableAttrsL7 = new int[]{
			2130969897, 2130969898, 2130969899
		};
		styleableAttrsM7 = new int[]{
			2130968822, 2130969896
		};
		styleableAttrsN7 = new int[]{
			2130968678, 2130969006, 2130969007, 2130969008, 2130969403, 2130969464, 2130969472, 2130969524,
			2130969533, 2130969586, 2130969722, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820,
			2130970015, 2130970016, 2130970017
		};
		styleableAttrsO7 = new int[]{
			16843126, 16843465, 2130969589
		};
		styleableAttrsP7 = new int[]{
			2130969830
		};
		styleableAttrsQ7 = new int[]{
			16842972, 16843551, 2130969362, 2130969519, 2130970052
		};
		styleableAttrsV7 = new int[]{
			2130969591, 2130969597
		};
		styleableAttrsW7 = new int[]{
			16842970, 16843039, 16843296, 16843364, 2130968831, 2130968890, 2130968978, 2130969149,
			2130969241, 2130969318, 2130969696, 2130969697, 2130969736, 2130969737, 2130969846, 2130969855,
			2130970053
		};
		styleableAttrsX7 = new int[]{
			16842930, 16843126, 16843131, 16843362, 2130969636
		};
		styleableAttrsY7 = new int[]{
			16842960, 2130968897
		};
		// Element for element equal to styleableAttrsH but a distinct array, so a change to one
		// array's elements is not seen through the other field.
		styleableAttrsB7 = new int[]{
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
		};
		// Its single value, 16843161, also sits at index 1 of styleableAttrsI and index 0 of
		// styleableAttrsJ.
		styleableAttrsC7 = new int[]{
			16843161
		};
		styleableAttrsD7 = new int[]{
			2130968979
		};
		styleableAttrsE7b = new int[]{
			16843044, 16843045, 16843074, 2130969788, 2130969815, 2130969860, 2130969861, 2130969865,
			2130969974, 2130969975, 2130969976, 2130970019, 2130970026, 2130970027
		};
		styleableAttrsF7b = new int[]{
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969131, 2130969140, 2130969900, 2130969955
		};
		styleableAttrsG7 = new int[]{
			16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108, 16843692,
			2130968720, 2130968721, 2130969946, 2130969956, 2130969957
		};
		// Holds 30 values and shares the block 2130968900 to 2130968905 with styleableAttrsA.
		styleableAttrsH7 = new int[]{
			16842927, 16843072, 2130968749, 2130968839, 2130968840, 2130968900, 2130968901, 2130968902,
			2130968903, 2130968904, 2130968905, 2130969424, 2130969425, 2130969466, 2130969477, 2130969526,
			2130969527, 2130969636, 2130969847, 2130969849, 2130969850, 2130969989, 2130969993, 2130969994,
			2130969995, 2130969996, 2130969997, 2130969998, 2130970000, 2130970001
		};
		styleableAttrsI7b = new int[]{
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130970028
		};
		styleableAttrsV7b = new int[]{
			16842960, 2130968685, 2130968893, 2130968894, 2130969034, 2130969320, 2130969516, 2130969609,
			2130969824, 2130970029, 2130970031
		};
		// Its first value, 2130968897, is the second element of styleableAttrsY7; the remaining
		// four, 2130969714 to 2130969717, are consecutive.
		styleableAttrsW7b = new int[]{
			2130968897, 2130969714, 2130969715, 2130969716, 2130969717
		};
		styleableAttrsC8 = new int[]{
			16842752, 16842970, 2130969593, 2130969596, 2130969965
		};
		styleableAttrsD8 = new int[]{
			16842964, 2130968695, 2130968696
		};
		styleableAttrsE8 = new int[]{
			16842960, 16842994, 16842995
		};
		styleableAttrsF8 = new int[]{
			16842960, 2130968610, 2130968611, 2130968821, 2130969034, 2130969242, 2130969243, 2130969516,
			2130969521, 2130969585, 2130969609, 2130969763, 2130970029, 2130970038, 2130970047
		};
		// Single element, 2130968892, which also appears inside styleableAttrsN1. It is the last
		// array set before class initialization finishes.
		styleableAttrsG8 = new int[]{
			2130968892
		};
	}
}
