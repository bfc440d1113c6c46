/*
 * Draws every frame of the game's pages. drawFrame locks the PageNavigator singleton and calls
 * drawState, which may first redirect to a forced page and then dispatches on the current page id
 * to a screen or animation method. Animations are built from two offscreen bitmaps: the back
 * buffer collects finished steps and is copied to the screen first each frame, and the front
 * buffer holds a panel that is faded and slid in on top. Steps are ordered with GameTimer action
 * switches: switch 0 does one-time setup, each later step runs once when its timed fraction
 * reaches 1 and then turns itself off, and the live frame draws whatever is still on. initialize
 * must run once the view has a size and before any drawing, because it creates the paints, buffers
 * and helpers.
 */
package com.galvino.numbers;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;

public class PageRenderer {
	private Paint backgroundPaint;
	/**
	 * Frames counted since the last rate update; framesPerSecond holds the last computed rate.
	 */
	private int frameCount = 0;
	private int framesPerSecond = 0;
	/**
	 * Time of the last overlay dismissal, compared by drawFrame on every frame.
	 */
	private long lastDismissTime = 0;
	private DrawGui drawGui;
	private BoardRenderer boardRenderer;
	private MenuPanel menuPanel;
	private TutorialDrawer tutorialDrawer;
	private HintOverlay hintOverlay;
	private Canvas backCanvas, frontCanvas;
	private Bitmap backBitmap, frontBitmap;
	private Paint panelPaint;
	/**
	 * Tile size, horizontal centre and the board's vertical anchor come from computeLayout; width
	 * and height are the view size captured in initialize.
	 */
	private float tileSize, halfWidth, tileOffsetY, width, height;
	private View hostView;
	private android.graphics.Bitmap.Config bitmapConfig;
	/**
	 * Starts at -1 so the first page drawn is always logged.
	 */
	private int lastPageShown = -1;
	private long lastFpsTime;
	private boolean firstDraw = true;
	/**
	 * Theme style id seen last, which drawPuzzleGrid uses to notice a theme change.
	 */
	private int lastThemeId;

	private void logPageChange() {
		int id = PageNavigator.getInstance().getCurrentPage();
		if (lastPageShown != id) {
			lastPageShown = id;
			SafeLog.log("GVM", "page n°" + id);
		}
	}

	private void countFrame() {
		frameCount++;
		long elapsed = SystemClock.elapsedRealtime() - lastFpsTime;
		// Once more than a second has passed, the rate is frames × 1000 / elapsed ms, using long
		// division before rounding: 45 frames over 1500 ms gives 30.
		if (elapsed > 1000) {
			framesPerSecond = Math.round(frameCount * 1000 / elapsed);
			frameCount = 0;
			lastFpsTime = SystemClock.elapsedRealtime();
		}
	}

	private void computeLayout() {
		// The defaults (diameter 11, 8 columns) serve size 92; 36 uses 7 and 6, 60 uses 9 and 8,
		// 90 uses 11 and 10, 110 uses 13 and 8, and any other size uses 5 and 4.
		final float dim = NumberPuzzle.getInstance().getSize();
		float target = height * 0.82f;
		float diameter = 11;
		float columns = 8;
		if (dim == 36) {
			diameter = 7;
			columns = 6;
		} else if (dim == 60) {
			diameter = 9;
		} else if (dim == 90) {
			columns = 10;
		} else if (dim != 92) {
			if (dim == 110) {
				diameter = 13;
			} else {
				columns = 4;
				diameter = 5;
			}
		}
		tileSize = width * 0.96f / 2 / (columns + 1) / 1.02f;
		if (dim == 36) {
			tileSize *= 0.9;
		} else if (dim == 18) {
			tileSize *= 0.8;
		}
		// 3/√3 equals √3, the height factor of stacked hexagons. Example: a 1080×1280 view with
		// size 92 gives tileSize ≈ 56.5 and a board height of √3 · 56.5 · 11.5 · 1.0302 ≈ 1159.
		// That exceeds the 1050 target (82% of 1280), so tileSize shrinks by 1050/1159 to about
		// 51.1.
		float actual = 3 / (float) Math.sqrt(3) * tileSize * (diameter + 0.5f);
		actual *= 1.02f;
		actual *= 1.01f;
		if (target < actual)
			tileSize *= target / actual;
		halfWidth = width / 2;
		tileOffsetY = height * 0.59f;
	}

