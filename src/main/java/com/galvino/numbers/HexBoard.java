/*
 * Builds a hexagonal board of numbered cells on a doubled row/column grid and answers geometry
 * questions about it. The constructor picks layout parameters from the board size, then walks the
 * cells either in rings around the centre or column by column. For each slot it stores the logical
 * row and column, six hexagon vertices and a HexCell, and afterwards it reads each cell's six
 * neighbours out of the occupancy grid. It then builds the layout curve and the neighbour-pair
 * markers, both of which read the circles filled in the walk. nearestCell, areNeighbors and
 * getNeighbor query these tables afterwards. Slot 0 is always the centre and slots 1..boardSize
 * are the numbered cells.
 */
package com.galvino.numbers;

import android.util.Log;

public class HexBoard {
    private float[][] hexXs;
    private float[][] hexYs;
    private HexCell[] circles;
    private int rows = 20;
    private int cols = 10;
    /**
     * Occupancy grid indexed by logical row plus rows and column plus cols, so logical rows
     * -20..19 and columns -10..9 fit. Each slot holds a cell number, or 666 where no cell was
     * placed, and the centre slot holds 0 once the constructor ends.
     */
    private int[][] cells = new int[rows * 2][cols * 2];
    private int[] rowOf;
    private int[] colOf;

    /**
     * One diamond per neighbour pair reported by NumberPuzzle, filled by buildMarkers.
     */
    public PolygonShape[] markers;

    private float sideLength = 1f;
    private float hexHeight = 1f;

    private float originX = 0f;
    private float originY = 0f;

    private float maxX = 0.0F;
    private float maxY = 0.0F;
    private float minX = 0.0F;
    private float minY = 0.0F;

    /**
     * neighbors[i - 1] lists cell i's six neighbours at (row, col) offsets (+1,+1), (+2,0),
     * (+1,-1), (-1,-1), (-2,0), (-1,+1), in that order. Slots without a numbered cell, the centre
     * included, read as 666.
     */
    private int[][] neighbors;

    private SplineCurve layout = new SplineCurve();

