/*
 * Holds fixed data as public static fields of two kinds: integer fields with small values from 0
 * to 64, and int arrays of large literal values. One static initializer fills in every field, and
 * no method computes anything. The JVM runs that initializer in full, top to bottom, when the
 * class is first initialized, so any read that completes sees the final values. Each array is one
 * shared object, and every array lists its values in strictly ascending order, so no array holds
 * the same value twice.
 */
package app.ids;

/**
 * Being abstract with no declared constructor, the class cannot be created with new, and every
 * member is reached through the class name. The implicit constructor is public, so a subclass can
 * still be declared.
 */
public abstract class ResourceIds
{
    /**
     * Every field here is a blank final: it has no initializer, and the static block must assign
     * it exactly once, so the compiler rejects both a missing and a second assignment. Because the
     * value comes from the static block, none of these fields is a constant expression. javac does
     * not inline them into other classes, reading one triggers class initialization, and none can
     * serve as a switch case label or annotation element value.
     */
    public static final int indexA0;
    public static final int indexA1;
    public static final int indexA2;
    public static final int indexA5;
    public static final int indexA6;
    public static final int indexB0;
    public static final int indexB1;
    public static final int indexB2;
    public static final int indexB3;
    public static final int indexB5;
    public static final int indexB6;
    public static final int indexC0;
    public static final int indexC1;
    public static final int indexC2;
    public static final int indexC3;
    public static final int indexC5;
    public static final int indexD0;
    public static final int indexD1;
    public static final int indexD2;
    public static final int indexD3;
    public static final int indexD5;
    public static final int indexE0;
    public static final int indexE1;
    public static final int indexE2;
    public static final int indexE4;
    public static final int indexE5;
    public static final int indexF0;
    public static final int indexF1;
    public static final int indexF2;
    public static final int indexF4;
    public static final int indexF5;
    public static final int indexG;
    public static final int indexG0;
    public static final int indexG1;
    public static final int indexG2;
    public static final int indexG4;
    public static final int indexG5;
    public static final int indexH0;
    public static final int indexH1;
    public static final int indexH2;
    public static final int indexH4;
    public static final int indexH5;
    public static final int indexI;
    public static final int indexI0;
    public static final int indexI1;
    public static final int indexI2;
    public static final int indexI4;
    public static final int indexI5;
    public static final int indexJ;
    public static final int indexJ0;
    public static final int indexJ1;
    public static final int indexJ4;
    public static final int indexJ5;
    public static final int indexK;
    public static final int indexK0;
    public static final int indexK1;
    public static final int indexK2;
    public static final int indexK4;
    public static final int indexK5;
    public static final int indexL;
    public static final int indexL0;
    public static final int indexL1;
    public static final int indexL2;
    public static final int indexL4;
    public static final int indexL5;
    public static final int indexM;
    public static final int indexM0;
    public static final int indexM2;
    public static final int indexM5;
    public static final int indexN;
    public static final int indexN0;
    public static final int indexN1;
    public static final int indexN5;
    public static final int indexO;
    public static final int indexO0;
    public static final int indexO2;
    public static final int indexO3;
    public static final int indexO5;
    public static final int indexP;
    public static final int indexP0;
    public static final int indexP1;
    public static final int indexP2;
    public static final int indexP3;
    public static final int indexP5;
    public static final int indexQ;
    public static final int indexQ1;
    public static final int indexQ2;
    public static final int indexQ3;
    public static final int indexQ5;
    public static final int indexR;
    public static final int indexR0;
    public static final int indexR2;
    public static final int indexR3;
    public static final int indexR5;
    public static final int indexS;
    public static final int indexS0;
    public static final int indexS2;
    public static final int indexS3;
    public static final int indexS5;
    public static final int indexT;
    public static final int indexT0;
    public static final int indexT2;
    public static final int indexT3;
    public static final int indexT4;
    public static final int indexT5;
    public static final int indexU;
    public static final int indexU0;
    public static final int indexU1;
    public static final int indexU2;
    public static final int indexU3;
    public static final int indexU5;
    public static final int indexV;
    public static final int indexV0;
    public static final int indexV1;
    public static final int indexV2;
    public static final int indexV3;
    public static final int indexV5;
    public static final int indexW;
    public static final int indexW0;
    public static final int indexW1;
    public static final int indexW3;
    public static final int indexW5;
    public static final int indexX;
    public static final int indexX0;
    public static final int indexX2;
    public static final int indexX3;
    public static final int indexX4;
    public static final int indexX5;
    public static final int indexY;
    public static final int indexY2;
    public static final int indexY3;
    public static final int indexY4;
    public static final int indexY5;
    public static final int indexZ2;
    public static final int indexZ4;
    public static final int indexZ5;
    public static final int indexa1;
    public static final int indexa3;
    public static final int indexa5;
    public static final int indexa6;
    public static final int indexb1;
    public static final int indexb3;
    public static final int indexb5;
    public static final int indexb6;
    public static final int indexc0;
    public static final int indexc3;
    public static final int indexc5;
    public static final int indexc6;
    public static final int indexd0;
    public static final int indexd1;
    public static final int indexd3;
    public static final int indexd5;
    public static final int indexd6;
    public static final int indexe0;
    public static final int indexe1;
    public static final int indexe3;
    public static final int indexe5;
    public static final int indexe6;
    public static final int indexf0;
    public static final int indexf1;
    public static final int indexf3;
    public static final int indexf5;
    public static final int indexf6;
    public static final int indexg0;
    public static final int indexg3;
    public static final int indexg5;
    public static final int indexg6;
    public static final int indexh0;
    public static final int indexh4;
    public static final int indexh5;
    public static final int indexh6;
    public static final int indexi0;
    public static final int indexi5;
    public static final int indexi6;
    public static final int indexj0;
    public static final int indexj3;
    public static final int indexj5;
    public static final int indexj6;
    public static final int indexk0;
    public static final int indexk3;
    public static final int indexk6;
    public static final int indexl;
    public static final int indexl0;
    public static final int indexl5;
    public static final int indexl6;
    public static final int indexm;
    public static final int indexm0;
    public static final int indexm3;
    public static final int indexm6;
    public static final int indexn;
    public static final int indexn0;
    public static final int indexn3;
    public static final int indexn4;
    public static final int indexn5;
    public static final int indexn6;
    public static final int indexo;
    public static final int indexo0;
    public static final int indexo2;
    public static final int indexo5;
    public static final int indexo6;
    public static final int indexp;
    public static final int indexp0;
    public static final int indexp3;
    public static final int indexp5;
    public static final int indexp6;
    public static final int indexq;
    public static final int indexq0;
    public static final int indexq2;
    public static final int indexq3;
    public static final int indexq4;
    public static final int indexq5;
    public static final int indexq6;
    public static final int indexr;
    public static final int indexr0;
    public static final int indexr2;
    public static final int indexr4;
    public static final int indexr5;
    public static final int indexr6;
    public static final int indexs;
    public static final int indexs0;
    public static final int indexs2;
    public static final int indexs3;
    public static final int indexs4;
    public static final int indexs5;
    public static final int indexs6;
    public static final int indext0;
    public static final int indext2;
    public static final int indext3;
    public static final int indext4;
    public static final int indext5;
    public static final int indext6;
    public static final int indexu0;
    public static final int indexu1;
    public static final int indexu2;
    public static final int indexu3;
    public static final int indexu4;
    public static final int indexu5;
    public static final int indexu6;
    public static final int indexv;
    public static final int indexv0;
    public static final int indexv1;
    public static final int indexv2;
    public static final int indexv4;
    public static final int indexv5;
    public static final int indexv6;
    public static final int indexw;
    public static final int indexw0;
    public static final int indexw2;
    public static final int indexw3;
    public static final int indexw4;
    public static final int indexw5;
    public static final int indexw6;
    public static final int indexx0;
    public static final int indexx1;
    public static final int indexx2;
    public static final int indexx3;
    public static final int indexx4;
    public static final int indexx5;
    public static final int indexx6;
    public static final int indexy0;
    public static final int indexy1;
    public static final int indexy2;
    public static final int indexy3;
    public static final int indexy4;
    public static final int indexy5;
    public static final int indexz0;
    public static final int indexz1;
    public static final int indexz2;
    public static final int indexz4;
    public static final int indexz5;
    public static final int indexz6;
    /**
     * final fixes only the reference. The array built in the static block is the same object for
     * every reader, so a write to one of its elements is seen by all of them. Arrays with equal
     * contents, such as idsh and idsO4, are still separate objects: == between them is false, and
     * writing to one leaves the other unchanged.
     */
    public static final int[] idsa;
    public static final int[] idsb;
    public static final int[] idsc;
    public static final int[] idsd;
    public static final int[] idse;
    public static final int[] idsf;
    public static final int[] idsg;
    public static final int[] idsh;
    public static final int[] idsi;
    public static final int[] idsj;
    public static final int[] idsk;
    public static final int[] idst;
    public static final int[] idsu;
    public static final int[] idsx;
    public static final int[] idsy;
    public static final int[] idsz;
    public static final int[] idsA;
    public static final int[] idsB;
    public static final int[] idsC;
    public static final int[] idsD;
    public static final int[] idsE;
    public static final int[] idsF;
    public static final int[] idsH;
    public static final int[] idsZ;
    public static final int[] idsa0;
    public static final int[] idsb0;
    public static final int[] idsQ0;
    public static final int[] idsY0;
    public static final int[] idsZ0;
    public static final int[] idsc1;
    public static final int[] idsg1;
    public static final int[] idsh1;
    public static final int[] idsi1;
    public static final int[] idsj1;
    public static final int[] idsk1;
    public static final int[] idsl1;
    public static final int[] idsm1;
    public static final int[] idsn1;
    public static final int[] idso1;
    public static final int[] idsp1;
    public static final int[] idsq1;
    public static final int[] idsr1;
    public static final int[] idss1;
    public static final int[] idst1;
    public static final int[] idsw1;
    public static final int[] idsM1;
    public static final int[] idsO1;
    public static final int[] idsR1;
    public static final int[] idsS1;
    public static final int[] idsT1;
    public static final int[] idsX1;
    public static final int[] idsY1;
    public static final int[] idsZ1;
    public static final int[] idsa2;
    public static final int[] idsb2;
    public static final int[] idsc2;
    public static final int[] idsd2;
    public static final int[] idse2;
    public static final int[] idsf2;
    public static final int[] idsg2;
    public static final int[] idsh2;
    public static final int[] idsi2;
    public static final int[] idsj2;
    public static final int[] idsk2;
    public static final int[] idsl2;
    public static final int[] idsm2;
    public static final int[] idsn2;
    public static final int[] idsp2;
    public static final int[] idsJ2;
    public static final int[] idsN2;
    public static final int[] idsW2;
    public static final int[] idsh3;
    public static final int[] idsi3;
    public static final int[] idsl3;
    public static final int[] idso3;
    public static final int[] idsr3;
    public static final int[] idsv3;
    public static final int[] idsz3;
    public static final int[] idsA3;
    public static final int[] idsE3;
    public static final int[] idsF3;
    public static final int[] idsG3;
    public static final int[] idsH3;
    public static final int[] idsI3;
    public static final int[] idsJ3;
    public static final int[] idsK3;
    public static final int[] idsL3;
    public static final int[] idsM3;
    public static final int[] idsN3;
    public static final int[] idsZ3;
    public static final int[] idsa4;
    public static final int[] idsb4;
    public static final int[] idsc4;
    public static final int[] idsd4;
    public static final int[] idse4;
    public static final int[] idsf4;
    public static final int[] idsg4;
    public static final int[] idsi4;
    public static final int[] idsj4;
    public static final int[] idsk4;
    public static final int[] idsl4;
    public static final int[] idsm4;
    public static final int[] idso4;
    public static final int[] idsp4;
    public static final int[] idsA4;
    public static final int[] idsB4;
    public static final int[] idsC4;
    public static final int[] idsD4;
    public static final int[] idsM4;
    public static final int[] idsN4;
    public static final int[] idsO4;
    public static final int[] idsP4;
    public static final int[] idsQ4;
    public static final int[] idsR4;
    public static final int[] idsS4;
    public static final int[] idsU4;
    public static final int[] idsV4;
    public static final int[] idsW4;
    public static final int[] idsk5;
    public static final int[] idsm5;
    public static final int[] idsy6;
    public static final int[] idsC6;
    public static final int[] idsD6;
    public static final int[] idsE6;
    public static final int[] idsF6;
    public static final int[] idsG6;
    public static final int[] idsH6;
    public static final int[] idsI6;
    public static final int[] idsJ6;
    public static final int[] idsK6;