	private void drawEffectFrame(int mode) {
		// CLEAR wipes the front buffer to transparent, so an earlier panel never shows through the
		// new one.
		frontCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawGui.drawConfirm(frontCanvas, mode);
	}

	private void prepareTiles() {
		createBoardRenderer(false);
	}

	/**
	 * The help-visible flag also means "tiles already built". initialize clears it and this method
	 * sets it, so later calls return at once and keep the existing boardRenderer. resetTileOffset
	 * centres the board vertically instead of using the 59% offset.
	 */
	private void createBoardRenderer(boolean resetTileOffset) {
		if (PageNavigator.getInstance().isHelpVisible()) return;
		computeLayout();
		if (resetTileOffset)
			tileOffsetY = height * 0.5f;
		boardRenderer = new BoardRenderer(NumberPuzzle.getInstance().getSize(), tileSize, halfWidth, tileOffsetY);
		hintOverlay.setRenderer(boardRenderer);
		PageNavigator.getInstance().setHelpVisible(true);
	}


	private void beginNewPuzzleAnimation() {
		// The puzzle is loaded before the board is built because createBoardRenderer sizes tiles
		// from the puzzle's size; the tutorial then gets both buffers and the fresh renderer.
		NumberPuzzle.getInstance().loadSamplePuzzle();
		createBoardRenderer(true);
		tutorialDrawer.init(backCanvas, frontCanvas, backBitmap, frontBitmap, drawGui, boardRenderer, hostView);
	}

	public boolean isOnSkipArea(float x, float y) {
		return tutorialDrawer.getTracker().contains(x, y);
	}

	public void setMenuPage(int page) {
		menuPanel.setCurrentPage(page);
	}

	public void setMenuOffsetX(float x) {
		menuPanel.setOffset(x);
	}

	public void setMenuSwipeShift(float y) {
		menuPanel.setSwipeShift(y);
	}

	public void drawFrame(Canvas canvas) {
		// Drawing holds the navigator's monitor, so other code locking the same instance can't
		// change pages in the middle of a frame; the overlay dismissal after it runs at most once
		// every five seconds.
		synchronized (PageNavigator.getInstance()) {
			drawState(canvas);
		}
		if (SystemClock.elapsedRealtime() - lastDismissTime > 5000) {
			lastDismissTime = SystemClock.elapsedRealtime();
			PageNavigator.getInstance().dismissOverlay();
		}
	}

	public void drawPuzzleGrid(Canvas canvas) {
		// Comparing the stored style id with the current one makes the menu reload its page and
		// colours once per theme change rather than every frame.
		if (ThemeSettings.getInstance().getStyle() != lastThemeId) {
			menuPanel.loadCurrentPage();
			menuPanel.refreshColors();
			lastThemeId = ThemeSettings.getInstance().getStyle();
		}
		drawGui.drawBackground(canvas);
		drawGui.drawTopPanel(canvas);
		menuPanel.draw(canvas);
	}