    HexBoard(int boardSize, float side, float x, float y) {

        int ringCount = 0;
        int maxRow = 0;
        int longestSide = 0;
        int colCount = 0;
        boolean spiral = true;
        //One hexagone in the center

        rowOf = new int[boardSize + 1];
        colOf = new int[boardSize + 1];
        // The per-slot arrays have boardSize + 1 entries because slot 0 is the centre, while
        // neighbors has boardSize rows because it is indexed by cell number minus one.
        circles = new HexCell[boardSize + 1];

        neighbors = new int[boardSize][6];

        hexXs = new float[boardSize + 1][6];
        hexYs = new float[boardSize + 1][6];

        sideLength = side;
        // Height from side as 2/√3 × side, so side 30 gives about 34.64.
        hexHeight = (float) (2f / Math.sqrt(3) * sideLength);

        // Each listed size fixes the layout, and any other size falls back to the smallest one.
        // For example, 36 is 6 + 12 + 18, the cells of three rings around the centre, matching
        // ringCount 3.
        if (boardSize == 36) {
            maxRow = 6;
            longestSide = 7;
            ringCount = 3;
            colCount = 7;
            spiral = true;
        } else if (boardSize == 60) {
            maxRow = 8;
            longestSide = 9;
            ringCount = 4;
            colCount = 9;
            spiral = true;
        } else if (boardSize == 90) {
            maxRow = 10;
            longestSide = 11;
            ringCount = 5;

            colCount = 11;
            spiral = true;
        } else if (boardSize == 110) {
            maxRow = 8;
            longestSide = 9;
            ringCount = 6;
            colCount = 13;
            spiral = false;
        } else if (boardSize == 92) {
            maxRow = 8;
            longestSide = 9;
            ringCount = 5;
            colCount = 11;
            spiral = false;
        } else {
            maxRow = 4;
            longestSide = 5;
            ringCount = 2;
            colCount = 5;
            spiral = true;
        }

        int row = 0;
        int col = 0;
        boolean nextSide = true;
        boolean dec = false;
        boolean switchDec = true;
        originX = x;
        // Moving the origin up by one hexHeight puts the centre circle, drawn at originY +
        // hexHeight, exactly on (x, y).
        originY = y - hexHeight;

        // Box used by contains. For maxRow 6 and side 10 the half-width is 10 × (1 + 6.12) = 71.2,
        // and the vertical half-extent grows with ringCount the same way.
        maxX = originX + sideLength * (1.f + 1.02f * maxRow);
        minX = originX - sideLength * (1.f + 1.02f * maxRow);

        maxY = originY + hexHeight * 3 / 2 * (1.f + 1.02f * ringCount);
        minY = originY - hexHeight * 3 / 2 * (1.f + 1.02f * ringCount);

        // Every slot gets 666 first, so slots the walk never reaches keep it and read as empty in
        // the neighbour lookup.
        for (int r = 0; r < rows * 2; r++) {
            for (int c = 0; c < cols * 2; c++) {
                cells[r][c] = 666;
            }
        }


        for (int i = 0; i < boardSize + 1; i++) {


            // The centre slot stays 666 while neighbours are gathered and becomes 0 only after
            // both loops.
            if (i != 0) {
                cells[row + rows][col + cols] = i;

            } else {
                cells[row + rows][col + cols] = 666;


            }

            rowOf[i] = row;
            colOf[i] = col;
            // The 1.02 factor leaves a small gap between hexagons. One row step moves side × 1.02
            // in x, and one column step moves 1.5 × hexHeight × 1.02 upward in y.
            float currentX = row * sideLength * 1.02f;
            float currentY = col * hexHeight * 3f / 2f * 1.02f;
            // Vertices start at the top point and run clockwise in screen coordinates: upper
            // right, lower right, bottom, lower left, upper left.
            hexXs[i] = new float[]{
                    originX + currentX,
                    originX + currentX + sideLength,
                    originX + currentX + sideLength,
                    originX + currentX,
                    originX + currentX - sideLength,
                    originX + currentX - sideLength
            };

            hexYs[i] = new float[]{
                    originY - currentY,
                    originY - currentY + hexHeight / 2f,
                    originY - currentY + hexHeight * 3f / 2f,
                    originY - currentY + hexHeight * 2f,
                    originY - currentY + hexHeight * 3f / 2f,
                    originY - currentY + hexHeight / 2f
            };
            circles[i] = new HexCell(
                    originX + currentX,
                    originY - currentY + hexHeight,
                    hexHeight
            );

            if (i > 0) {
                if (NumberPuzzle.getInstance().getCellValue((short) (i - 1)) == 1) {
                    new HexCell(originX + currentX,
                            originY - currentY + hexHeight,
                            hexHeight * 0.77f
                    );
                }
                if (NumberPuzzle.getInstance().getCellValue((short) (i - 1)) == boardSize) {


                    new HexCell(originX + currentX,
                            originY - currentY + hexHeight,
                            hexHeight * 0.77f
                    );
                }
            }


            // In each quadrant switchDec chooses between a two-row move along the row and a
            // diagonal one-row, one-column move. From the centre the walk visits (1,1), (2,0),
            // (1,-1), (-1,-1), (-2,0), (-1,1), and then (0,2) opens the next ring.
            if (spiral) {


                if (row == 0 && col == 0) {
                    row = 1;
                    col = 1;
                } else if (row > 0 && col > 0) {
                    if (!switchDec) {
                        row = row + 1;
                        col = col - 1;

                    } else {
                        row = row + 2;
                    }
                } else if (row > 0 && col <= 0) {
                    if (!switchDec) {
                        row = row - 1;
                        col = col - 1;
                    } else {
                        row = row - 2;
                    }
                } else if (row <= 0 && col < 0) {
                    if (switchDec) {
                        row = row - 2;
                    } else {
                        row = row - 1;
                        col = col + 1;
                    }
                } else if (row <= 0 && col >= 0) {
                    if (switchDec) {
                        row = row + 2;
                    } else {
                        row = row + 1;
                        col = col + 1;
                    }
                }


                // switchDec flips at corners where |row| equals |col|. At the corner where row is
                // negative and row == -col, dec delays the flip by one step, which makes the walk
                // leave the ring outward, as in (-1,1) to (0,2).
                if (dec) {
                    switchDec = !switchDec;
                    dec = false;
                }
                if (row < 0 && row == -col) {
                    dec = true;
                } else if (Math.abs(row) == Math.abs(col)) {

                    switchDec = !switchDec;
                }


            } else {
                // The walk starts at column (colCount - 1) / 2 on the lowest row of that column's
                // parity; size 92 gives column 5 and row -8 + 1 = -7. It then moves through the
                // rows two at a time, turning into the next lower column at each end.
                if (row == 0 && col == 0) {
                    col = (colCount - 1) / 2;
                    row = -(longestSide - 1) + (col % 2);
                } else {

                    if (nextSide) {

                        // At the high end, row longestSide - 1 or longestSide - 2, the walk steps
                        // one row back or forward, drops a column and reverses. With size 92,
                        // column 5 ends at row 7 and column 4 starts at row 8.
                        if (row == longestSide - 1) {
                            row = row - 1;
                        } else if (row == longestSide - 2) {
                            row = row + 1;
                        } else if (col == 0 && row == -2) {
                            row = row + 4;
                            continue;
                        } else {
                            row = row + 2;
                            continue;
                        }
                        col = col - 1;
                        nextSide = !nextSide;
                    } else {


                        if (row == -longestSide + 1) {
                            row = row + 1;
                        } else if (row == -longestSide + 2) {
                            row = row - 1;
                        } else if (col == 0 && row == 2) {
                            row = row - 4;
                            continue;
                        } else {
                            row = row - 2;
                            continue;
                        }
                        col = col - 1;
                        nextSide = !nextSide;
                    }
                }
            }
        }
        // Neighbours are read only after every slot is placed, because a lookup needs cells that
        // the walk places later.
        for (int i = 1; i < boardSize + 1; i++) {

            neighbors[i - 1] = new int[]{
                    cells[rowOf[i] + 1 + rows][colOf[i] + 1 + cols],
                    cells[rowOf[i] + 2 + rows][colOf[i] + cols],
                    cells[rowOf[i] + 1 + rows][colOf[i] - 1 + cols],
                    cells[rowOf[i] - 1 + rows][colOf[i] - 1 + cols],
                    cells[rowOf[i] - 2 + rows][colOf[i] + cols],
                    cells[rowOf[i] - 1 + rows][colOf[i] + 1 + cols]
            };
        }
        // From here cellAt(0, 0) returns 0 for the centre, while the neighbour lists built above
        // still show 666 there.
        cells[rows][cols] = 0;
        // Both calls read circles and the size fields set above, so they must stay after the
        // placement loop.
        layoutCells();
        buildMarkers();
        printNeighbors();
    }