    /**
     * Runs once per class loader during class initialization. If several threads trigger it
     * together, the JVM makes the others wait until it finishes. The index assignments come first
     * and the arrays second, but no statement reads another field, so reordering statements would
     * change no value.
     */
    static
    {
        // Together with indexc0 through indexz0 below (0 to 24), these names form one rising run.
        // indexA0 through indexI0 take 25 to 33 and indexJ0 through indexM0 take 34 to 37. indexN0
        // resumes at 39, so the run covers 0 to 41 except 2 (indexe0 jumps from indexd0's 1 to 3)
        // and 38.
        indexA0 = 25;
        // indexA1 through indexJ1 rise by one from 3 to 12, and indexK1 and indexL1 then take 15
        // and 16, leaving 13 and 14 unassigned in this run. The other 1-suffixed names form short
        // runs that restart at 0: N1; P1 and Q1; U1 to W1; a1 and b1; d1 to f1; u1 and v1; x1 to
        // z1.
        indexA1 = 3;
        // indexA2 through indexG2 take 10 to 16, and indexH2 and indexI2 take 19 and 20. Because
        // the lowercase q2 to z2 take 0 to 9, the 2-suffixed names from q2 up to I2 cover 0 to 20
        // with only 17 and 18 unused.
        indexA2 = 10;
        // indexA5 through indexZ5 add one per letter from 13, so indexZ5 is 13 + 25 = 38. indexn5
        // is 0 and indexo5 to indexz5 are 1 to 12, so the names from n5 through Z5 form an
        // unbroken run from 0 to 38.
        indexA5 = 13;
        // indexA6 and indexB6 take 1 and 2 and indexz6 takes 0, while every other 6-suffixed name
        // takes a value from 39 upward.
        indexA6 = 1;
        indexB0 = 26;
        indexB1 = 4;
        indexB2 = 11;
        // indexB3 to indexD3 take 0 to 2. Separately, indexO3 to indexY3 take 0 to 10 and indexa3
        // to indexg3 take 3 to 9, so most 3-suffixed values are held by more than one name.
        indexB3 = 0;
        indexB5 = 14;
        indexB6 = 2;
        indexC0 = 27;
        indexC1 = 5;
        indexC2 = 12;
        indexC3 = 1;
        indexC5 = 15;
        indexD0 = 28;
        indexD1 = 6;
        indexD2 = 13;
        indexD3 = 2;
        indexD5 = 16;
        indexE0 = 29;
        indexE1 = 7;
        indexE2 = 14;
        // indexE4 to indexL4 take 0 to 7, one per letter. The other 4-suffixed names restart at 0:
        // T4 alone, X4 to Z4 at 0 to 2, h4 and n4 alone, and q4 to z4 at 0 to 9.
        indexE4 = 0;
        indexE5 = 17;
        indexF0 = 30;
        indexF1 = 8;
        indexF2 = 15;
        indexF4 = 1;
        indexF5 = 18;
        // Among names with no trailing digit, indexG and indexI are both 0, and indexJ through
        // indexY count up from 1 to 16. Lowercase indexl to indexs take 0 to 7, and indexv and
        // indexw restart at 0 and 1.
        indexG = 0;
        indexG0 = 31;
        indexG1 = 9;
        indexG2 = 16;
        indexG4 = 2;
        indexG5 = 19;
        indexH0 = 32;
        indexH1 = 10;
        // Jumps from indexG2's 16 to 19. No 2-suffixed name anywhere takes 17 or 18.
        indexH2 = 19;
        indexH4 = 3;
        indexH5 = 20;
        // Equal values, as here with indexG, belong to independent fields; reassigning one would
        // not alter the other.
        indexI = 0;
        indexI0 = 33;
        indexI1 = 11;
        indexI2 = 20;
        indexI4 = 4;
        indexI5 = 21;
        indexJ = 1;
        indexJ0 = 34;
        indexJ1 = 12;
        indexJ4 = 5;
        indexJ5 = 22;
        indexK = 2;
        indexK0 = 35;
        // Jumps from indexJ1's 12 to 15, so no 1-suffixed name takes 13 or 14.
        indexK1 = 15;
        indexK2 = 0;
        indexK4 = 6;
        indexK5 = 23;
        indexL = 3;
        indexL0 = 36;
        indexL1 = 16;
        indexL2 = 1;
        indexL4 = 7;
        indexL5 = 24;
        indexM = 4;
        indexM0 = 37;
        indexM2 = 2;
        indexM5 = 25;
        indexN = 5;
        // Jumps from indexM0's 37 to 39; no 0-suffixed name takes 38.
        indexN0 = 39;
        indexN1 = 0;
        indexN5 = 26;
        indexO = 6;
        indexO0 = 40;
        indexO2 = 1;
        indexO3 = 0;
        indexO5 = 27;
        indexP = 7;
        indexP0 = 41;
        indexP1 = 0;
        indexP2 = 2;
        indexP3 = 1;
        indexP5 = 28;
        indexQ = 8;
        indexQ1 = 1;
        indexQ2 = 3;
        indexQ3 = 2;
        indexQ5 = 29;
        indexR = 9;
        // indexR0 to indexX0 restart at 0 and reach 6. A number alone therefore does not identify
        // a 0-suffixed name: indexR0 and indexc0 are both 0, and indexX0 and indexh0 are both 6.
        indexR0 = 0;
        indexR2 = 4;
        indexR3 = 3;
        indexR5 = 30;
        indexS = 10;
        indexS0 = 1;
        // Steps from indexR2's 4 to 6. The value 5 goes to indexv2 in the lowercase run instead.
        indexS2 = 6;
        indexS3 = 4;
        indexS5 = 31;
        indexT = 11;
        indexT0 = 2;
        indexT2 = 7;
        indexT3 = 5;
        indexT4 = 0;
        indexT5 = 32;
        indexU = 12;
        indexU0 = 3;
        indexU1 = 0;
        indexU2 = 8;
        indexU3 = 6;
        indexU5 = 33;
        indexV = 13;
        indexV0 = 4;
        indexV1 = 1;
        indexV2 = 9;
        indexV3 = 7;
        indexV5 = 34;
        indexW = 14;
        indexW0 = 5;
        indexW1 = 2;
        indexW3 = 8;
        indexW5 = 35;
        indexX = 15;
        indexX0 = 6;
        // indexX2, indexY2 and indexZ2 restart at 0, 1 and 2, the same values held by indexK2,
        // indexL2 and indexM2.
        indexX2 = 0;
        indexX3 = 9;
        indexX4 = 0;
        indexX5 = 36;
        indexY = 16;
        indexY2 = 1;
        indexY3 = 10;
        indexY4 = 1;
        indexY5 = 37;
        // indexZ2 and indexZ4 share 2, one of many pairs of names that carry the same number under
        // different suffixes.
        indexZ2 = 2;
        indexZ4 = 2;
        indexZ5 = 38;
        indexa1 = 0;
        // indexa3 to indexg3 take 3 to 9. Since indexO3 to indexY3 span 0 to 10, each value from 3
        // to 9 belongs to two 3-suffixed names; for example, indexa3 and indexR3 are both 3.
        indexa3 = 3;
        // indexa5 to indexh5 take 3 to 10. Then indexi5 is 12 and indexj5 is 14, each skipping one
        // value. The same numbers recur in the o5 to z5 run, so indexa5 and indexq5 are both 3.
        indexa5 = 3;
        // indexa6 through indexp6 add one per letter from 39, so indexp6 is 39 + 15 = 54. indexq6
        // then resumes at 57, leaving 55 and 56 unassigned.
        indexa6 = 39;
        indexb1 = 1;
        indexb3 = 4;
        indexb5 = 4;
        indexb6 = 40;
        // indexc0 is the lowest value of the run that continues through indexP0 at 41.
        indexc0 = 0;
        indexc3 = 5;
        indexc5 = 5;
        indexc6 = 41;
        indexd0 = 1;
        indexd1 = 0;
        indexd3 = 6;
        indexd5 = 6;
        indexd6 = 42;
        // Jumps from indexd0's 1 to 3; 2 in the 0-suffixed names is held only by indexT0.
        indexe0 = 3;
        indexe1 = 1;
        indexe3 = 7;
        indexe5 = 7;
        indexe6 = 43;
        indexf0 = 4;
        indexf1 = 2;
        indexf3 = 8;
        indexf5 = 8;
        indexf6 = 44;
        indexg0 = 5;
        indexg3 = 9;
        indexg5 = 9;
        indexg6 = 45;
        indexh0 = 6;
        indexh4 = 0;
        indexh5 = 10;
        indexh6 = 46;
        indexi0 = 7;
        indexi5 = 12;
        indexi6 = 47;
        indexj0 = 8;
        indexj3 = 0;
        indexj5 = 14;
        indexj6 = 48;
        indexk0 = 9;
        indexk3 = 1;
        indexk6 = 49;
        // Lowercase names with no digit start again at 0 here. indexl to indexs reach 7, and
        // indexv and indexw then restart at 0 and 1.
        indexl = 0;
        indexl0 = 10;
        indexl5 = 0;
        indexl6 = 50;
        indexm = 1;
        indexm0 = 11;
        indexm3 = 0;
        indexm6 = 51;
        indexn = 2;
        indexn0 = 12;
        indexn3 = 1;
        indexn4 = 0;
        // indexn5 starts the run that ends at indexZ5 = 38. indexl5 is also 0, and no name with
        // the 5 suffix is declared for k or m.
        indexn5 = 0;
        indexn6 = 52;
        indexo = 3;
        indexo0 = 13;
        indexo2 = 0;
        indexo5 = 1;
        indexo6 = 53;
        indexp = 4;
        indexp0 = 14;
        indexp3 = 0;
        indexp5 = 2;
        indexp6 = 54;
        indexq = 5;
        indexq0 = 15;
        // indexq2 to indexz2 take 0 to 9, and indexA2 continues the count at 10.
        indexq2 = 0;
        indexq3 = 1;
        // indexq4 through indexz4 take 0 to 9, one per letter, so indexz4 is 0 + 9 = 9.
        indexq4 = 0;
        indexq5 = 3;
        // Resumes at 57 after indexp6's 54; indexq6 to indexx6 then reach 64, the largest index
        // value in the class.
        indexq6 = 57;
        indexr = 6;
        indexr0 = 16;
        indexr2 = 1;
        indexr4 = 1;
        indexr5 = 4;
        indexr6 = 58;
        indexs = 7;
        indexs0 = 17;
        indexs2 = 2;
        indexs3 = 0;
        indexs4 = 2;
        indexs5 = 5;
        indexs6 = 59;
        indext0 = 18;
        indext2 = 3;
        indext3 = 1;
        indext4 = 3;
        indext5 = 6;
        indext6 = 60;
        indexu0 = 19;
        indexu1 = 0;
        indexu2 = 4;
        indexu3 = 2;
        indexu4 = 4;
        indexu5 = 7;
        indexu6 = 61;
        indexv = 0;
        indexv0 = 20;
        indexv1 = 1;
        indexv2 = 5;
        indexv4 = 5;
        indexv5 = 8;
        indexv6 = 62;
        indexw = 1;
        indexw0 = 21;
        indexw2 = 6;
        indexw3 = 0;
        indexw4 = 6;
        indexw5 = 9;
        indexw6 = 63;
        indexx0 = 22;
        indexx1 = 0;
        indexx2 = 7;
        indexx3 = 1;
        indexx4 = 7;
        indexx5 = 10;
        indexx6 = 64;
        indexy0 = 23;
        indexy1 = 1;
        indexy2 = 8;
        indexy3 = 2;
        indexy4 = 8;
        indexy5 = 11;
        indexz0 = 24;
        indexz1 = 2;
        indexz2 = 9;
        indexz4 = 9;
        indexz5 = 12;
        // indexz6 at 0 sits below indexA6 = 1 and indexB6 = 2, apart from the other 6-suffixed
        // names, which start at 39.
        indexz6 = 0;
        // 29 values, all in the higher band of magnitudes the arrays use, which runs from
        // 2130968578 to 2130969613. Each fits in int because Integer.MAX_VALUE is 2147483647. Five
        // of these values (2130968645, 2130968652, 2130969005, 2130969435, 2130969552) appear
        // again in idse.
        idsa = (new int[]
                {
                    2130968645, 2130968652, 2130968653, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827,
                    2130968828, 2130968866, 2130968883, 2130968884, 2130968911, 2130969005, 2130969012, 2130969018,
                    2130969019, 2130969022, 2130969041, 2130969059, 2130969187, 2130969275, 2130969325, 2130969332,
                    2130969333, 2130969431, 2130969435, 2130969540, 2130969552
                });
        // Single element, so index 0 is the only valid index. Its value 16842931 also begins idsp1
        // and idsi2.
        idsb = (new int[]
                {
                    16842931
                });
        // Single element; 16843071 also appears in idsa0, idsk1, idsl1, idsn1, idsD6 and idsm5.
        idsc = (new int[]
                {
                    16843071
                });
        // Zero-length array: its length is 0, a loop over it runs no times, and any indexed read
        // throws ArrayIndexOutOfBoundsException.
        idsd = (new int[0]);
        // Six values. Every value except 2130968782 also appears in idsa.
        idse = (new int[]
                {
                    2130968645, 2130968652, 2130968782, 2130969005, 2130969435, 2130969552
                });
        idsf = (new int[]
                {
                    2130968936, 2130969047
                });
        // Eight values: one from the lower band (around 16.8 million) first, then seven from the
        // higher band, as ascending order requires.
        idsg = (new int[]
                {
                    16842994, 2130968702, 2130968703, 2130969176, 2130969177, 2130969271, 2130969390, 2130969392
                });
        // Same six values in the same order as idsO4, but a separate array object.
        idsh = (new int[]
                {
                    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
                });
        // Two values; 16843161 is also in idsj and is the only value of idsP4.
        idsi = (new int[]
                {
                    16842960, 16843161
                });
        idsj = (new int[]
                {
                    16843161, 16843849, 16843850, 16843851
                });
        idsk = (new int[]
                {
                    16842964, 16843919, 16844096, 2130968911, 2130968937, 2130969166, 2130969167, 2130969425
                });
        // Four values from 2130969419 to 2130969423. 2130969421 is not present here; it appears in
        // idsh3 instead.
        idst = (new int[]
                {
                    2130969419, 2130969420, 2130969422, 2130969423
                });
        idsu = (new int[]
                {
                    2130969162, 2130969163
                });
        // One lower-band value followed by three higher-band values; idsy has the same shape.
        idsx = (new int[]
                {
                    16843033, 2130969410, 2130969538, 2130969539
                });
        idsy = (new int[]
                {
                    16843074, 2130969534, 2130969535, 2130969536
                });
        // Seven values, all in the lower band. Its first value, 16842804, also begins idsA, idsb0,
        // idsv3, idsy6 and idsD6.
        idsz = (new int[]
                {
                    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
                });
        // 22 values. Its last four (2130968985, 2130968994, 2130969475, 2130969510) are also the
        // last four of idsW4.
        idsA = (new int[]
                {
                    16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968895, 2130968896,
                    2130968897, 2130968898, 2130968900, 2130968901, 2130968902, 2130968903, 2130968914, 2130968961,
                    2130968985, 2130968994, 2130969083, 2130969169, 2130969475, 2130969510
                });
        // 127 values, the most of any array here: two lower-band values, then 125 higher-band
        // ones.
        idsB = (new int[]
                {
                    16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                    2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                    2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                    2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                    2130968609, 2130968610, 2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968638,
                    2130968678, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968705, 2130968706,
                    2130968731, 2130968740, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795,
                    2130968796, 2130968804, 2130968805, 2130968812, 2130968838, 2130968880, 2130968881, 2130968882,
                    2130968888, 2130968890, 2130968905, 2130968906, 2130968908, 2130968909, 2130968910, 2130969018,
                    2130969035, 2130969172, 2130969173, 2130969174, 2130969175, 2130969178, 2130969179, 2130969180,
                    2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969302, 2130969303,
                    2130969304, 2130969324, 2130969326, 2130969340, 2130969342, 2130969343, 2130969344, 2130969367,
                    2130969368, 2130969369, 2130969370, 2130969402, 2130969403, 2130969442, 2130969486, 2130969488,
                    2130969489, 2130969490, 2130969492, 2130969493, 2130969494, 2130969495, 2130969504, 2130969505,
                    2130969554, 2130969555, 2130969556, 2130969557, 2130969587, 2130969601, 2130969602, 2130969603,
                    2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610
                });
        idsC = (new int[]
                {
                    2130968646, 2130968656, 2130968658, 2130969020, 2130969220, 2130969281, 2130969586
                });
        idsD = (new int[]
                {
                    16843065, 2130969010, 2130969042, 2130969232, 2130969380, 2130969382, 2130969564, 2130969567,
                    2130969569
                });
        // Eleven values. The last three, 2130969295, 2130969297 and 2130969298, also appear in
        // idsH and idsa2.
        idsE = (new int[]
                {
                    2130968654, 2130968911, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130969013,
                    2130969295, 2130969297, 2130969298
                });
        // Single element, so only index 0 is valid.
        idsF = (new int[]
                {
                    2130969054
                });
        // 18 values. It ends with 2130969374 and 2130969377, the pair that makes up all of idso3;
        // every value of idsa2 is also present here.
        idsH = (new int[]
                {
                    16843039, 16843840, 2130968654, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669,
                    2130968671, 2130968672, 2130968673, 2130969000, 2130969295, 2130969297, 2130969298, 2130969301,
                    2130969374, 2130969377
                });
        idsZ = (new int[]
                {
                    2130968624
                });
        // 13 values. Five of them (2130968829, 830, 832, 833, 835) lie in the run of seven
        // consecutive values that idsA4 holds.
        idsa0 = (new int[]
                {
                    16843071, 16843072, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715,
                    2130968829, 2130968830, 2130968832, 2130968833, 2130968835
                });
        // 42 values: seven from the lower band, then 35 from the higher band.
        idsb0 = (new int[]
                {
                    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968734, 2130968735,
                    2130968738, 2130968739, 2130968741, 2130968742, 2130968743, 2130968745, 2130968746, 2130968747,
                    2130968748, 2130968749, 2130968750, 2130968751, 2130968756, 2130968757, 2130968758, 2130968760,
                    2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968924,
                    2130969011, 2130969023, 2130969027, 2130969355, 2130969374, 2130969377, 2130969387, 2130969506,
                    2130969515
                });
        // Seven values; the last two, 2130969371 and 2130969394, are also the last two of idsJ2.
        idsQ0 = (new int[]
                {
                    2130968733, 2130968752, 2130968753, 2130968754, 2130969371, 2130969393, 2130969394
                });
        idsY0 = (new int[]
                {
                    2130969043, 2130969045, 2130969046
                });
        idsZ0 = (new int[]
                {
                    2130968771, 2130968774
                });
        // Three values; 2130969212 is also the only value of idsg4.
        idsc1 = (new int[]
                {
                    2130968772, 2130969212, 2130969372
                });
        // 20 values; 2130969540 here also appears in idsa and idsC6.
        idsg1 = (new int[]
                {
                    2130968786, 2130968787, 2130968836, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943,
                    2130968944, 2130968945, 2130968948, 2130968996, 2130969224, 2130969362, 2130969364, 2130969426,
                    2130969540, 2130969542, 2130969543, 2130969553
                });
        // Two consecutive values, 2130969092 and 2130969093.
        idsh1 = (new int[]
                {
                    2130969092, 2130969093
                });
        // Five values, three from the lower band. Its first value, 16843173, also begins idsY1.
        idsi1 = (new int[]
                {
                    16843173, 16843551, 16844359, 2130968625, 2130969079
                });
        idsj1 = (new int[]
                {
                    16843015, 2130968700, 2130968707, 2130968708
                });
        // 123 values. It shares long sorted stretches with idsl1, idsn1 and idsg2, but the four
        // arrays differ entry by entry: 2130969112 is present here, in idsl1 and in idsg2, but not
        // in idsn1.
        idsk1 = (new int[]
                {
                    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                    16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                    16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968629,
                    2130968660, 2130968661, 2130968662, 2130968727, 2130968818, 2130968819, 2130968894, 2130968965,
                    2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973,
                    2130968974, 2130968975, 2130968976, 2130968977, 2130968979, 2130968980, 2130968981, 2130968982,
                    2130968983, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                    2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
                    2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
                    2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
                    2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
                    2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969141,
                    2130969142, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
                    2130969155, 2130969165, 2130969265, 2130969266, 2130969310, 2130969317, 2130969322, 2130969334,
                    2130969335, 2130969336, 2130969572, 2130969574, 2130969576, 2130969592
                });
        // 114 values. 2130969160 is present here but in neither idsk1 nor idsn1, which step from
        // 2130969155 straight to 2130969165.
        idsl1 = (new int[]
                {
                    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                    16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                    16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968660, 2130968661, 2130968662,
                    2130968727, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968815, 2130968818,
                    2130968819, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971,
                    2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968979, 2130968980,
                    2130968981, 2130968982, 2130968983, 2130969085, 2130969094, 2130969095, 2130969096, 2130969097,
                    2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
                    2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
                    2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
                    2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
                    2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
                    2130969138, 2130969139, 2130969141, 2130969142, 2130969146, 2130969147, 2130969148, 2130969149,
                    2130969150, 2130969151, 2130969152, 2130969155, 2130969160, 2130969165
                });
        idsm1 = (new int[]
                {
                    2130968821, 2130969321
                });
        // 121 values. Compared with idsk1, it adds 16843189 and 16843190 and lacks 2130969112 and
        // 2130969135.
        idsn1 = (new int[]
                {
                    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                    2130968628, 2130968629, 2130968660, 2130968661, 2130968662, 2130968727, 2130968814, 2130968818,
                    2130968819, 2130968879, 2130968894, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969,
                    2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977,
                    2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130969094, 2130969095, 2130969096,
                    2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
                    2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113,
                    2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
                    2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
                    2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969136, 2130969137, 2130969138,
                    2130969139, 2130969141, 2130969142, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
                    2130969151, 2130969152, 2130969155, 2130969165, 2130969265, 2130969266, 2130969310, 2130969317,
                    2130969322, 2130969336, 2130969574, 2130969576
                });
        idso1 = (new int[]
                {
                    2130969078, 2130969424
                });
        // Seven values; the lower-band 16842931 comes first, matching idsb's only value.
        idsp1 = (new int[]
                {
                    16842931, 2130969089, 2130969090, 2130969091, 2130969140, 2130969153, 2130969154
                });
        // Eleven values: 2130968860 to 2130968865 are consecutive, then 2130968866 is skipped and
        // 867 to 869 follow. 2130968866 appears in idsa.
        idsq1 = (new int[]
                {
                    2130968636, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968867,
                    2130968868, 2130968869, 2130969230
                });
        idsr1 = (new int[]
                {
                    2130968634, 2130968635, 2130968659, 2130968789, 2130968899, 2130968999, 2130969401, 2130969522
                });
        idss1 = (new int[]
                {
                    2130968785, 2130968911, 2130968946, 2130969011, 2130969387, 2130969391
                });
        // Two consecutive values; the first, 2130968663, is also the only value of idsM1.
        idst1 = (new int[]
                {
                    2130968663, 2130968664
                });
        // 17 values; only the first, 16842766, is from the lower band.
        idsw1 = (new int[]
                {
                    16842766, 2130968654, 2130968655, 2130968677, 2130968911, 2130968924, 2130968954, 2130968955,
                    2130969011, 2130969021, 2130969222, 2130969331, 2130969355, 2130969374, 2130969377, 2130969387,
                    2130969583
                });
        idsM1 = (new int[]
                {
                    2130968663
                });
        idsO1 = (new int[]
                {
                    2130969068, 2130969170
                });
        // Seven consecutive values, 2130968986 through 2130968992.
        idsR1 = (new int[]
                {
                    2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992
                });
        // Ten values, five from each band.
        idsS1 = (new int[]
                {
                    16844082, 16844083, 16844095, 16844143, 16844144, 2130968984, 2130968993, 2130968994, 2130968995,
                    2130969581
                });
        idsT1 = (new int[]
                {
                    16843017, 16843264, 2130968997
                });
        // Twelve values, all from the lower band.
        idsX1 = (new int[]
                {
                    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                    16844049, 16844050, 16844051
                });
        idsY1 = (new int[]
                {
                    16843173, 16844052
                });
        // 14 values; 2130969036 through 2130969039 and 2130969357 through 2130969359 are
        // consecutive runs within it.
        idsZ1 = (new int[]
                {
                    2130968627, 2130968674, 2130968694, 2130968837, 2130968857, 2130969036, 2130969037, 2130969038,
                    2130969039, 2130969293, 2130969357, 2130969358, 2130969359, 2130969594
                });
        // Four values, each also present in idsH.
        idsa2 = (new int[]
                {
                    2130969295, 2130969297, 2130969298, 2130969301
                });
        // 19 values; every value of idsE6 is contained here.
        idsb2 = (new int[]
                {
                    16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                    16843560, 16843770, 16843840, 2130968859, 2130968998, 2130969265, 2130969267, 2130969572, 2130969574,
                    2130969576
                });
        // 21 values. The first 16 match idse2 exactly. This array then ends with 2130969596 to
        // 2130969600, while idse2 ends with 2130969595 to 2130969599.
        idsc2 = (new int[]
                {
                    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                    16843840, 2130968859, 2130968998, 2130969265, 2130969267, 2130969574, 2130969576, 2130969596,
                    2130969597, 2130969598, 2130969599, 2130969600
                });
        idsd2 = (new int[]
                {
                    2130968859, 2130968894, 2130968998, 2130969076, 2130969267, 2130969310, 2130969312, 2130969313,
                    2130969314, 2130969315, 2130969395, 2130969574
                });
        idse2 = (new int[]
                {
                    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                    16843840, 2130968859, 2130968998, 2130969265, 2130969267, 2130969574, 2130969576, 2130969595,
                    2130969596, 2130969597, 2130969598, 2130969599
                });
        // 13 values, all from the higher band.
        idsf2 = (new int[]
                {
                    2130968998, 2130969267, 2130969268, 2130969269, 2130969283, 2130969285, 2130969286, 2130969578,
                    2130969579, 2130969580, 2130969589, 2130969590, 2130969591
                });
        // 75 values. 2130969128 is not present between 2130969127 and 2130969129, though idsk1 and
        // idsf4 hold it.
        idsg2 = (new int[]
                {
                    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                    2130968660, 2130968661, 2130968662, 2130968727, 2130968818, 2130968819, 2130969094, 2130969095,
                    2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
                    2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
                    2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
                    2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
                    2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
                    2130969137, 2130969138, 2130969139, 2130969141, 2130969142, 2130969146, 2130969147, 2130969148,
                    2130969149, 2130969150, 2130969151, 2130969152, 2130969155, 2130969165, 2130969221, 2130969226,
                    2130969231, 2130969235
                });
        // Nine values, five of them from the lower band.
        idsh2 = (new int[]
                {
                    16842927, 16842948, 16843046, 16843047, 16843048, 2130968884, 2130968889, 2130969227, 2130969386
                });
        // Four values, all from the lower band.
        idsi2 = (new int[]
                {
                    16842931, 16842996, 16842997, 16843137
                });
        idsj2 = (new int[]
                {
                    2130969040, 2130969044
                });
        // Two consecutive lower-band values, 16843436 and 16843437.
        idsk2 = (new int[]
                {
                    16843436, 16843437
                });
        // Four consecutive values, 2130968647 through 2130968650.
        idsl2 = (new int[]
                {
                    2130968647, 2130968648, 2130968649, 2130968650
                });
        // Five consecutive values, 2130969189 through 2130969193.
        idsm2 = (new int[]
                {
                    2130969189, 2130969190, 2130969191, 2130969192, 2130969193
                });
        // Single element; 16843296 also appears in idso4.
        idsn2 = (new int[]
                {
                    16843296
                });
        // 21 values. Its lower-band entries 16843191 to 16843194 also open idsW2.
        idsp2 = (new int[]
                {
                    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654, 2130968655, 2130968845,
                    2130968911, 2130969022, 2130969024, 2130969025, 2130969026, 2130969028, 2130969029, 2130969355,
                    2130969374, 2130969377, 2130969427, 2130969428
                });
        idsJ2 = (new int[]
                {
                    2130968732, 2130969371, 2130969394
                });
        // Ten values. Its last three, 2130969611 to 2130969613, are the largest values in the
        // class.
        idsN2 = (new int[]
                {
                    16843277, 2130968870, 2130968871, 2130968872, 2130968873, 2130969280, 2130969341, 2130969611,
                    2130969612, 2130969613
                });
        idsW2 = (new int[]
                {
                    16843191, 16843192, 16843193, 16843194, 2130969052, 2130969061, 2130969062, 2130969069,
                    2130969070, 2130969074
                });
        // Twelve values; one lower-band entry, 16843237, then eleven from the higher band.
        idsh3 = (new int[]
                {
                    16843237, 2130968712, 2130968734, 2130968736, 2130968737, 2130968738, 2130969355, 2130969374,
                    2130969377, 2130969421, 2130969427, 2130969428
                });
        // Holds the same two values as idsl3, yet it is a distinct array object.
        idsi3 = (new int[]
                {
                    2130968707, 2130969584
                });
        idsl3 = (new int[]
                {
                    2130968707, 2130969584
                });
        idso3 = (new int[]
                {
                    2130969374, 2130969377
                });
        // Three values; it differs from idsv3 only in its first entry (16843958 here, 16842804
        // there).
        idsr3 = (new int[]
                {
                    16843958, 16844159, 2130969169
                });
        idsv3 = (new int[]
                {
                    16842804, 16844159, 2130969169
                });
        idsz3 = (new int[]
                {
                    2130968773, 2130969077
                });
        idsA3 = (new int[]
                {
                    2130969274, 2130969432, 2130969541
                });
        // Six lower-band values. Five of them appear in idsF3; 16843232 does not.
        idsE3 = (new int[]
                {
                    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
                });
        // 23 values: 13 from the lower band and 10 from the higher band.
        idsF3 = (new int[]
                {
                    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                    16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968626, 2130968822,
                    2130969028, 2130969029, 2130969282, 2130969381, 2130969559
                });
        // Nine values; 16843052 through 16843057 form a run of six consecutive entries.
        idsG3 = (new int[]
                {
                    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969330, 2130969429
                });
        // Six consecutive values, 2130969236 through 2130969241.
        idsH3 = (new int[]
                {
                    2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241
                });
        idsI3 = (new int[]
                {
                    2130968628, 2130968629, 2130968894, 2130969264, 2130969266, 2130969310, 2130969334, 2130969335,
                    2130969336, 2130969574
                });
        idsJ3 = (new int[]
                {
                    2130969284, 2130969287
                });
        idsK3 = (new int[]
                {
                    2130968632, 2130968858, 2130969085, 2130969242, 2130969265, 2130969388
                });
        // Two values; 2130969086 also appears in idsF6.
        idsL3 = (new int[]
                {
                    2130968874, 2130969086
                });
        // Three consecutive values, 2130969472 through 2130969474.
        idsM3 = (new int[]
                {
                    2130969472, 2130969473, 2130969474
                });
        // Eleven values. 2130969051, 2130969056, 2130969057, 2130969074 and 2130969228 here also
        // appear in idsa4.
        idsN3 = (new int[]
                {
                    2130968654, 2130968911, 2130969051, 2130969056, 2130969057, 2130969060, 2130969072, 2130969073,
                    2130969074, 2130969082, 2130969228
                });
        idsZ3 = (new int[]
                {
                    2130969004, 2130969229
                });
        // 23 values: three from the lower band, then 20 from the higher band.
        idsa4 = (new int[]
                {
                    16842964, 16842973, 16843039, 2130968911, 2130969004, 2130969051, 2130969053, 2130969055,
                    2130969056, 2130969057, 2130969058, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
                    2130969066, 2130969067, 2130969071, 2130969074, 2130969228, 2130969374, 2130969377
                });
        idsb4 = (new int[]
                {
                    2130968770, 2130969471
                });
        // 19 values, all from the higher band; 2130969405 through 2130969409 are consecutive.
        idsc4 = (new int[]
                {
                    2130968637, 2130968891, 2130968892, 2130968893, 2130969168, 2130969217, 2130969225, 2130969270,
                    2130969278, 2130969289, 2130969356, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
                    2130969560, 2130969561, 2130969562
                });
        // Three values; 16843126 also appears in idsM4.
        idsd4 = (new int[]
                {
                    16843126, 16843465, 2130969292
                });
        idse4 = (new int[]
                {
                    2130969418
                });
        // Five values; 2130969128 here is the entry that idsg2 skips.
        idsf4 = (new int[]
                {
                    16842972, 16843551, 2130969128, 2130969265, 2130969592
                });
        idsg4 = (new int[]
                {
                    2130969212
                });
        idsi4 = (new int[]
                {
                    2130969233, 2130969585
                });
        idsj4 = (new int[]
                {
                    2130969294, 2130969300
                });
        // Twelve values; 2130968956 through 2130968960 are five consecutive entries.
        idsk4 = (new int[]
                {
                    16842948, 16842987, 16842993, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960,
                    2130969087, 2130969354, 2130969400, 2130969411
                });
        idsl4 = (new int[]
                {
                    2130969048
                });
        idsm4 = (new int[]
                {
                    2130968670
                });
        // 17 values, four of them from the lower band.
        idso4 = (new int[]
                {
                    16842970, 16843039, 16843296, 16843364, 2130968775, 2130968813, 2130968875, 2130969001,
                    2130969030, 2130969084, 2130969337, 2130969338, 2130969365, 2130969366, 2130969430, 2130969439,
                    2130969593
                });
        // Ten values running from 2130968840 to 2130968850. 2130968845 is not present here; it
        // appears in idsp2.
        idsp4 = (new int[]
                {
                    2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968846, 2130968847, 2130968848,
                    2130968849, 2130968850
                });
        // Eleven values, opening with the run of seven consecutive values 2130968829 through
        // 2130968835.
        idsA4 = (new int[]
                {
                    2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130969374,
                    2130969377, 2130969427, 2130969428
                });
        // 22 values: five from the lower band and 17 from the higher band.
        idsB4 = (new int[]
                {
                    16842766, 16842788, 16843078, 16843486, 16843487, 2130969002, 2130969003, 2130969080, 2130969081,
                    2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969531, 2130969532, 2130969533,
                    2130969537, 2130969564, 2130969565, 2130969566, 2130969568
                });
        // Three consecutive values, 2130969397 through 2130969399.
        idsC4 = (new int[]
                {
                    2130969397, 2130969398, 2130969399
                });
        idsD4 = (new int[]
                {
                    16843039, 2130968612, 2130968630, 2130968651, 2130968654, 2130968655, 2130968911, 2130969218
                });
        idsM4 = (new int[]
                {
                    16842930, 16843126, 16843131, 16843362, 2130969325
                });
        // Two values; 2130968820 also begins idsG6.
        idsN4 = (new int[]
                {
                    16842960, 2130968820
                });
        // Equal element by element to idsh, but a separate object, so changing one leaves the
        // other as assigned here.
        idsO4 = (new int[]
                {
                    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
                });
        idsP4 = (new int[]
                {
                    16843161
                });
        idsQ4 = (new int[]
                {
                    2130968876
                });
        idsR4 = (new int[]
                {
                    16843044, 16843045, 16843074, 2130969389, 2130969404, 2130969440, 2130969441, 2130969443,
                    2130969528, 2130969529, 2130969530, 2130969563, 2130969570, 2130969571
                });
        // Single element; 2130969584 is also the second value of both idsi3 and idsl3.
        idsS4 = (new int[]
                {
                    2130969584
                });
        idsU4 = (new int[]
                {
                    16842754, 16842994, 16843087
                });
        // 26 values from 2130969444 to 2130969470. The only value in that range not present is
        // 2130969467, so 27 - 1 = 26.
        idsV4 = (new int[]
                {
                    2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451,
                    2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459,
                    2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969468,
                    2130969469, 2130969470
                });
        // Sixteen values: twelve from the lower band, then four from the higher band.
        idsW4 = (new int[]
                {
                    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                    16843108, 16843692, 16844165, 2130968985, 2130968994, 2130969475, 2130969510
                });
        idsk5 = (new int[]
                {
                    2130969508
                });
        // 65 values: five from the lower band, then 60 from the higher band.
        idsm5 = (new int[]
                {
                    16842766, 16842906, 16843039, 16843071, 16843088, 2130968683, 2130968684, 2130968685, 2130968686,
                    2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968851,
                    2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968916, 2130968917, 2130968918,
                    2130968919, 2130968920, 2130968921, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929,
                    2130968930, 2130968931, 2130968938, 2130969006, 2130969007, 2130969008, 2130969009, 2130969014,
                    2130969015, 2130969016, 2130969017, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
                    2130969318, 2130969319, 2130969320, 2130969327, 2130969328, 2130969329, 2130969374, 2130969377,
                    2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969436, 2130969437, 2130969438
                });
        idsy6 = (new int[]
                {
                    16842804, 2130968922, 2130968923
                });
        // 30 values. 2130968823 through 2130968828 here also appear in idsa.
        idsC6 = (new int[]
                {
                    16842927, 16843072, 2130968701, 2130968783, 2130968784, 2130968823, 2130968824, 2130968825,
                    2130968826, 2130968827, 2130968828, 2130969187, 2130969188, 2130969219, 2130969228, 2130969272,
                    2130969273, 2130969325, 2130969431, 2130969433, 2130969434, 2130969540, 2130969544, 2130969545,
                    2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551
                });
        idsD6 = (new int[]
                {
                    16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968654
                });
        // Twelve values, each also present in idsb2.
        idsE6 = (new int[]
                {
                    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                    16843770, 16843840, 2130969572
                });
        idsF6 = (new int[]
                {
                    16842960, 2130968644, 2130968816, 2130968817, 2130968907, 2130969086, 2130969262, 2130969310,
                    2130969412, 2130969573, 2130969575
                });
        idsG6 = (new int[]
                {
                    2130968820, 2130969350, 2130969351, 2130969352, 2130969353
                });
        // Five values; its first, 16842752, is the smallest value in any array here.
        idsH6 = (new int[]
                {
                    16842752, 16842970, 2130969296, 2130969299, 2130969520
                });
        idsI6 = (new int[]
                {
                    16842964, 2130968654, 2130968655
                });
        // Single element; 16842948 also begins idsk1, idsl1, idsn1 and idsg2.
        idsJ6 = (new int[]
                {
                    16842948
                });
        // Three lower-band values, the last two consecutive.
        idsK6 = (new int[]
                {
                    16842960, 16842994, 16842995
                });
    }
}