	public void drawState(Canvas canvas) {
		drawGui.refreshThemeColors();
		countFrame();
		// Read before any redirect below, and handed to hintOverlay at the end of the frame.
		final int step = PageNavigator.getInstance().getAnimationStep();
		// Forced pages: basic mode without flag 20 sends the player to page 22, otherwise a game
		// with no hints used sends them to page 7; the listed pages are excluded so neither rule
		// fires while already on its target or on page 19.
		if (!PageNavigator.getInstance().isOnPage(22) && !PageNavigator.getInstance().isOnPage(19) && !FeatureFlags.getInstance().isFlagSet(20) && FeatureFlags.getInstance().isBasicMode()) {
			PageNavigator.getInstance().navigateTo(22);
		} else if (!PageNavigator.getInstance().isOnPage(7) && !PageNavigator.getInstance().isOnPage(19) && !PageNavigator.getInstance().isOnPage(22) && GameManager.getInstance().hasNoHintsUsed()) {
			PageNavigator.getInstance().navigateTo(7);
		}
		if (PageNavigator.getInstance().isOnPage(0)) {
			drawMenuScreen(canvas);
		} else if (PageNavigator.getInstance().isOnPage(1)) {
			// On pages 1, 2 and 3, switch 0 acts as a one-time entry hook: it resets the menu
			// scroll, shows the round tip, or is simply cleared.
			if (GameTimer.getInstance().getActionSwitch(0)) {
				GameTimer.getInstance().setActionSwitchOff(0);
				setMenuSwipeShift(0f);
				setMenuOffsetX(0f);
			}
			drawPuzzleGrid(canvas);
		} else if (PageNavigator.getInstance().isOnPage(5)) {
			drawFillAnimation(canvas);

		} else if (PageNavigator.getInstance().isOnPage(2)) {
			if (GameTimer.getInstance().getActionSwitch(0)) {
				GameTimer.getInstance().setActionSwitchOff(0);
				NumberPuzzle.getInstance().showRoundTip();
			}
			drawBoardOnly(canvas);
		} else if (PageNavigator.getInstance().isOnPage(3)) {
			if (GameTimer.getInstance().getActionSwitch(0)) {
				GameTimer.getInstance().setActionSwitchOff(0);
			}
			drawBoardOnly(canvas);
			drawPauseScreen(canvas);
		} else if (PageNavigator.getInstance().isOnPage(8)) {
			drawSettingsScreen(canvas);
		} else if (PageNavigator.getInstance().isOnPage(6)) {
			drawBoardFlip(canvas);
		} else if (PageNavigator.getInstance().isOnPage(4)) {
			drawWinAnimation(canvas);
		} else if (PageNavigator.getInstance().isOnPage(9)) {
			drawMoveAnimation(canvas, 0);
		} else if (PageNavigator.getInstance().isOnPage(10)) {
			drawMoveAnimation(canvas, 1);
		} else if (PageNavigator.getInstance().isOnPage(18)) {
			drawMoveAnimation(canvas, 9);
		} else if (PageNavigator.getInstance().isOnPage(13)) {
			drawMoveAnimation(canvas, 3);
		} else if (PageNavigator.getInstance().isOnPage(14)) {
			drawMoveAnimation(canvas, 4);
		} else if (PageNavigator.getInstance().isOnPage(15)) {
			drawMoveAnimation(canvas, 5);
		} else if (PageNavigator.getInstance().isOnPage(16)) {
			drawMoveAnimation(canvas, 6);
		} else if (PageNavigator.getInstance().isOnPage(17)) {
			drawMoveAnimation(canvas, 7);
		} else if (PageNavigator.getInstance().isOnPage(11)) {
			drawMoveAnimation(canvas, 2);
		} else if (PageNavigator.getInstance().isOnPage(20)) {
			drawMoveAnimation(canvas, 10);
		} else if (PageNavigator.getInstance().isOnPage(19)) {
			drawMoveAnimation(canvas, 8);
		} else if (PageNavigator.getInstance().isOnPage(21)) {
			drawMoveAnimation(canvas, 11);
		} else if (PageNavigator.getInstance().isOnPage(22)) {
			drawMoveAnimation(canvas, 12);
		} else if (PageNavigator.getInstance().isOnPage(7)) {
			// With no tiles yet, the switches start fresh. On the first frame the puzzle is built
			// and the empty board is baked into the back buffer. Later frames only call
			// createBoardRenderer, which returns early once tiles exist.
			if (boardRenderer == null)
				GameTimer.getInstance().initActionSwitches();
			if (GameTimer.getInstance().getActionSwitch(0)) {
				beginNewPuzzleAnimation();
				drawGui.drawBackground(backCanvas);
				drawGui.drawTopPanel(backCanvas);
				boardRenderer.drawEmptyBoard(backCanvas, true, false, false, false);
				GameTimer.getInstance().setActionSwitchOff(0);
				PageNavigator.getInstance().startAnimationWithFlag(false);
			} else {
				createBoardRenderer(true);
			}
			tutorialDrawer.draw(canvas);
			drawGui.drawHintPanel(canvas);
		}
		hintOverlay.drawOverlay(canvas, step);
		drawGui.drawNothing(canvas, framesPerSecond);
		logPageChange();
	}