    //Sets up the markers
    private void buildMarkers() {
        int n = 0;
        // These are the x parts of half the centre-to-centre vector toward each neighbour
        // direction, in the order of neighbors. Direction 2 lies two rows over, 2 × side × 1.02
        // away in x, so its marker sits side × 1.02 out.
        float[] xOffsets = {
                sideLength * 1.02f / 2, sideLength * 1.02f, sideLength * 1.02f / 2,
                sideLength * -1.02f / 2, sideLength * -1.02f, sideLength * -1.02f / 2
        };
        // These are the matching y parts, measured from the circle's first point. Directions 2 and
        // 5 stay level at hexHeight × 1.02, and a column step moves 0.75 × hexHeight × 1.02 from
        // that, half the 1.5 × hexHeight × 1.02 column spacing.
        float[] yOffsets = {
                hexHeight * 1.02f / 4, hexHeight * 1.02f, hexHeight * 1.02f * 7 / 4,
                hexHeight * 1.02f * 7 / 4, hexHeight * 1.02f, hexHeight * 1.02f / 4
        };
        float xOffset = 0, yOffset = 0;
        float size = 0;
        float[][] pts = new float[4][2];
        n = NumberPuzzle.getInstance().getNeighbourPairs().length;
        markers = new PolygonShape[n];
        // Half-diagonal of each diamond.
        size = 0.28f * hexHeight;
        for (int i = 0; i < n; i++) {
            //using +1 to ignore 0
            short cellN = (short) (NumberPuzzle.getInstance().getNeighbourPairs()[i][0] + 1);
            // The pair's second value is a direction 1..6, used as index offset - 1 into both
            // offset tables.
            short offset = NumberPuzzle.getInstance().getNeighbourPairs()[i][1];
            Log.i("Coords", "markn°" + i + " cell " + cellN + "  n " + offset);
            xOffset = circles[cellN].getX(0) + xOffsets[offset - 1];
            // The last term, 1.5 × hexHeight × (1 - 1.02) / 2, shifts the marker by half of the
            // extra column gap added by the 1.02 spacing.
            yOffset = circles[cellN].getY(0) + yOffsets[offset - 1] + (hexHeight * 3 / 2) * (1 - 1.02f) / 2;
            // Directions 2 and 5 get an upright diamond. Directions 3 and 6 put the first corner
            // at (√3/2, -1/2) × size, and directions 1 and 4 at (-√3/2, -1/2) × size, tilting the
            // diamond 30 degrees one way or the other.
            if (offset % 3 == 2) {
                pts[0][0] = xOffset - size;
                pts[1][0] = xOffset;
                pts[2][0] = xOffset + size;
                pts[3][0] = xOffset;
                pts[0][1] = yOffset;
                pts[1][1] = yOffset - size;
                pts[2][1] = yOffset;
                pts[3][1] = yOffset + size;
            } else if (offset % 3 == 0) {
                pts[0][0] = xOffset + (float) Math.sqrt(3) * size / 2;
                pts[1][0] = xOffset - size / 2;
                pts[2][0] = xOffset - (float) Math.sqrt(3) * size / 2;
                pts[3][0] = xOffset + size / 2;
                pts[0][1] = yOffset - size / 2;
                pts[1][1] = yOffset - (float) Math.sqrt(3) * size / 2;
                pts[2][1] = yOffset + size / 2;
                pts[3][1] = yOffset + (float) Math.sqrt(3) * size / 2;
            } else if (offset % 3 == 1) {
                pts[0][0] = xOffset - (float) Math.sqrt(3) * size / 2;
                pts[1][0] = xOffset + size / 2;
                pts[2][0] = xOffset + (float) Math.sqrt(3) * size / 2;
                pts[3][0] = xOffset - size / 2;
                pts[0][1] = yOffset - size / 2;
                pts[1][1] = yOffset - (float) Math.sqrt(3) * size / 2;
                pts[2][1] = yOffset + size / 2;
                pts[3][1] = yOffset + (float) Math.sqrt(3) * size / 2;
            }
            markers[i] = new PolygonShape(pts);
        }
    }

