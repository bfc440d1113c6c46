/*
 * Turns a run of puzzle numbers into a smooth polyline stored as flat x,y floats. Each builder
 * looks up the board circle for each number in order, emits its position and the midpoint to the
 * next number, both lifted by the board height, and hands that array to interpolate. interpolate
 * rebuilds basisMatrix and curvePoints on every call, so getCurvePoints returns the array from the
 * latest build, or null before any build.
 */
package com.galvino.numbers;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds interpolating Hermite splines; the curve goes through all
 * the control points.
 */
public class SplineCurve {

	/**
	 * Rows of four Hermite weights (h00, h01, h10, h11); row j holds the weights for u = j /
	 * vertSize.
	 */
	private float[] basisMatrix;
	private float[] curvePoints;

	// interpolates vertSize points per segment between the control points and
	// appends the last control point; tension scales the tangents.
	public void interpolate(float ctrlPoints[], float tension, int vertSize) {
		List<Float> list = new ArrayList<Float>();

		int size = ctrlPoints.length;
		int npoints = size - 2;
		int vindex = 0;
		int pindex = 4;

		// Each segment yields vertSize points of two floats, plus the final point: three control
		// points give size 6, so 4 * 7 + 2 = 30 floats with vertSize 7.
		curvePoints = new float[(npoints * vertSize) + 2];
		// basisMatrix size: 4 x (vertSize + 2), one row of weights per step
		basisMatrix = new float[4 * (vertSize + 2)];

		for (int i = 0; i < curvePoints.length; i++)
			curvePoints[i] = 0.0f;
		for (int i = 0; i < basisMatrix.length; i++)
			basisMatrix[i] = 0.0f;

		for (int i = 0; i < ctrlPoints.length; i++)
			list.add(ctrlPoints[i]);

		// Duplicating the first and last points lets the end tangents use the neighbours of a
		// point that has none; ctrlPoints needs at least one pair or these reads throw.
		list.add(0, ctrlPoints[1]);
		list.add(0, ctrlPoints[0]);

		list.add(ctrlPoints[size - 2]);
		list.add(ctrlPoints[size - 1]);

		// Row 0 is u = 0, which reproduces p1 exactly, so the loop fills rows 1 to vertSize-1 from
		// index 4.
		basisMatrix[0] = 1.0f;

		for (int i = 1; i < vertSize; i++) {
			float u = (float) i / vertSize;
			float u2 = u * u;
			float u3 = u2 * u;
			basisMatrix[pindex++] = 2.0f * u3 - 3.0f * u2 + 1.0f;
			basisMatrix[pindex++] = 3.0f * u2 - 2.0f * u3;
			basisMatrix[pindex++] = u3 - 2.0f * u2 + u;
			basisMatrix[pindex++] = u3 - u2;
		}

		// pindex now equals 4 * vertSize, so this writes the u = 1 row [0, 1, 0, 0].
		basisMatrix[pindex + 1] = 1.0f;

		// The two-float padding shifts indices: list[i] is control point (i-2)/2 and list[i+2] the
		// next one. Each tangent is tension times the next point minus the previous one.
		for (int i = 2; i < size; i += 2) {
			float p1x = list.get(i);
			float p1y = list.get(i + 1);
			float t1x = tension * (list.get(i + 2) - list.get(i - 2));
			float t1y = tension * (list.get(i + 3) - list.get(i - 1));
			float p2x = list.get(i + 2);
			float p2y = list.get(i + 3);
			float t2x = tension * ((list.get(i + 4)) - list.get(i));
			float t2y = tension * ((list.get(i + 5)) - list.get(i + 1));

			// each segment walks the basis rows from the start
			int cindex = 0;
			// j stops before vertSize, so the end point of one segment is emitted as the start of
			// the next.
			for (int j = 0; j < vertSize; j++) {
				float c0 = basisMatrix[cindex++];
				float c1 = basisMatrix[cindex++];
				float c2 = basisMatrix[cindex++];
				float c3 = basisMatrix[cindex++];
				curvePoints[vindex++] = (c0 * p1x + c1 * p2x + c2 * t1x + c3
						* t2x);
				curvePoints[vindex++] = (c0 * p1y + c1 * p2y + c2 * t1y + c3
						* t2y);
			}
		}

		// The loop never reaches u = 1, so the last control point is appended here. A single point
		// (size 2) yields only these two floats.
		curvePoints[vindex++] = ctrlPoints[size - 2];
		curvePoints[vindex++] = ctrlPoints[size - 1];
	}
	