	public void drawBoardFlip(Canvas canvas) {
		// Setup marks the start time and bakes the background and top panel into the back buffer,
		// which every frame then copies before drawing the turning board.
		if (GameTimer.getInstance().getActionSwitch(0)) {
			PageNavigator.getInstance().startAnimationWithFlag(true);
			GameTimer.getInstance().setActionSwitchOff(0);
			GameTimer.getInstance().markActionStart();
			drawGui.drawBackground(backCanvas);
			drawGui.drawTopPanel(backCanvas);
		}
		float sc = GameTimer.getInstance().getFractionOf(500);
		float fraction = sc;
		// Halfway through, while a flipping board is edge-on, the board data is swapped for its
		// final layout: palette 2 mirrors columns, 1 mirrors rows and 4 rotates twice; any
		// non-zero palette then resets the renderer.
		if (fraction >= 0.5f && GameTimer.getInstance().getActionSwitch(1)) {
			if (NumberPuzzle.getInstance().getPalette() == 2) {
				NumberPuzzle.getInstance().mirrorCols(boardRenderer.getBoard());
			} else if (NumberPuzzle.getInstance().getPalette() == 1) {
				NumberPuzzle.getInstance().mirrorRows(boardRenderer.getBoard());
			} else if (NumberPuzzle.getInstance().getPalette() == 4) {
				NumberPuzzle.getInstance().rotateBoard(boardRenderer.getBoard());
				NumberPuzzle.getInstance().rotateBoard(boardRenderer.getBoard());
			}
			if (NumberPuzzle.getInstance().getPalette() != 0)
				boardRenderer.reset();
			GameTimer.getInstance().setActionSwitchOff(1);
		}
		if (fraction == 1 && GameTimer.getInstance().getActionSwitch(2)) {
			// Palette 0 turns the board data once, only at the very end; then every palette
			// returns to page 2.
			if (NumberPuzzle.getInstance().getPalette() == 0) {
				NumberPuzzle.getInstance().rotateBoard(boardRenderer.getBoard());
				boardRenderer.reset();
			}
			PageNavigator.getInstance().navigateTo(2);
			GameTimer.getInstance().setActionSwitchOff(2);
			PageNavigator.getInstance().stopAnimation();
		}
		canvas.drawBitmap(backBitmap, 0, 0, null);
		canvas.save();
		float angle = 0;
		// Palette 0 turns the canvas from 0 to -60 degrees (counter-clockwise on Android) about
		// the board's bottom centre; the other palettes flip in 3D.
		if (NumberPuzzle.getInstance().getPalette() == 0) {
			angle = -60 * sc;
			canvas.rotate(angle, boardRenderer.getCenterX(), boardRenderer.getBottomY());
		} else {
			Matrix mat = new Matrix();
			mat.setValues(new float[] { 1, 0f, 0, 0f, 1, 0, 0f, 0, +1 });
			Camera camera = new Camera();
			camera.save();
			// A camera placed very far back keeps the perspective of the flip mild.
			camera.setLocation(0, 0, -height * 4f);
			// Before the halfway swap the angle rises from 0 to 90; after it, (1 - sc) * -180 runs
			// from -90 up to 0 so the new side finishes the turn, e.g. -45 at sc 0.75.
			angle = sc * 180;
			if (!GameTimer.getInstance().getActionSwitch(1))
				angle = (1 - sc) * -180;
			if (NumberPuzzle.getInstance().getPalette() == 1) {
				camera.rotateY(angle);
			} else if (NumberPuzzle.getInstance().getPalette() == 2 || NumberPuzzle.getInstance().getPalette() == 4) {
				camera.rotateX(angle);
			}
			camera.getMatrix(mat);
			camera.restore();
			// The pre- and post-translation move the pivot from the origin to the board's bottom
			// centre.
			mat.preTranslate(-boardRenderer.getCenterX(), -boardRenderer.getBottomY());
			mat.postTranslate(boardRenderer.getCenterX(), boardRenderer.getBottomY());
			canvas.concat(mat);
		}
		boardRenderer.drawBoard(canvas);
		canvas.restore();
		drawGui.drawNothing(canvas, framesPerSecond);
		// On the last frame the plain board is drawn over the flipped one.
		if (sc == 1)
			drawBoardOnly(canvas);
	}