    //This methods returns the cell ID or -1 if it não existe
    private int cellAt(int newRow, int newCol) {
        // Returns -1 only for a position outside the grid. Inside it, the result is the slot
        // value, which is 666 for an empty slot and 0 for the centre.
        if (newRow + rows < 0 || newRow + rows >= cells.length ||
                newCol + cols < 0 || newCol + cols >= cells[0].length) {
            return -1;
        } else {
            return cells[newRow + rows][newCol + cols];
        }
    }

    private float distanceSquared(float x, float y, int cell) {
        // Off-grid or empty slots (-1 or 666) get 5 × hexHeight², which is above both thresholds
        // in nearestCell, so they are never chosen.
        if (cell == -1 || cell >= rowOf.length) {
            return 5 * hexHeight * hexHeight;
        }
        Shape circle = this.getCircle(cell);
        // Distance is measured to the circle's first point shifted down by hexHeight.
        return (float) (Math.pow(x - circle.points[0][0], 2) +
                Math.pow(y - circle.points[0][1] - hexHeight, 2));
    }

    private boolean isValidCell(int c) {
        // Accepts only numbered cells 1..boardSize; the centre 0 fails.
        return !(c <= 0 || c >= rowOf.length);
    }

    private void printNeighbors() {
        for (int k = 0; k < neighbors[6].length; k++) {
            Log.i("Neighboors 6 ", "" + neighbors[6][k]);
        }
    }

    public boolean areNeighbors(int cell1, int cell2) {
        if (!isValidCell(cell1) || !isValidCell(cell2)) return false;
        // Row cell1 - 1 of neighbors holds cell1's six neighbours.
        for (int i = 0; i < 6; i++) {
            if (neighbors[cell1 - 1][i] == cell2)
                return true;
        }
        return false;
    }

