package com.galvino.numbers;

import java.util.Random;

/**
 * Orders in which the fill animation shows the cells of a board of 36, 60 or 92 cells (index 0,
 * 1 and 2). Each row is a permutation of the board circles 0..size, 0 being the centre. The rows
 * come from a shuffle with a fixed seed, so every run has the same tables.
 */
public class PermutationTables {

    public static int[][][] permutations = new int[3][][];

    static {
        int[] sizes = {36, 60, 92};
        Random random = new Random(369260);
        for (int s = 0; s < sizes.length; s++) {
            permutations[s] = new int[10][];
            for (int r = 0; r < permutations[s].length; r++) {
                int[] row = new int[sizes[s] + 1];
                for (int i = 0; i < row.length; i++) row[i] = i;
                for (int i = row.length - 1; i > 0; i--) {
                    int j = random.nextInt(i + 1);
                    int swap = row[i];
                    row[i] = row[j];
                    row[j] = swap;
                }
                permutations[s][r] = row;
            }
        }
    }
}