	public void drawWinAnimation(Canvas canvas) {
		if (boardRenderer == null)
			GameTimer.getInstance().initActionSwitches();
		prepareTiles();
		if (GameTimer.getInstance().getActionSwitch(0)) {
			PageNavigator.getInstance().clearAnimation();
			PageNavigator.getInstance().startAnimationWithFlag(true);
			GameTimer.getInstance().setActionSwitchOff(0);
			GameTimer.getInstance().markActionStart();
		}
		// Timeline at full size: board alone for 0–360 ms, path 360–3860, fade 3960–4260, stars
		// 4260–7260. Boards under 20 cells get a 1750 ms path and boards under 40 cells a 2450 ms
		// path.
		int endTurn = Math.round(360f);
		int pathDuration = 3500;
		// smaller boards get a shorter path animation
		if (NumberPuzzle.getInstance().getSize() < 20) {
			pathDuration = Math.round(pathDuration * 0.5f);
		} else if (NumberPuzzle.getInstance().getSize() < 40) {
			pathDuration = Math.round(pathDuration * 0.7f);
		}
		float sc0 = GameTimer.getInstance().getFractionOf(endTurn);
		float sc1 = GameTimer.getInstance().getFraction(pathDuration, endTurn);
		float sc2 = GameTimer.getInstance().getFraction(300, pathDuration + 100 + endTurn);
		int endFadedPanel = pathDuration + 300 + 100 + endTurn;
		float sc3 = GameTimer.getInstance().getFraction(3000, endFadedPanel);
		float sc4 = GameTimer.getInstance().getFraction(3000, endFadedPanel);
		// The dim layer's alpha goes from 0 to 150 and the panel's from 0 to 255 over the same 300
		// ms fade.
		int alphaInt = Math.round(150 * sc2);
		int panelAlphaInt = Math.round(255 * sc2);
		backgroundPaint.setColor(Color.argb(alphaInt, 0, 0, 0));
		panelPaint.setAlpha(panelAlphaInt);
		// phase 0 : board and game over panel
		if (sc0 == 1 && GameTimer.getInstance().getActionSwitch(1)) {
			drawGui.hideRateButton();
			drawBoardOnly(backCanvas);
			frontCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawGui.drawGameOver(frontCanvas);
			GameTimer.getInstance().setActionSwitchOff(1);
		}
		// phase 1 : path appears
		if (sc1 == 1 && GameTimer.getInstance().getActionSwitch(2)) {
			// 1.04³ ≈ 1.125 is the scale the live path reaches on its last frame, so the baked
			// path matches it.
			boardRenderer.drawPathSegmentScaled(backCanvas, 0, 1, (float) Math.pow(1.04f, 3f));
			boardRenderer.drawMarks(backCanvas);
			GameTimer.getInstance().setActionSwitchOff(2);
		}
		if (sc2 == 1 && GameTimer.getInstance().getActionSwitch(3)) {
			drawGui.drawBackgroundAlpha(backCanvas, panelAlphaInt);
			backCanvas.drawRect(0, 0, width, height, backgroundPaint);
			GameTimer.getInstance().setActionSwitchOff(3);
		}
		if (sc3 == 1 && GameTimer.getInstance().getActionSwitch(4)) {
			// sc2 is already 1 here, so the offset is zero and the panel is baked in its final
			// place.
			backCanvas.drawBitmap(frontBitmap, 0, (1 - (float) Math.pow(sc2, 0.3)) * 0.3f * height, panelPaint);
			GameTimer.getInstance().setActionSwitchOff(4);
		}
		if (sc4 == 1 && GameTimer.getInstance().getActionSwitch(5)) {
			drawGui.drawStars(backCanvas, sc3);
			drawGui.drawBottomBar(backCanvas);
			GameTimer.getInstance().setActionSwitchOff(5);
			PageNavigator.getInstance().stopAnimation();
			PageNavigator.getInstance().showPendingImageIfAny();
			GameManager.getInstance().refreshOnUiThread();
			Log.i("startNextPuzzle", "call");
		}

		canvas.drawBitmap(backBitmap, 0, 0, null);
		// Icons stay on top until the last phase is baked.
		if (!GameTimer.getInstance().getActionSwitch(5)) {
			drawGui.drawIcons(canvas);
		}
		if (GameTimer.getInstance().getActionSwitch(1)) {
			drawBoardOnly(canvas);
		} else if (GameTimer.getInstance().getActionSwitch(2)) {
			// The path grows from both ends toward the middle. At sc1 0.5, p is 0.52, halved to
			// 0.26, so segments 0–0.26 and 0.74–1 show. Once sc1 passes about 0.96, p exceeds 1
			// and the whole path is drawn enlarged by p³, up to about 1.125.
			float p = sc1 * 1.04f;
			if (p <= 1) {
				p /= 2;
				boardRenderer.drawPathSegment(canvas, 0, p);
				boardRenderer.drawPathSegment(canvas, 1 - p, 1);
			} else
				boardRenderer.drawPathSegmentScaled(canvas, 0, 1, (float) Math.pow(p, 3f));
			boardRenderer.drawMarks(canvas);
		} else {
			if (GameTimer.getInstance().getActionSwitch(3)) {
				drawGui.drawBackgroundAlpha(canvas, panelAlphaInt);
				canvas.drawRect(0, 0, width, height, backgroundPaint);
				Log.i("GO_debug", "screen : " + backgroundPaint.getAlpha());
			}
			if (panelAlphaInt != 0 && GameTimer.getInstance().getActionSwitch(4)) {
				// The panel slides up from 30% of the height, eased by the square root of sc2.
				canvas.drawBitmap(frontBitmap, 0, (1 - (float) Math.pow(sc2, 0.5f)) * 0.3f * height, panelPaint);
				Log.i("GO_debug", "panel : " + panelAlphaInt);
			}
			if (sc3 > 0 && GameTimer.getInstance().getActionSwitch(5)) {
				// Pending events are flushed only after drawStars returns true while the navigator
				// is ready, and clearing the ready flag keeps this from repeating.
				if (drawGui.drawStars(canvas, sc3)) {
					if (PageNavigator.getInstance().animationReady) {
						PageNavigator.getInstance().clearAnimationReady();
						GameManager.getInstance().flushPendingEvents();
					}
				}
			}
		}
	}