    public void layoutCells() {
        {
            layout.buildFullCurve(this);
        }
    }

    public int getRow(int i) {
        // Accepts 0..boardSize, where 0 is the centre; any other index gives -1.
        if (rowOf.length > i && i >= 0) {
            return rowOf[i];
        } else {
            return -1;
        }
    }

    public int getCol(int i) {
        if (rowOf.length > i && i >= 0) {
            return colOf[i];
        } else {
            return -1;
        }
    }

    public int nearestCell(float x, float y) {
        int[] colOffsets = new int[]{0, 1, 0, -1, -1, 0, 1};
        int[] rowOffsets = new int[]{0, 1, 2, 1, -1, -2, -1};
        int col = 0, row = 0;
        float[] dists = new float[7];
        int[] cellIds = new int[7];
        int chosenOffset = 7;
        int cellId = -1;
        float cellDist = sideLength * sideLength;
        // Estimates the column from y using a 1.5 × hexHeight spacing without the 1.02 factor;
        // points above the centre give positive columns.
        col = -Math.round((y - getCircle(0).getY(0) - hexHeight) / 1.5f / hexHeight);
        // Estimates an even row from x. With side 10 and x 27 right of the centre circle's first
        // point, round(1.35) × 2 gives 2.
        row = Math.round((x - getCircle(0).getX(0)) / 2 / sideLength) * 2;

        // Odd columns hold odd rows, so the row moves one toward x. With row 2 and an x offset of
        // 27, 2 > 2.7 is false and the row becomes 3.
        if (Math.abs(col) % 2 == 1) row += row > (x - getCircle(0).points[0][0]) / sideLength
                ? -1 : 1;

        // utilise l'offset [0,0] pour determiner si on est dans une cellule
        cellId = cellAt(row, col);

        // cellAt gives -1 only off the grid, so an empty slot (666) still goes on to the search.
        if (cellId > -1) {

            // Probes the estimate and six slots around it, and the first one within side² of its
            // circle wins at once.
            for (int ii = 0; ii < 7; ii++) {
                cellIds[ii] = cellAt(row + rowOffsets[ii], col + colOffsets[ii]);
                dists[ii] = distanceSquared(x, y, cellIds[ii]);

                if (dists[ii] < cellDist) {

                    chosenOffset = ii;
                    break;
                }

            }
            // A chosenOffset of 7 means no early hit. An early hit on index 6 also takes the
            // minimum search, which checks all seven distances.
            if (chosenOffset < 6) {

                cellId = cellIds[chosenOffset];
            } else {
                chosenOffset = 0;
                for (int jj = 1; jj < 7; jj++) {
                    if (dists[chosenOffset] > dists[jj]) chosenOffset = jj;
                }
                // Returns -1 when even the nearest circle is farther than one hexHeight.
                if (dists[chosenOffset] > hexHeight * hexHeight) {
                    cellId = -1;
                } else cellId = cellIds[chosenOffset];
            }
        }
        Log.i("cellId", "id " + cellId);
        return cellId;
    }

    // returns the circle of cell i
    HexCell getCircle(int i) {
        return circles[i];
    }

    public int getNeighbor(int cnum, int neighNum) {
        // Out-of-range input returns 666, the same value as an empty neighbour. Unlike
        // areNeighbors, cnum indexes neighbors directly, so cell i's neighbours are read with cnum
        // i - 1.
        if (cnum < 0 || cnum >= rowOf.length || neighNum < 0 || neighNum >= 6) {
            return 666;
        } else {
            return neighbors[cnum][neighNum];
        }
    }

    float getHeight() {
        return hexHeight;
    }

    public float[] getBounds() {
        // Returns the curve points computed by layoutCells, not the box used by contains.
        return layout.getCurvePoints();
    }

    public boolean contains(float x, float y) {
        // The bounds are strict, so a point exactly on an edge counts as outside.
        return x > minX && x < maxX && y < maxY && y > minY;
    }

    public void refreshMarkers() {
        // Rebuilds only while the puzzle reports as many pairs as there are markers, so the array
        // keeps its length.
        if (NumberPuzzle.getInstance().getNeighbourPairs().length == markers.length)
            buildMarkers();
    }
}
