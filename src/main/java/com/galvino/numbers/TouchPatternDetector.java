/*
 * Records touched indices in a five-slot ring buffer and, after each touch, compares the latest
 * five entries, newest last, with two fixed patterns.
 */
package com.galvino.numbers;

import android.util.Log;

public class TouchPatternDetector {
	private  int patterns[][] = {{0,1,1,1,0},
							{0,1,1,0,0}};
	private int index = 0;
	private int history[] = new int[5];

	public TouchPatternDetector() {
		super();
	}

	private void matchPattern() {
		for(int p = 0; p< patterns.length; p++) {
			boolean match = true;
			for(int i = 0; i< patterns[p].length; i++) {
				int hIndex = index - i;
				// Wraps negative offsets to the end of the buffer, e.g. index 1 and i 3 read slot
				// 3.
				if(index-i <0) hIndex += history.length;
				if(patterns[p][patterns[p].length-1-i] != history[hIndex]) {
					match = false;
				}
			}
			if(match) return;
		}
	}

	public void recordTouch(int pIndexOrder) {
		if(index == history.length)
			index = 0;
		history[index] = pIndexOrder;
		matchPattern();
		Log.i("newTouch", ""+pIndexOrder);
		index++;
	}
}