	public void drawFillAnimation(Canvas canvas) {
		// For sizes 36, 60 and 92 the cells fill in an order taken from a permutation table; an
		// index of -1 means plain order.
		int index = -1;
		int permutation = 0;
		int circleCount = NumberPuzzle.getInstance().getSize() + 1;
		float fill[] = new float[circleCount];
		if (NumberPuzzle.getInstance().getSize() == 36)
			index = 0;
		else if (NumberPuzzle.getInstance().getSize() == 60)
			index = 1;
		else if (NumberPuzzle.getInstance().getSize() == 92)
			index = 2;
		if (index != -1) {
			// The modulus has five more values than there are permutations, and those five fall
			// back to plain order: with 10 permutations, a sum of 23 picks permutation 8, while a
			// sum of 27 gives plain order.
			permutation = NumberPuzzle.getInstance().sumFirstSix() % (PermutationTables.permutations[index].length + 5);
			if (permutation >= PermutationTables.permutations[index].length)
				index = -1;
		}
		if (boardRenderer == null)
			GameTimer.getInstance().initActionSwitches();
		prepareTiles();
		if (GameTimer.getInstance().getActionSwitch(0)) {
			PageNavigator.getInstance().startAnimationWithFlag(true);
			GameTimer.getInstance().setActionSwitchOff(0);
			drawGui.drawBackground(backCanvas);
			drawGui.drawTopPanel(backCanvas);
			GameTimer.getInstance().markActionStart();
		}
		// The marks fade over 300 ms starting at 1800 ms, after the 1500 ms fill schedule.
		float sc = GameTimer.getInstance().getFraction(300, 1500 + 300);
		int filltime = 300;
		int end = 1500;
		int cellCount = NumberPuzzle.getInstance().getCellCount();
		for (int i = 0; i < circleCount; i++) {
			GameTimer gt = GameTimer.getInstance();
			NumberPuzzle.getInstance().identity(i);
			// Each cell starts end * i / cellCount ms in (integer division) and fills over 300 ms:
			// with 36 cells, cell 18 starts at 750 ms.
			fill[i] = gt.getFraction(filltime, end * i / cellCount);
			NumberPuzzle.getInstance().identity(i);
			// Switches 1..circleCount belong to the cells and 1 + circleCount to the marks, so this uses
			// switches up to size + 2.
			if (fill[i] == 1 && GameTimer.getInstance().getActionSwitch(i + 1)) {
				if (index != -1) {
					int j = PermutationTables.permutations[index][permutation][i];
					boardRenderer.drawCell(backCanvas, j, 1f);
				} else {
					boardRenderer.drawCell(backCanvas, i, 1f);
				}
				GameTimer.getInstance().setActionSwitchOff(i + 1);
			}
		}
		// When the marks finish, the animation ends, the game clock starts and play moves to page
		// 2.
		if (sc == 1 && GameTimer.getInstance().getActionSwitch(1 + circleCount)) {
			boardRenderer.drawMarks(backCanvas);
			GameTimer.getInstance().setActionSwitchOff(1 + circleCount);
			PageNavigator.getInstance().stopAnimation();
			GameTimer.getInstance().start();
			PageNavigator.getInstance().navigateTo(2);
		}
		canvas.drawBitmap(backBitmap, 0, 0, null);

		float transit = sc + 0;
		for (int i = 0; i < circleCount; i++) {
			// Cells still switched on are mid-fill and are drawn live at their partial fill;
			// finished cells are already in the back buffer.
			if (fill[i] > 0 && GameTimer.getInstance().getActionSwitch(i + 1)) {
				if (index != -1) {
					int j = PermutationTables.permutations[index][permutation][i];
					boardRenderer.drawCell(canvas, j, fill[i]);
				} else
					boardRenderer.drawCell(canvas, i, fill[i]);
			}
		}
		if (sc > 0 && GameTimer.getInstance().getActionSwitch(1 + circleCount)) {
			// The first value runs from 0.5 at sc 0 to 1 at sc 1 and passes above 1 in between,
			// about 1.17 at sc 0.8.
			boardRenderer.drawAllMarksWithAlpha(canvas, 0.5f + transit - 0.5f * (float) Math.pow(transit, 6), transit);
		}
	}

