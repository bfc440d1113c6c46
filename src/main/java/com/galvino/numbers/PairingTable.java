package com.galvino.numbers;

/**
 * Builds cell-index tables for a puzzle: mirror partners read from a template's signed rows and
 * columns, and a one-step turn within each hexagonal ring. allocateTables must run first so the
 * arrays fit the puzzle size.
 */
public class PairingTable {
	int[] pairedA;
	int[] pairedB;
	int[] pairedC;
	int[] rotationDirs = new int[] { 6, 1, 2, 3, 4, 5 };
	int[] rowMirrorDirs = new int[] { 6, 5, 4, 3, 2, 1 };
	int[] colMirrorDirs = new int[] { 3, 2, 1, 6, 5, 4 };

	public void allocateTables() {
		pairedA = new int[NumberPuzzle.getInstance().getSize()];
		pairedB = new int[NumberPuzzle.getInstance().getSize()];
		pairedC = new int[NumberPuzzle.getInstance().getSize()];
	}

	public void buildPairs(HexBoard template) {
		for (int i = 0; i < pairedA.length; i++) {
			pairedA[i] = -1;
			pairedB[i] = -1;
		}
		for (int i = 0; i < pairedA.length; i++) {
			if (pairedA[i] == -1 || pairedB[i] == -1)
				for (int j = 0; j < pairedA.length; j++) {
					// Template ids are 1-based; cells with no partner keep -1.
					if (template.getRow(i + 1) == -template.getRow(j + 1) && template.getCol(i + 1) == template.getCol(j + 1)) { // paired A
						pairedA[i] = j;
						pairedA[j] = i;
					}
					if (template.getRow(i + 1) == template.getRow(j + 1) && template.getCol(i + 1) == -template.getCol(j + 1)) { // paired B
						pairedB[i] = j;
						pairedB[j] = i;
					}
				}
		}
	}

	public void buildRotation() {
		// Ring starts are 0, 6, 18, 36, 60, 90 and 126, so ring k holds 6k cells and a shift by k
		// turns it one sixth: cell 17 maps to 19, which wraps to 19 % 18 + 6 = 7.
		int[] cumul = new int[7];
		if (pairedC.length == 92 || pairedC.length == 110)
			return;
		for (int i = 0; i < 7; i++) {
			cumul[i] = i * 6;
			if (i != 0)
				cumul[i] += cumul[i - 1];
		}
		int ring = 0;
		for (int i = 0; i < pairedC.length; i++) {
			for (int k = 1; k < 7; k++)
				if (i < cumul[k]) {
					ring = k;
					break;
				}
			pairedC[i] = i + ring;
			if (pairedC[i] >= cumul[ring])
				pairedC[i] = (pairedC[i]) % cumul[ring] + cumul[ring - 1];
		}
	}

}
