package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shipped puzzle files (every puzzle that opens without a purchase), read
 * through the game, and puzzles A0 and A20 played to their ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class PuzzleFilesTest {

    @Before
    public void homePage() {
        Host.resetSingletons();
    }

    @Test
    public void everyShippedPuzzleLoadsThroughTheGameAndIsSound() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Flag 1 (everything bought, which only a test may set) opens levels B-D and every puzzle.
        // Flag 15 (harder mode) gives the fewest starting hints, so the clues are mostly the file's.
        FeatureFlags.getInstance().setFlag(1, true);
        FeatureFlags.getInstance().setFlag(15, true);
        int[] sizes = {36, 60, 92, 110};
        // The puzzles GameManager.canPlayPuzzle opens without a purchase, in each catalog.
        int[] free = {400, 400, 240, 80};
        for (int c = 0; c < 4; c++) {
            PageNavigator.getInstance().openCatalog(c);
            for (int i = 0; i < free[c]; i++) {
                // What a tap on the puzzle's tile runs once its button animation ends.
                PageNavigator.getInstance().startPuzzle(i);
                String id = "ABCD".charAt(c) + "" + i;
                assertEquals(id, i, PageNavigator.getInstance().getPuzzleNumber());
                assertEquals(id, sizes[c], NumberPuzzle.getInstance().getSize());
                assertSound(id);
            }
        }
    }

    @Test
    public void playsA0FromTheListToTheResultPage() {
        Host host = Host.startPastFirstRun("");
        try {
            openFromList(host, 0);
            assertEquals(0, PageNavigator.getInstance().getPuzzleNumber());
            winByTouches(host);
            PlayerData a0 = GameManager.getInstance().progressStore.getPuzzle(0, 0);
            int stars = NumberPuzzle.getInstance().getStarCount();
            assertTrue(stars >= 1 && stars <= 4);
            assertEquals(stars, a0.getLevel());
            assertEquals(1, a0.getGames());
            // Robolectric's layout pass on the page change's window-flag update moves its clock one
            // frame before the clock pauses, so the shown time may pass the recorded one by that frame.
            assertEquals(GameTimer.getInstance().getElapsedMillis(), a0.getBestTime(), 20);
            assertFalse(GameManager.getInstance().progressStore.getPuzzle(0, 1).isStoreLoaded());
            // The deferred save runs on the draw thread once nothing is moving.
            host.until("saved", () -> savedOpen(1));
            assertTrue(savedGame().startsWith("o;0;0;L1;" + stars + ";"));
        } finally {
            host.close();
        }
    }

    @Test
    public void playsA20FromTheListsSecondPageOnceA0ToA19AreWon() {
        Host host = Host.startPastFirstRun(HomeAndListTest.WON.repeat(20) + "o;0;0;L0;0;0;120000;PSPSPSP");
        try {
            host.openList();
            assertEquals(1, host.renderer().getMenuPage());
            HomeAndListTest.tapTile(host, 0);
            boardReady(host);
            assertEquals(20, PageNavigator.getInstance().getPuzzleNumber());
            winByTouches(host);
            assertEquals(1, GameManager.getInstance().progressStore.getPuzzle(0, 20).getGames());
        } finally {
            host.close();
        }
    }

    /**
     * Under native graphics, which draw as a phone does: the list page rings the dot of
     * the page shown, a board cell's image holds that cell alone, and the win's background fades
     * in with the alpha it is given. Each is drawn here under the lock the draw thread holds.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listRingCellImagesAndWinFadeDrawAsMeant() {
        Host host = Host.startPastFirstRun("");
        try {
            host.openList();
            MenuPanel list = (MenuPanel) Host.field(host.renderer(), "menuPanel");
            Bitmap frame = Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888);
            synchronized (PageNavigator.getInstance()) {
                list.draw(new Canvas(frame));
            }
            int pages = (Integer) Host.field(list, "pageCount");
            float step = pages > 12 ? Host.WIDTH / (pages + 2) : Host.WIDTH / 16f;
            float x = Host.WIDTH / 2f + ((Integer) Host.field(list, "currentPage") - (pages - 1) * .5f) * step;
            float y = Host.HEIGHT * 0.97f;
            int ring = 0;
            for (int degrees = 0; degrees < 360; degrees += 10) {
                double a = Math.toRadians(degrees);
                if (Color.alpha(frame.getPixel(Math.round(x + Host.WIDTH / 64f * (float) Math.cos(a)),
                        Math.round(y + Host.WIDTH / 64f * (float) Math.sin(a)))) > 0) ring++;
            }
            assertTrue("ring points drawn: " + ring, ring > 30);

            openFromList(host, 0);
            BoardRenderer tiles = (BoardRenderer) Host.field(host.renderer(), "boardRenderer");
            Bitmap cell = (Bitmap) Host.field(tiles, "cellBitmap");
            Canvas board = new Canvas(frame);
            synchronized (PageNavigator.getInstance()) {
                cell.eraseColor(Color.TRANSPARENT);
                tiles.drawCell(board, 1, 1f);
                Bitmap alone = cell.copy(Bitmap.Config.ARGB_8888, false);
                // The centre hole's thick side arcs, then cell 1 again.
                tiles.drawCell(board, 0, 1f);
                tiles.drawCell(board, 1, 1f);
                assertTrue(alone.sameAs(cell));

                frame.eraseColor(Color.TRANSPARENT);
                ((DrawGui) Host.field(host.renderer(), "drawGui")).drawBackgroundAlpha(board, 100);
            }
            for (int[] at : new int[][]{{0, 0}, {Host.WIDTH - 1, 0}, {0, Host.HEIGHT - 1}, {Host.WIDTH - 1, Host.HEIGHT - 1}}) {
                int alpha = Color.alpha(frame.getPixel(at[0], at[1]));
                assertTrue("alpha " + alpha, alpha >= 100 && alpha < 255);
            }
        } finally {
            host.close();
        }
    }

    static String savedGame() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.preference_file_id), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.saved_game_tag), "");
    }

    /** Whether the saved game holds puzzle index of catalog A open. */
    static boolean savedOpen(int index) {
        String[] puzzles = savedGame().split("P");
        return puzzles.length > index && puzzles[index].startsWith("o;");
    }

    /** Home page → level A → the tile of puzzle index on page 1 of the list → the board (page 2), ready. */
    static void openFromList(Host host, int index) {
        host.openPuzzle(index);
        boardReady(host);
    }

    /** The board page's first frame may start a tip: touches count once it is drawn (on a phone, at once). */
    static void boardReady(Host host) {
        host.untilPage(2);
        host.until("board ready", () -> !GameTimer.getInstance().getActionSwitch(0)
                && ToastOverlay.getInstance().onTouch(Host.HEIGHT / 2f));
    }

    /**
     * Places every missing number by touches: a press on each clue (or revealed value) followed by
     * blanks, then a drag through the cells of the values that follow it, up to the next clue; then
     * waits for the result page's stars.
     */
    static void winByTouches(Host host) {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        // A banner still on screen refuses the touches in its band.
        host.until("no banner", () -> !ToastOverlay.getInstance().isActive());
        for (int v = 1; v < puzzle.getSize(); v++) {
            if (!puzzle.isRevealed(puzzle.findSolutionIndex(v)) || puzzle.isRevealed(puzzle.findSolutionIndex(v + 1))) continue;
            float[] at = host.cellCentre(puzzle.findSolutionIndex(v));
            host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
            host.step(2);
            for (int w = v + 1; !puzzle.isRevealed(puzzle.findSolutionIndex(w)); w++) {
                // A cell is entered by one move and filled by a further move inside it.
                at = host.cellCentre(puzzle.findSolutionIndex(w));
                host.touch(MotionEvent.ACTION_MOVE, at[0] - at[2], at[1]);
                host.step(1);
                host.touch(MotionEvent.ACTION_MOVE, at[0] + at[2], at[1]);
                host.step(1);
            }
            host.touch(MotionEvent.ACTION_UP, at[0], at[1]);
            host.step(3);
        }
        host.untilPage(4);
        host.until("stars shown", () -> !GameTimer.getInstance().getActionSwitch(5));
    }

    /**
     * Checks the puzzle NumberPuzzle holds with the game's own board: the solution holds 1..N once
     * each with v and v+1 neighbours; the clues agree with it and include 1 and N; every mark joins
     * neighbours holding consecutive values; exactly one filling of the blanks meets these rules.
     * Returns the solution by cell.
     */
    static int[] assertSound(String id) {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        int n = puzzle.getSize();
        HexBoard board = new HexBoard(n, 1f, 1f, 1f);
        int[] solution = new int[n];
        int[] clues = new int[n];
        int[] cellOf = new int[n + 2];
        for (short c = 0; c < n; c++) {
            solution[c] = puzzle.getSolutionValue(c);
            clues[c] = puzzle.getCellValue(c);
            assertTrue(id + " value " + solution[c], solution[c] >= 1 && solution[c] <= n && cellOf[solution[c]] == 0);
            cellOf[solution[c]] = c + 1;
            assertEquals(id + " clue at " + c, puzzle.isRevealed(c + 1) ? solution[c] : 0, clues[c]);
        }
        for (int v = 1; v < n; v++) {
            assertTrue(id + " " + v + " next to " + (v + 1), board.areNeighbors(cellOf[v], cellOf[v + 1]));
        }
        assertTrue(id + " 1 and N are clues", clues[cellOf[1] - 1] == 1 && clues[cellOf[n] - 1] == n);
        List<List<Integer>> marked = new ArrayList<>();
        for (int c = 0; c < n; c++) marked.add(new ArrayList<>());
        for (short[] mark : puzzle.getNeighbourPairs()) {
            int other = board.getNeighbor(mark[0], mark[1] - 1) - 1;
            assertTrue(id + " mark " + mark[0] + "," + mark[1], other >= 0 && other < n
                    && Math.abs(solution[mark[0]] - solution[other]) == 1);
            marked.get(mark[0]).add(other);
            marked.get(other).add((int) mark[0]);
        }
        assertEquals(id + " solutions", 1, new Solver(board, clues, marked).count(1));
        return solution;
    }

    /** Counts the fillings of the blanks (up to 2) that meet the rules, placing 1, 2, 3... in turn. */
    static class Solver {
        final int n;
        final int[][] next;
        final int[][] distance;
        final int[] value;
        final int[] cell;
        final int[] nextClue;
        final List<List<Integer>> marked;

        Solver(HexBoard board, int[] clues, List<List<Integer>> marked) {
            n = clues.length;
            this.marked = marked;
            value = clues.clone();
            cell = new int[n + 2];
            Arrays.fill(cell, -1);
            next = new int[n][];
            for (int c = 0; c < n; c++) {
                if (clues[c] != 0) cell[clues[c]] = c;
                List<Integer> around = new ArrayList<>();
                for (int d = 0; d < 6; d++) {
                    int other = board.getNeighbor(c, d) - 1;
                    if (other >= 0 && other < n) around.add(other);
                }
                next[c] = around.stream().mapToInt(Integer::intValue).toArray();
            }
            nextClue = new int[n + 1];
            for (int v = n; v >= 1; v--) nextClue[v] = v < n && cell[v + 1] >= 0 ? v + 1 : v < n ? nextClue[v + 1] : n;
            distance = new int[n][n];
            for (int from = 0; from < n; from++) {
                Arrays.fill(distance[from], n);
                int[] queue = new int[n];
                int head = 0, tail = 0;
                distance[from][from] = 0;
                queue[tail++] = from;
                while (head < tail) {
                    int c = queue[head++];
                    for (int o : next[c]) {
                        if (distance[from][o] == n) {
                            distance[from][o] = distance[from][c] + 1;
                            queue[tail++] = o;
                        }
                    }
                }
            }
        }

        /** Values 1..v are placed; returns the number of ways to go on, stopping past 1. */
        int count(int v) {
            if (v == n) return 1;
            int from = cell[v], w = v + 1;
            if (cell[w] >= 0) return distance[from][cell[w]] == 1 && marksAllow(cell[w], w) && alive(from, w) ? count(w) : 0;
            int found = 0;
            for (int c : next[from]) {
                if (value[c] != 0 || distance[c][cell[nextClue[w]]] > nextClue[w] - w || !marksAllow(c, w)) continue;
                value[c] = w;
                cell[w] = c;
                if (alive(from, w)) found += count(w);
                value[c] = 0;
                cell[w] = -1;
                if (found > 1) break;
            }
            return found;
        }

        /** With w placed, each blank next to w-1's cell still needs two cells it can be linked with. */
        boolean alive(int from, int w) {
            for (int e : next[from]) {
                if (value[e] != 0) continue;
                int links = 0;
                for (int o : next[e]) {
                    int u = value[o];
                    if (u == 0 || u == w || u > w && (cell[u - 1] < 0 || cell[u + 1] < 0)) links++;
                }
                if (links < 2) return false;
            }
            return true;
        }

        /** A marked neighbour of w-1 still empty must take w; one of w's must hold w±1 or take w+1. */
        boolean marksAllow(int c, int w) {
            for (int o : marked.get(cell[w - 1])) {
                if (value[o] == 0 && o != c) return false;
            }
            for (int o : marked.get(c)) {
                if (o == cell[w - 1]) continue;
                if (value[o] != 0 ? Math.abs(value[o] - w) != 1 : cell[w + 1] >= 0) return false;
            }
            return true;
        }
    }
}