	public void drawBoardOnly(Canvas canvas) {
		// Tiles are built if needed, then background, board and top panel are layered; the hint
		// button is left out on the win, fill and pause pages (4, 5 and 3).
		prepareTiles();
		drawGui.drawBackground(canvas);
		boardRenderer.drawBoard(canvas);
		drawGui.drawTopPanel(canvas);
		if (!PageNavigator.getInstance().isOnPage(4) && !PageNavigator.getInstance().isOnPage(5) && !PageNavigator.getInstance().isOnPage(3)) {
			drawGui.drawHintOnly(canvas);
			drawGui.drawHintIcon(canvas);
		}
	}

	public void drawMenuScreen(Canvas canvas) {
		drawGui.drawBackground(canvas);
		drawGui.drawMainPage(canvas);
	}

	public void drawPauseScreen(Canvas canvas) {
		if (canvas != null) {
			// The dim uses backgroundPaint's current colour, which starts at alpha 190 and is
			// changed by the animations.
			canvas.drawRect(0, 0, width, height, backgroundPaint);
			drawGui.drawPausePage(canvas);
		} else
			Crashlytics.logException(new NullPointerException("DrawGUI.drawHintButton"));
	}

	public void drawSettingsScreen(Canvas canvas) {
		drawGui.drawBackground(canvas);
		drawGui.drawSettingsPage(canvas);
	}