	public void buildRangeCurveHalf(HexBoard board, int fromNo, int toNo) {

		// n numbers give n positions plus n-1 midpoints, two floats each: 4n - 2; fromNo equal to
		// toNo gives 2.
		float[] ctrlPoints = new float[(toNo - fromNo + 1) * 4 - 2];
		int index = 0;

		for (int i = fromNo - 1; i < toNo; i++) {
			int selected = NumberPuzzle.getInstance().findSolutionIndex(i + 1);

			ctrlPoints[index++] = board.getCircle(selected).getX(0);
			ctrlPoints[index++] = board.getCircle(selected).getY(0)
					+ board.getHeight();

			if (i < (toNo - 1)) {
				int next = NumberPuzzle.getInstance().findSolutionIndex(i
						+ 2);

				ctrlPoints[index++] = (board.getCircle(selected).getX(0) + board
						.getCircle(next).getX(0)) / 2;
				ctrlPoints[index++] = (board.getCircle(selected).getY(0) + board
						.getCircle(next).getY(0)) / 2
						+ board.getHeight();
			}
		}

		interpolate(ctrlPoints, 0.5f, 7);
	}

	public void buildRangeCurveZero(HexBoard board, int fromNo, int toNo) {

		float[] ctrlPoints = new float[(toNo - fromNo + 1) * 4 - 2];
		int index = 0;

		for (int i = fromNo - 1; i < toNo; i++) {
			int selected = NumberPuzzle.getInstance().findCellIndex(i + 1);

			ctrlPoints[index++] = board.getCircle(selected).getX(0);
			ctrlPoints[index++] = board.getCircle(selected).getY(0)
					+ board.getHeight();

			if (i < (toNo - 1)) {
				int next = NumberPuzzle.getInstance().findCellIndex(i
						+ 2);

				ctrlPoints[index++] = (board.getCircle(selected).getX(0) + board
						.getCircle(next).getX(0)) / 2;
				ctrlPoints[index++] = (board.getCircle(selected).getY(0) + board
						.getCircle(next).getY(0)) / 2
						+ board.getHeight();
			}
		}

		// With tension 0 both tangents are zero and h00 + h01 = 1, so each segment follows a
		// straight line that slows to rest at every control point.
		interpolate(ctrlPoints, 0.0f, 7);
	}
	
	public void buildFullCurve(HexBoard board) {

		float[] ctrlPoints = new float[(NumberPuzzle.getInstance()
				.getSize() * 4 - 2)];
		int index = 0;

		for (int i = 0; i < NumberPuzzle.getInstance().getSize(); i++) {

			int selected = NumberPuzzle.getInstance().findSolutionIndex(i + 1);

			ctrlPoints[index++] = board.getCircle(selected).getX(0);
			ctrlPoints[index++] = board.getCircle(selected).getY(0)
					+ board.getHeight();

			if (i < (NumberPuzzle.getInstance().getSize() - 1)) {
				int next = NumberPuzzle.getInstance().findSolutionIndex(
						i + 2);

				ctrlPoints[index++] = (board.getCircle(selected).getX(0) + board
						.getCircle(next).getX(0)) / 2;
				ctrlPoints[index++] = (board.getCircle(selected).getY(0) + board
						.getCircle(next).getY(0)) / 2
						+ board.getHeight();
			}

		}

		interpolate(ctrlPoints, 0.1f, 7);
	}
	
	/**
	 * Returns the internal array itself; the next build replaces it.
	 */
	public float[] getCurvePoints() {
		return curvePoints;
	}
}