	public void drawMoveAnimation(Canvas canvas, int step) {
		if (GameTimer.getInstance().getActionSwitch(0)) {
			PageNavigator.getInstance().startAnimationWithFlag(true);
			GameTimer.getInstance().setActionSwitchOff(0);
			// The backdrop depends on the step: 2 and 8 show the menu, 10 to 12 a plain
			// background, and every other step the board.
			if (step == 2 || step == 8) {
				drawMenuScreen(backCanvas);
			} else if (step == 10 || step == 11 || step == 12) {
				drawGui.drawBackground(backCanvas);
			} else {
				drawBoardOnly(backCanvas);
			}
			drawEffectFrame(step);
			GameTimer.getInstance().markActionStart();
		}
		// The dim runs over 300 ms, and the panel over 300 ms starting 100 ms later.
		float d1 = GameTimer.getInstance().getFractionOf(300);
		float d2 = GameTimer.getInstance().getFraction(300, 100);
		int alphaInt = Math.round(150 * d1);
		int panelAlphaInt = Math.round(255 * d2);
		// Once the panel is fully visible it is redrawn every frame, so its contents can change.
		if (panelAlphaInt == 255) {
			drawEffectFrame(step);
		}
		backgroundPaint.setColor(Color.argb(alphaInt, 0, 0, 0));
		panelPaint.setAlpha(panelAlphaInt);
		if (d1 == 1 && GameTimer.getInstance().getActionSwitch(1)) {
			backCanvas.drawRect(0, 0, width, height, backgroundPaint);
			GameTimer.getInstance().setActionSwitchOff(1);
		}
		if (d2 == 1 && GameTimer.getInstance().getActionSwitch(2)) {
			GameTimer.getInstance().setActionSwitchOff(2);
			PageNavigator.getInstance().stopAnimation();
		}
		canvas.drawBitmap(backBitmap, 0, 0, null);
		if (GameTimer.getInstance().getActionSwitch(1)) {
			canvas.drawRect(0, 0, width, height, backgroundPaint);
		}
		// The panel slides up from 30% of the height with square-root easing: at d2 0.25 it sits
		// 15% of the height down.
		if (panelAlphaInt != 0)
			canvas.drawBitmap(frontBitmap, 0, (1 - (float) Math.pow(d2, 0.5f)) * 0.3f * height, panelPaint);
	}

	/**
	 * Hit tests against boardRenderer need the tiles to have been built first.
	 */
	public int tileIndexAt(float x, float y) {
		return boardRenderer.findCell(x, y);
	}

	public int getMenuPage() {
		return menuPanel.getCurrentPage();
	}

	public float getTileSize() {
		return tileSize;
	}

	public int catalogTileAt(float x, float y) {
		return menuPanel.getPuzzleAt(x, y);
	}

	public int getMenuPageCount() {
		return menuPanel.getPageCount();
	}

	public float getWidth() {
		return width;
	}

	public void initialize(View v) {
		hostView = v;
		// Setup runs only once; later calls just update hostView. The view must already be laid
		// out, since createBitmap throws for a zero width or height.
		if (firstDraw) {
			firstDraw = false;
			lastDismissTime = SystemClock.elapsedRealtime();
			Paint linePaint = new Paint();
			backgroundPaint = new Paint();
			panelPaint = new Paint();
			backgroundPaint.setColor(Color.argb(190, 0, 0, 0));
			width = v.getWidth();
			height = v.getHeight();
			computeLayout();
			drawGui = new DrawGui(width, height, v.getContext());
			// Clearing the flag lets the first createBoardRenderer call build the tiles.
			PageNavigator.getInstance().setHelpVisible(false);
			menuPanel = new MenuPanel(width);
			tutorialDrawer = new TutorialDrawer();
			hintOverlay = new HintOverlay();
			menuPanel.prepare(drawGui);
			lastThemeId = ThemeSettings.getInstance().getStyle();
			bitmapConfig = Bitmap.Config.ARGB_8888;
			// Both buffers match the view size, and ARGB_8888 lets the front buffer hold
			// transparency.
			backBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), bitmapConfig);
			backCanvas = new Canvas(backBitmap);
			frontBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), bitmapConfig);
			frontCanvas = new Canvas(frontBitmap);
			NumberPuzzle.getInstance().hasWon = true;
			GameTimer.getInstance().initActionSwitches();
			GameTimer.getInstance().resetActionTime();
			// Starting on page 7 builds the tutorial board straight away.
			if (PageNavigator.getInstance().isOnPage(7)) {
				beginNewPuzzleAnimation();
			}
		}
	}

	public boolean isOnTile(float x, float y) {
		// Like tileIndexAt, this needs boardRenderer to exist.
		return boardRenderer.isInBoard(x, y);
	}

	public boolean isOnPanel(float x, float y, int index) {
		return drawGui.isHit(x, y, index);
	}

	public int tileAt(float x, float y) {
		return drawGui.findHitIndex(x, y);
	}
}
