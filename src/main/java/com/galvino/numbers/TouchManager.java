/*
 * Turns raw touch-down, touch-move and touch-up coordinates into game actions, choosing the
 * behaviour by the page number PageNavigator reports. handleTouchDown records the touch point,
 * starts a press animation and sets a boolean flag for the button it lands on. handleTouchMove
 * moves button highlights, tracks the horizontal drag on page 1, or extends a stroke across board
 * cells. handleTouchUp fires a button's action when the release is still on that panel and, for
 * most buttons, the flag from the matching touch-down is set. The three handlers share
 * touchX/touchY, the flags, shiftOffset and the cell-tracking fields, so they must be called in
 * down, move, up order for one gesture.
 */
package com.galvino.numbers;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public class TouchManager
{
    /**
     * Set on a page-1 touch-down and cleared once handleTouchMove sees the finger leave the tap
     * limits. handleTouchUp treats the release as a tap only while this is still true and less
     * than 300 ms have passed since tapTime.
     */
    private boolean catalogTapping;
    /**
     * elapsedRealtime stamp of the most recent page-1 touch-down, used for the 300 ms tap window.
     */
    private long tapTime;
    /**
     * Time of the previous panel-24 release on page 3. A second release within 5000 ms of it
     * raises homeTapCount, and a count of 1 leaves for the home screen.
     */
    private long exitTapTime=0;
    /**
     * The hint, solution and reset stamps use a 4000 ms window with their counters below. A stamp
     * of 0 makes the next tap fall outside the window, because elapsedRealtime counts up from
     * boot.
     */
    private long hintTapTime=0;
    private long solutionTapTime=0;
    private long resetTapTime=0;
    /**
     * Each count is 0 after a first tap, which shows a toast, and becomes 1 on a quick second tap,
     * which triggers the action.
     */
    private int homeTapCount=0;
    private int hintCount =0;
    private int solutionCount =0;
    private int resetCount =0;

    /**
     * Flags for page 8. handleTouchDown sets the one whose panel was pressed, and handleTouchUp
     * acts on a panel only when its flag is set.
     */
    private boolean touchVibrate;
    private boolean touchToggleDead;
    private boolean touchAdFree;
    private boolean touchCloud;
    private boolean touchChallenge;
    private boolean touchHarder;
    private boolean touchAchievements;
    private boolean touchLeaderboard;

    /**
     * Button flags for the other pages, set by handleTouchDown and tested by handleTouchUp. Those
     * listed in resetTouchFlags are cleared there on board-page and confirm-page touch-downs.
     */
    private boolean touchBack;
    private boolean touchPause;
    private boolean touchHome;
    private boolean touchSettingsPause;
    private boolean touchExit;
    private boolean touchReset;
    private boolean touchSolution;

    private boolean touchNext;
    private boolean touchRateNow;
    private boolean touchShare;
    private boolean touchReplay;

    private boolean touchNextLevel;
    private boolean touchPrevLevel;

    private boolean touchBuyAdFree;
    private boolean touchBuyPackA;
    private boolean touchBuyPackAB;

    private boolean touchHelp;
    private boolean touchDecline;
    private boolean touchConfirm;
    private boolean touchPrivacy;
    private boolean hintPressed;
    private boolean touchSkip;

    /**
     * True from a touch-down on a board tile until the first processCell call. That call uses it
     * to decide writeMode from the first cell and then clears it.
     */
    private boolean pendingCellStart;
    /**
     * Position of the touch-down. On page 1 it stays fixed, so it is the origin of the drag in
     * shiftOffset. On most other pages handleTouchMove copies the finger position into it so the
     * release is tested where the finger ended.
     */
    private float touchX;
    private float touchY;
    /**
     * Copied from board.getWidth() on every touch-down. It is the unit for the page-1 tap and
     * swipe limits.
     */
    private float boardWidth;
    private PageRenderer board;
    /**
     * Last cell passed to processCell. Moves that stay in this cell are ignored, so a cell is
     * tapped at most once while the finger rests in it.
     */
    private int currentCell;
    /**
     * Decides which cells a stroke acts on after the first one. Cells for which isPreviousFilled
     * is false when true, and cells that are previously filled and not revealed when false.
     */
    private boolean writeMode; 
    /**
     * Cell the finger most recently entered. A move event inside it after the entering one may
     * process it.
     */
    private int lastCell; 
    /**
     * Receives one code per board touch-down, chosen from the touched cell's value.
     */
    private TouchPatternDetector patternDetector;
    /**
     * Cells already processed in the current stroke, so sliding back over a cell does not tap it
     * again. Cleared on each touch-down on a cell above 0.
     */
    private ArrayList<Integer> visitedCells;
    /**
     * Point where the finger entered lastCell. One instance is reused and overwritten by
     * enterCell.
     */
    private Point entryPoint;
    /**
     * True while the current board-page touch began on a tile. Moves then drive cell processing
     * instead of updating touchX/touchY.
     */
    private boolean boardTouchActive;
    /**
     * Horizontal drag distance on page 1, in pixels relative to the current menu page, reduced
     * near the first and last page. Positive means the finger moved right.
     */
    private float shiftOffset;

    /**
     * pageRenderer serves every hit test and the menu-page state. The list, detector and point are
     * created here once and reused for every gesture.
     */
    public TouchManager(PageRenderer pageRenderer)
    {
        visitedCells =new ArrayList<Integer>();
        patternDetector =new TouchPatternDetector();
        board = pageRenderer;
        entryPoint=new Point();
        shiftOffset =0;
    }

    /**
     * Only remembers the newly entered cell and where it was entered. Processing waits for a later
     * move in the same cell that has travelled far enough from entryPoint.
     */
    private void enterCell(int cell,float x,float y)
    {
        lastCell =cell;
        entryPoint.set(x,y);
        Log.i("[TouchManager] : "," Entering new cell detected ");
    }

    /**
     * Clears the per-gesture button flags before a board-page or confirm-page touch-down sets new
     * ones.
     */
    private void resetTouchFlags()
    {
        boardTouchActive=false;
        touchPause=false; 
        touchSolution=false; 
        touchReset=false; 
        touchHome=false; 
        touchBack=false; 
        touchSettingsPause= false; 
        hintPressed=false; 
        touchHelp=false; 
        touchPrevLevel=false;
        touchChallenge=false; 
        touchNextLevel=false;
        touchLeaderboard=false; 
        touchAchievements=false; 
        touchBuyPackA=false; 
        touchExit=false; 
        touchBuyPackAB=false; 
        touchShare=false; 
        touchReplay=false;
        touchRateNow=false; 
        touchNext=false; 
        touchToggleDead =false; 
        touchAdFree=false;
        touchHarder=false; 
        touchBuyAdFree=false; 
        touchPrivacy=false;
        touchDecline=false;
        touchConfirm=false;
    }

    /**
     * Makes the cell current, records it as visited and forwards it to NumberPuzzle.onNumberTapped
     * when the stroke's mode allows. On the stroke's first cell it fixes writeMode: false only
     * when the cell is previously filled and not revealed, true otherwise. The cell is then always
     * tapped.
     */
    private void processCell(int cell)
    {
        currentCell =cell;
        visitedCells.add(cell);

        if(pendingCellStart)
        {
            if(NumberPuzzle.getInstance().isPreviousFilled(cell)&&!NumberPuzzle.getInstance().isRevealed(cell))
                writeMode =false;
            else
                writeMode =true; 
            Log.i("[TouchManager] : "," Set write mode: "+writeMode);
            NumberPuzzle.getInstance().onNumberTapped(cell);
            pendingCellStart =false;
        }
        else if (writeMode&&!NumberPuzzle.getInstance().isPreviousFilled(cell)||(!writeMode&&NumberPuzzle.getInstance().isPreviousFilled(cell)&&!NumberPuzzle.getInstance().isRevealed(cell)))
        {
            // Later cells are tapped only when they match the mode chosen on the first cell. In
            // write mode these are cells that are not previously filled. Otherwise they are cells
            // that are previously filled and not revealed. Others are only recorded as visited.
            NumberPuzzle.getInstance().onNumberTapped(cell);
        }
    }

    /**
     * Uses FeatureFlags flag 2 as the signed-in state: clear starts a sign-in and logs event 17,
     * set signs out and logs event 18. markIdle follows either way.
     */
    private void toggleCloud()
    {
        if(!FeatureFlags.getInstance().isFlagSet(2))
        {
            PlayServicesManager.getInstance().signIn();
            AnalyticsTracker.getInstance().logEvent(17);
        }
        else
        {
            PlayServicesManager.getInstance().signOut();
            AnalyticsTracker.getInstance().logEvent(18);
        }
        PageNavigator.getInstance().markIdle();
    }     

    /**
     * Acts on the release using the touchX/touchY left by the earlier down and move calls, not a
     * position passed in. Nothing runs while PageNavigator.animationReady is true or
     * ToastOverlay.onTouch rejects touchY. Page 1, page 0, the board pages (2, and 7 while
     * NumberPuzzle has a next hint) and the remaining pages each have their own branch.
     */
    public void handleTouchUp()
    {
        if(!PageNavigator.getInstance().animationReady)   
            if(ToastOverlay.getInstance().onTouch(touchY))
            {
                if(PageNavigator.getInstance().isOnPage(1))
                {
                    boolean processed=false;
                    // Shares the monitor with the page-1 part of handleTouchMove, so
                    // catalogTapping and shiftOffset are not changed by a move while this release
                    // reads them.
                    synchronized(this){
                        // A release is a tap only within 300 ms of the touch-down and while
                        // catalogTapping survived the moves. A slow release or a drag goes
                        // straight to the snapping code below.
                        if (SystemClock.elapsedRealtime() - tapTime < 300) 
                        {
                            if (catalogTapping)
                            {
                                Log.i("Catalog Tap", "Confirm");
                                // Panels 3, 1 and 2 fire on position alone. Panel 27 also needs
                                // touchLeaderboard from the touch-down, and anything else is
                                // looked up as a catalog tile.
                                if (board.isOnPanel(touchX, touchY, 3))
                                {
                                    processed=true;
                                    Log.i("GVM ", "back");
                                    PageNavigator.getInstance().setPageAfterAnim(0);
                                    ButtonAnimation.getInstance().start(10);
                                } else if (board.isOnPanel(touchX, touchY, 1))
                                {
                                    processed=true;
                                    Log.i("GVM ", "tuto");
                                    AnalyticsTracker.getInstance().logEvent(37);
                                    PageNavigator.getInstance().setHelpAfterAnim();
                                    ButtonAnimation.getInstance().start(7);
                                } else if (board.isOnPanel(touchX, touchY, 2))
                                {
                                    processed=true;
                                    Log.i("GVM ", "settings");
                                    PageNavigator.getInstance().setPageAfterAnim(8);
                                    ButtonAnimation.getInstance().start(12);
                                } else if (board.isOnPanel(touchX, touchY, 27) && touchLeaderboard)
                                {
                                    // Reached only when the press began on panel 27, since only
                                    // the page-1 touch-down sets touchLeaderboard.
                                    processed=true;
                                    Log.i("GVM ", "LeaderBoard");
                                    PlayServicesManager.getInstance().showAllLeaderboards();
                                    ButtonAnimation.getInstance().start(11);
                                } else {
                                    // catalogTileAt is taken as 1-based here, so results of 0 or
                                    // below mean no tile. A result of 3 becomes position 2, starts
                                    // animation 202 and opens puzzle 2 after the animation.
                                    int position = board.catalogTileAt(touchX, touchY);
                                    position--;
                                    if (position >= 0) {
                                        processed=true;
                                        ButtonAnimation.getInstance().start(200 + position);
                                        PageNavigator.getInstance().setPuzzleAfterAnim(position);
                                    } 
                                    // Logs a second catalogTileAt lookup, so it prints the raw
                                    // value before the decrement.
                                    Log.i("tap", "yes " + board.catalogTileAt(touchX, touchY));
                                }

                            }
                        } 
                        // Also reached by a quick tap that hit no panel or tile, where shiftOffset
                        // is small and the selection stays put.
                        if(!processed)
                        {
                            // A release that was not a tap snaps the catalog to the neighbouring
                            // style once the drag passes 20% of boardWidth. It never snaps past the
                            // first or last style. shiftOffset moves by one boardWidth so it stays
                            // relative to the new selection. With boardWidth 1000, a drag of -300
                            // raises the selection by one and leaves an offset of 700; a drag of
                            // -150 keeps the selection.
                            if (shiftOffset < -boardWidth * 0.2f && board.getMenuPage() < board.getMenuPageCount()-1) {
                                shiftOffset += boardWidth;
                                board.setMenuPage(board.getMenuPage()+1);
                            } else if (shiftOffset > boardWidth * 0.2f && board.getMenuPage() > 0) {
                                shiftOffset -= boardWidth;
                                board.setMenuPage(board.getMenuPage()-1);
                            } 
                            Log.i("StopAnimation","call setXShift0");
                            // Sent even when the selection did not change, so the view settles at
                            // the remaining offset.
                            board.setMenuSwipeShift(shiftOffset);                            
                        }
                    }
                } else if (!PageNavigator.getInstance().isOnPage(0))
                {
                    // Non-board pages other than 0 and 1. The board pages fall to the else branch
                    // further down.
                    if((!PageNavigator.getInstance().isOnPage(2))&&!(PageNavigator.getInstance().isOnPage(7)&&NumberPuzzle.getInstance().hasNextHint()))
                    {
                        if(PageNavigator.getInstance().isOnPage(3))
                        {
                            Log.i("GVM","End touch pause");
                            // Each pause-page button needs both the release on its panel and its
                            // flag from the touch-down, so a press that slides onto a button does
                            // not fire it.
                            if (board.isOnPanel(touchX, touchY, 0) && touchHome)
                            {
                                Log.i("GVM", "Home touch");
                                ButtonAnimation.getInstance().start(26);
                                PageNavigator.getInstance().setPageAfterAnim(0);
                            }
                            else if (board.isOnPanel(touchX, touchY, 2) && touchSettingsPause)
                            {
                                Log.i("GVM", "Settings touch");
                                ButtonAnimation.getInstance().start(27);
                                PageNavigator.getInstance().setPageAfterAnim(8);
                            }
                            else if (board.isOnPanel(touchX, touchY, 3) && touchBack)
                            {
                                ButtonAnimation.getInstance().start(28);
                                PageNavigator.getInstance().setPageAfterAnim(2);
                            }
                            else if (board.isOnPanel(touchX, touchY, 24) && touchExit)
                            {
                                ButtonAnimation.getInstance().start(29);
                                // First release on panel 24 resets the count to 0 and shows toast
                                // 25. A second within 5000 ms makes it 1 and opens the home
                                // screen. A release after 6 s counts as a first release again.
                                if (SystemClock.elapsedRealtime() - exitTapTime < 5000)
                                    homeTapCount++;
                                else
                                {
                                    homeTapCount = 0;
                                    ToastOverlay.getInstance().showAtZero(25);
                                }
                                // Stamped after the count check, so the window always runs from
                                // the previous release.
                                exitTapTime = SystemClock.elapsedRealtime();
                                if (homeTapCount == 1) 
                                {
                                    // An ACTION_MAIN intent with CATEGORY_HOME brings up the
                                    // device home screen. The activity from GameManager supplies
                                    // the context for startActivity.
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    GameManager.getInstance().getActivity().startActivity(startMain);
                                }
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(8))
                        {
                            Log.i("GVM","End touch settings");
                            // Each settings button flips a FeatureFlags bit and calls markIdle.
                            // Some then read the new value back to choose a toast, an analytics
                            // event or a NumberPuzzle field change.
                            if(board.isOnPanel(touchX,touchY,13)&&touchVibrate)
                            {
                                FeatureFlags.getInstance().toggle(0); 
                                PageNavigator.getInstance().markIdle();
                                Log.i("Settings", "toggle vibrate"); 
                            }
                            else if(board.isOnPanel(touchX,touchY,14)&&touchToggleDead)
                            {
                                FeatureFlags.getInstance().toggle(3);
                                PageNavigator.getInstance().markIdle(); 
                                // Reads the flag after toggle, so the branch reflects the new
                                // state. Set shows toast 4 and logs 13, clear sets hintAllowed to
                                // false and logs 14.
                                if(FeatureFlags.getInstance().isFlagSet(3))
                                {
                                    ToastOverlay.getInstance().showAtZero(4);
                                    AnalyticsTracker.getInstance().logEvent(13);
                                }
                                else
                                {
                                    NumberPuzzle.getInstance().hintAllowed = false;
                                    AnalyticsTracker.getInstance().logEvent(14);
                                }
                                SafeLog.log("Settings","toggle dead");
                            }
                            else if(board.isOnPanel(touchX,touchY,12)&&touchAdFree)
                            {
                                // Outside basic mode this button only shows toast 6. In basic mode
                                // it switches straight to page 19 with no button animation.
                                if(! FeatureFlags.getInstance().isBasicMode())
                                    ToastOverlay.getInstance().showAtZero(6);
                                else 
                                    PageNavigator.getInstance().changePage(19,false);

                                PageNavigator.getInstance().markIdle();
                                SafeLog.log("Settings","toggle adFree");    
                            }
                            else if(board.isOnPanel(touchX,touchY,26)&&touchChallenge)
                            {
                                FeatureFlags.getInstance().toggle(14);
                                PageNavigator.getInstance().markIdle();
                                // Clearing flag 14 also sets NumberPuzzle.tutorialEnabled to
                                // false. Setting it leaves that field as it is.
                                if(!FeatureFlags.getInstance().isFlagSet(14))
                                    NumberPuzzle.getInstance().tutorialEnabled = false;
                                SafeLog.log("Settings","toggle challenge");    
                            }
                            else if(board.isOnPanel(touchX,touchY,30)&&touchHarder)
                            {
                                FeatureFlags.getInstance().toggle(15);
                                PageNavigator.getInstance().markIdle();
                                // Flag 15 chooses the toast and event after the toggle: cleared
                                // gives toast 36 and event 33, set gives toast 35 and event 32.
                                if(!FeatureFlags.getInstance().isFlagSet(15))
                                {
                                    ToastOverlay.getInstance().showAtZero(36);
                                    AnalyticsTracker.getInstance().logEvent(33);
                                }
                                else
                                {
                                    ToastOverlay.getInstance().showAtZero(35);
                                    AnalyticsTracker.getInstance().logEvent(32);
                                }
                                SafeLog.log("Settings","toggle Harder"); 
                            }
                            else if(board.isOnPanel(touchX,touchY,15)&&touchCloud) 
                            {
                                toggleCloud();
                                SafeLog.log("Settings","toggle cloud");    
                            }
                            else if(board.isOnPanel(touchX,touchY,3)&&touchBack)
                            {
                                ButtonAnimation.getInstance().start(22); 
                                // setReturnAfterAnim is used here, so page 8 hands navigation back
                                // to PageNavigator instead of naming a page.
                                PageNavigator.getInstance().setReturnAfterAnim();
                            }
                        }
                        else if(PageNavigator.getInstance().isOnEitherPage(19,21)) 
                        {
                            // Each purchase starts its button animation first. If the FeatureFlags
                            // mode test for that product fails, the method returns there, skipping
                            // setReturnAfterAnim, so the page stays.
                            if(board.isOnPanel(touchX,touchY,20)&&touchBuyAdFree)
                            {
                                Log.i("InApp","Request Ad Free Purchase");
                                ButtonAnimation.getInstance().start(17); 
                                if(FeatureFlags.getInstance().isBasicMode())
                                    InAppPurchaseManager.getInstance().buy("ad_free"); 
                                else
                                    return;
                                PageNavigator.getInstance().setReturnAfterAnim(); 
                            }
                            else if(board.isOnPanel(touchX,touchY,21)&&touchBuyPackA)
                            {
                                Log.i("InApp","Request pack A Purchase");
                                ButtonAnimation.getInstance().start(18); 
                                // When isBlocked holds, flag 6 picks the product: set buys
                                // "pack_b", clear buys "pack_a".
                                if(FeatureFlags.getInstance().isBlocked())
                                {
                                    if(FeatureFlags.getInstance().isFlagSet(6))
                                        InAppPurchaseManager.getInstance().buy("pack_b"); 
                                    else 
                                        InAppPurchaseManager.getInstance().buy("pack_a");
                                }
                                else return;
                                PageNavigator.getInstance().setReturnAfterAnim(); 
                            }
                            else if(board.isOnPanel(touchX,touchY,22)&&touchBuyPackAB)
                            {
                                Log.i("InApp","Request packs AB Purchase");
                                ButtonAnimation.getInstance().start(19); 
                                if(FeatureFlags.getInstance().isProMode())
                                    InAppPurchaseManager.getInstance().buy("pack_ab"); 
                                else return;
                                PageNavigator.getInstance().setReturnAfterAnim(); 
                            }
                            else if(board.isOnPanel(touchX,touchY,3)&&touchBack)
                            {
                                ButtonAnimation.getInstance().start(20); 
                                // Back leaves page 19 through setReturnAfterAnim and page 21
                                // through setAdClosedAfterAnim.
                                if(PageNavigator.getInstance().isOnPage(19)) 
                                    PageNavigator.getInstance().setReturnAfterAnim();
                                else
                                    PageNavigator.getInstance().setAdClosedAfterAnim();
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(4))
                        {
                            Log.i("GVM","End touch game over "+touchX+"/"+touchY);
                            // Home, share, replay and next all call GameManager.saveIfNeeded
                            // before their navigation, while rate-now goes straight to
                            // setRateAfterAnim.
                            if (board.isOnPanel(touchX, touchY, 0) && touchHome)
                            {
                                Log.i("GVM", "Home touch End"); 
                                ButtonAnimation.getInstance().start(30);
                                GameManager.getInstance().saveIfNeeded();
                                PageNavigator.getInstance().setPageAfterSlide(0);
                            }
                            else if (board.isOnPanel(touchX, touchY, 9) && touchShare)
                            {
                                Log.i("GVM", "Share touch End"); 
                                ButtonAnimation.getInstance().start(31);
                                GameManager.getInstance().saveIfNeeded();
                                AnalyticsTracker.getInstance().logEvent(10);
                                PageNavigator.getInstance().shareApp();
                            }
                            else if (board.isOnPanel(touchX, touchY,23) && touchReplay)
                            {
                                Log.i("GVM", "Share touch End"); 
                                ButtonAnimation.getInstance().start(32);
                                GameManager.getInstance().saveIfNeeded();
                                AnalyticsTracker.getInstance().logEvent(39);
                                PageNavigator.getInstance().setRestartAfterAnim(); 
                            }
                            else if (board.isOnPanel(touchX, touchY, 8) && touchNext)
                            {
                                Log.i("GVM", "Next touch End"); 
                                ButtonAnimation.getInstance().start(33);
                                GameManager.getInstance().saveIfNeeded();
                                PageNavigator.getInstance().setNextAfterAnim(); 
                            }
                            else if(board.isOnPanel(touchX,touchY,25)&&touchRateNow)
                            {
                                Log.i("GVM","Rate now");
                                ButtonAnimation.getInstance().start(44);
                                PageNavigator.getInstance().setRateAfterAnim();
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(7))
                        {
                            Log.i("TutoTouch","End touch tuto");
                            // The back button on page 7 works only when GameManager.hasNoHintsUsed
                            // is false and the press began on panel 3.
                            if(!GameManager.getInstance().hasNoHintsUsed())
                            {
                                if(touchBack)
                                {
                                    if(board.isOnPanel(touchX,touchY,3))
                                    {
                                        ButtonAnimation.getInstance().start(16); 
                                        PageNavigator.getInstance().setPageAfterAnim(0);
                                    }
                                }
                            }
                            // Skip fires only when the press began in the skip area, the release
                            // is still there and PageNavigator.enabled is true.
                            if(touchSkip)
                            {
                                if(board.isOnSkipArea(touchX,touchY))
                                {
                                    if(PageNavigator.getInstance().enabled)
                                    {
                                        Log.i("TutoTouch","SKIP");  
                                        ButtonAnimation.getInstance().start(15); 
                                        PageNavigator.getInstance().setActionSwitchAfterAnim();
                                    }
                                }
                            }
                        }
                        else if(PageNavigator.getInstance().isOnEitherPage(9,10)||PageNavigator.getInstance().isOnEitherPage(11,18)||PageNavigator.getInstance().isOnEitherPage(20,22))
                        {
                            // One confirm panel (17), one decline panel (16) and a privacy panel
                            // (33) serve pages 9, 10, 11, 18, 20 and 22. The page decides what
                            // confirm does.
                            if(board.isOnPanel(touchX,touchY,17)&&touchConfirm)
                            {
                                if(PageNavigator.getInstance().isOnPage(9))
                                {
                                    NumberPuzzle.getInstance().clearUserEntries();
                                    AnalyticsTracker.getInstance().logEvent(23);
                                    PageNavigator.getInstance().setPageAfterAnim(2); 
                                }
                                else if(PageNavigator.getInstance().isOnPage(18))
                                {
                                    // Page 18 makes the same setPageWithExtra(2,0) call as the
                                    // page-2 hint button, and page 10 makes the (2,1) call of the
                                    // solution button.
                                    PageNavigator.getInstance().setPageWithExtra(2,0);
                                } 
                                else if(PageNavigator.getInstance().isOnPage(10))
                                {
                                    PageNavigator.getInstance().setPageWithExtra(2,1);
                                }
                                else if(PageNavigator.getInstance().isOnEitherPage(11,20))
                                {
                                    ButtonAnimation.getInstance().start(43);
                                    PageNavigator.getInstance().setRateAfterAnim(); 
                                } 
                                else if(PageNavigator.getInstance().isOnPage(22))
                                {
                                    // Page 22 records consent through FeatureFlags before
                                    // returning to page 0.
                                    FeatureFlags.getInstance().acceptConsent();
                                    ButtonAnimation.getInstance().start(43);
                                    PageNavigator.getInstance().setPageAfterAnim(0);
                                }
                            }
                            else if(board.isOnPanel(touchX,touchY,16)&&touchDecline)
                            {
                                ButtonAnimation.getInstance().start(42);

                                // Decline leaves page 11 by setReturnAfterAnim, page 20 by
                                // setAdClosedAfterAnim and page 22 for page 19. Pages 9, 10 and 18
                                // go to page 2.
                                if(PageNavigator.getInstance().isOnPage(11))
                                    PageNavigator.getInstance().setReturnAfterAnim();
                                else if(PageNavigator.getInstance().isOnPage(20))
                                    PageNavigator.getInstance().setAdClosedAfterAnim();
                                else if(!PageNavigator.getInstance().isOnPage(22))
                                    PageNavigator.getInstance().setPageAfterAnim(2); 
                                else
                                    PageNavigator.getInstance().setPageAfterAnim(19); 
                            }
                            else if(board.isOnPanel(touchX,touchY,33)&&touchPrivacy)
                            {
                                ButtonAnimation.getInstance().start(45);
                                PageNavigator.getInstance().setPrivacyAfterAnim();
                            }
                        } 
                        else if(PageNavigator.getInstance().isOnEitherPage(16,15)||PageNavigator.getInstance().isOnEitherPage(13,14)||PageNavigator.getInstance().isOnPage(17))
                        {
                            // Pages 13 to 17 have only a confirm button, which returns to the page
                            // shown before.
                            if(board.isOnPanel(touchX,touchY,17)&&touchConfirm)
                            {
                                PageNavigator.getInstance().returnToPreviousPage(); 
                            }
                        }
                    }
                    else
                    {
                        // Runs for page 2 and for page 7 while a next hint exists. Each such
                        // release is reported to ScreenWakeManager.
                        ScreenWakeManager.getInstance().recordTouch();
                        Log.i("GVM","End touch game");
                        if (!PageNavigator.getInstance().isOnPage(2)) 
                        {
                            // Page 7 with a pending hint offers only back on panel 3, and only
                            // when GameManager.hasNoHintsUsed is false.
                            if ((!GameManager.getInstance().hasNoHintsUsed())&&touchBack)
                            {
                                if(board.isOnPanel(touchX,touchY,3))
                                {
                                    ButtonAnimation.getInstance().start(16);
                                    PageNavigator.getInstance().setPageAfterAnim(0);
                                }
                            }
                        }
                        else
                        {
                            // Pairs with the startAnimation done on a board touch-down on a tile.
                            // It runs on every page-2 release, whether or not a button was hit.
                            PageNavigator.getInstance().stopAnimation();
                            Log.i("StopAnimation", "EndTouch Game");
                            if (board.isOnPanel(touchX, touchY, 5) && touchPause)
                            {
                                ButtonAnimation.getInstance().start(23);
                                Log.i("GVM", "Pause touch");
                                PageNavigator.getInstance().setPageAfterAnim(3);
                            }
                            else if (board.isOnPanel(touchX, touchY, 7) && touchReset)
                            {
                                Log.i("GVM", "Touch Reset");
                                ButtonAnimation.getInstance().start(25);
                                // The first reset press shows toast 31 and tip 16 and sets
                                // resetCount to 0. A second within 4000 ms makes it 1 and clears
                                // the user's entries.
                                if(SystemClock.elapsedRealtime() - resetTapTime < 4000)
                                    resetCount++;
                                else
                                {
                                    resetCount =0;
                                    ToastOverlay.getInstance().showAtZero(31); 
                                    ToastOverlay.getInstance().showTip(16); 
                                }
                                resetTapTime = SystemClock.elapsedRealtime();
                                if (resetCount == 1) {
                                    // Zeroing the stamp puts a third quick press outside the
                                    // window, so it starts a new confirm cycle instead of raising
                                    // the count to 2.
                                    resetTapTime = 0;
                                    NumberPuzzle.getInstance().clearUserEntries();
                                    ToastOverlay.getInstance().reset(); 
                                    PageNavigator.getInstance().clearAnimation();
                                    AnalyticsTracker.getInstance().logEvent(23);

                                } 
                            } 
                            else if (board.isOnPanel(touchX, touchY, 4) && touchSolution
                                    && NumberPuzzle.getInstance().getHintsGiven()>=4&&GameTimer.getInstance().isTimeOk())
                            {        
                                // The solution panel needs its down flag, at least 4 hints given
                                // and GameTimer.isTimeOk. The hint panel below needs fewer than 4,
                                // so the two never both apply.
                                Log.i("GVM", "Get Solution");
                                ButtonAnimation.getInstance().start(24);

                                // Fewer than 12 solved puzzles ends the method after the button
                                // animation, with no navigation and no count change.
                                if(GameManager.getInstance().getTotalSolved()<12)
                                    return; 

                                if(FeatureFlags.getInstance().isBasicMode())
                                {

                                    // In basic mode it needs two presses within 4000 ms: the first
                                    // shows toast 32, the second opens page 2 with extra 1 and
                                    // zeroes the stamp.
                                    if (SystemClock.elapsedRealtime() - solutionTapTime < 4000)
                                        solutionCount++;
                                    else
                                    {
                                        solutionCount =0; 
                                        ToastOverlay.getInstance().showAtZero(32); 
                                    }
                                    solutionTapTime = SystemClock.elapsedRealtime();
                                    if (solutionCount == 1) {
                                        solutionTapTime = 0;
                                        PageNavigator.getInstance().setPageWithExtra(2,1);  
                                    } 
                                }
                                else 
                                {
                                    // Outside basic mode one press is enough, and the count is
                                    // cleared so a later mode change starts fresh.
                                    solutionCount =0; 
                                    PageNavigator.getInstance().setPageWithExtra(2,1); 
                                }
                            } 
                            else if (board.isOnPanel(touchX, touchY, 6) && hintPressed
                                    && NumberPuzzle.getInstance().getHintsGiven()<4&&GameTimer.getInstance().isTimeOk())
                            {
                                Log.i("GVM", "Get Hint");
                                ButtonAnimation.getInstance().start(24);
                                if(FeatureFlags.getInstance().isBasicMode())
                                {
                                    // Same two-press rule as the solution, with toast 33. The
                                    // second press within 4000 ms opens page 2 with extra 0.
                                    if(SystemClock.elapsedRealtime() - hintTapTime < 4000)
                                        hintCount++;
                                    else
                                    {
                                        hintCount=0; 
                                        ToastOverlay.getInstance().showAtZero(33);
                                    }
                                    hintTapTime = SystemClock.elapsedRealtime();
                                    if (hintCount == 1) {
                                        hintTapTime = 0;
                                        PageNavigator.getInstance().setPageWithExtra(2,0); 
                                    }
                                }
                                else PageNavigator.getInstance().setPageWithExtra(2,0); 
                            }
                            else if(board.isOnPanel(touchX,touchY,11)&&touchPrevLevel)
                            {
                                // The prev and next panels move NumberPuzzle's cursor one step
                                // each way, with no button animation.
                                NumberPuzzle.getInstance().stepCursor(-1);
                                PageNavigator.getInstance().markIdle();
                            }
                            else if(board.isOnPanel(touchX,touchY,10)&&touchNextLevel)
                            {
                                NumberPuzzle.getInstance().stepCursor(1);
                                PageNavigator.getInstance().markIdle();
                            }
                            else if(board.isOnPanel(touchX,touchY,9)&&touchShare)
                            {/*Do Nothing*/} 
                            else if(board.isOnPanel(touchX,touchY,31)&&touchHelp)
                            {
                                // The in-game help panel logs event 36, where the page-0 help
                                // panel logs 37.
                                ButtonAnimation.getInstance().start(6); 
                                AnalyticsTracker.getInstance().logEvent(36);
                                PageNavigator.getInstance().setHelpAfterAnim();
                            } 
                        }
                    }
                }
                else
                {
                    Log.i("GVM","End touch main");
                    // tileAt returns -1 when no tile is hit. Otherwise tile pos starts animation 2
                    // + pos, matching the highlight ids 2 to 5 that handleTouchMove uses for tiles
                    // 0 to 3.
                    int pos = board.tileAt(touchX, touchY);
                    if(pos!=(-1))
                    {
                        ButtonAnimation.getInstance().start(2+pos); 
                        PageNavigator.getInstance().setCatalogAfterAnim(pos);
                        Log.i("GVM","level "+pos);
                    }
                    else if(board.isOnPanel(touchX,touchY,2)) 
                    {
                        ButtonAnimation.getInstance().start(9);
                        Log.i("GVM","settings");
                        PageNavigator.getInstance().setPageAfterAnim(8);
                    }
                    else if(board.isOnPanel(touchX,touchY,15))
                    {
                        Log.i("GVM","cloud switch");
                        // The page-0 cloud panel toggles on position alone, with no flag from the
                        // touch-down.
                        toggleCloud();
                    }
                    else if(board.isOnPanel(touchX,touchY,32))
                    {
                        ButtonAnimation.getInstance().start(6); 
                        AnalyticsTracker.getInstance().logEvent(37);
                        PageNavigator.getInstance().setHelpAfterAnim();
                    }
                    else if(board.isOnPanel(touchX,touchY,1))
                    {
                        ButtonAnimation.getInstance().start(7);
                        Log.i("GVM","tuto");
                        PageNavigator.getInstance().setPageAfterAnim(7);
                    }
                    else if(board.isOnPanel(touchX,touchY,18))
                    {
                        ButtonAnimation.getInstance().start(34);
                        Log.i("GVM","tuto");
                        PageNavigator.getInstance().setPageAfterAnim(11);
                    }
                    else if(board.isOnPanel(touchX,touchY,19))
                    {
                        ButtonAnimation.getInstance().start(8);
                        Log.i("GVM","tuto");
                        PageNavigator.getInstance().setPageAfterAnim(19);
                    }
                    else if(board.isOnPanel(touchX,touchY,28)&&touchAchievements&&PlayServicesManager.getInstance().isSignedIn())
                    {
                        // Achievements and leaderboard need the flag from the touch-down and a
                        // current sign-in. Otherwise the release falls through with no action.
                        Log.i("GVM ","ACHIEVEMENT");
                        ButtonAnimation.getInstance().start(0);
                        AnalyticsTracker.getInstance().logEvent(38);
                        PlayServicesManager.getInstance().showAchievements();
                    }
                    else if(board.isOnPanel(touchX,touchY,29)&&touchLeaderboard&&PlayServicesManager.getInstance().isSignedIn())
                    {
                        Log.i("GVM ","LEADERBOARD");
                        ButtonAnimation.getInstance().start(1);
                        PlayServicesManager.getInstance().showLeaderboard();
                    }
                }
            }
    }

    /**
     * Called for each move with the finger's current position. Like the other handlers, it does
     * nothing while an animation is ready or ToastOverlay rejects the y value.
     */
    public void handleTouchMove(float x,float y)
    {
        if(!PageNavigator.getInstance().animationReady) 
            if(ToastOverlay.getInstance().onTouch(y))
            {
                if(PageNavigator.getInstance().isOnPage(1))
                {
                    synchronized(this){
                        // Holds the page-1 button highlights while the finger is over them. Each
                        // ButtonAnimation.update pairs a hit test with an animation id.
                        ButtonAnimation.getInstance().update(board.isOnPanel(x, y, 3), 10);
                        ButtonAnimation.getInstance().update(board.isOnPanel(x, y, 1), 7);
                        ButtonAnimation.getInstance().update(board.isOnPanel(x, y, 2), 12);
                        ButtonAnimation.getInstance().update(board.isOnPanel(x, y, 27), 11);
                        // Measured from the touch-down point, since page-1 moves never update
                        // touchX, so the value is the whole drag so far.
                        shiftOffset = x - touchX;
                        // Movement beyond 5% of boardWidth horizontally, or 7.5% vertically, turns
                        // the gesture from a tap into a drag. With boardWidth 1000 these limits are
                        // 50 px and 75 px.
                        if(Math.abs(shiftOffset)>boardWidth*0.05f ||Math.abs(y-touchY)>boardWidth*1.5f*0.05f )
                        {
                            Log.i("Catalog Tap", "Cancel");
                            catalogTapping = false; 
                        }

                        // The drag is shown only once it passes 5% of boardWidth. Past the first
                        // or last menu page it is divided by 15, so a drag of +150 on page 0 with
                        // boardWidth 1000 shows and stores 10. That small stored value then cannot
                        // pass the 20% snap limit at release.
                        if (Math.abs(shiftOffset) > boardWidth * 0.05f) {
                            if ((board.getMenuPage() == 0 && shiftOffset > 0) || (board.getMenuPage() == board.getMenuPageCount()-1 && shiftOffset < 0))
                                shiftOffset /= 15.0f;
                            board.setMenuOffsetX(shiftOffset);
                        }
                    }
                } else if(PageNavigator.getInstance().isOnPage(2)||(PageNavigator.getInstance().isOnPage(7)&&NumberPuzzle.getInstance().hasNextHint()))
                {
                    // A stroke is live only when the touch-down hit a tile. Otherwise the move
                    // just updates the point the buttons are tested at.
                    if(boardTouchActive)
                    {
                        int cell=board.tileIndexAt(x,y);
                        if(cell>=0&&cell!=currentCell)
                        {
                            // The first move event in a new cell only records the entry. The cell
                            // is processed on a later event in the same cell.
                            if(cell!=lastCell)
                                enterCell(cell,x,y);
                            else{ 
                                // Needs the cell not yet visited in this stroke and the finger at
                                // least 10% of a tile from where it entered. With tile size 80
                                // that limit is 8 px, compared as a squared distance of 64, so
                                // grazing a cell's corner does not tap it.
                                if (!visitedCells.contains(cell)&&
                                        entryPoint.distanceSquared(x, y) > Math.pow((board.getTileSize() * .1), 2)) 
                                    processCell(cell);                       
                            }
                        } 
                    }
                    else
                    {
                        // Without a stroke the finger position is tracked, so the release is
                        // tested where the finger ended.
                        touchX=x; 
                        touchY=y;
                    }
                    // During a stroke touchX/touchY still hold the touch-down point, so these
                    // highlights reflect where the press began.
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 5), 23);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 7), 25);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 6), 24);
                    // Panels 4 and 6 share animation id 24, as they do in handleTouchDown.
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 4), 24);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 31), 6);
                } else{
                    if((!PageNavigator.getInstance().isOnPage(2))&&!(PageNavigator.getInstance().isOnPage(7)&&NumberPuzzle.getInstance().hasNextHint()))
                        if (PageNavigator.getInstance().isOnEitherPage(0,7)||PageNavigator.getInstance().isOnEitherPage(3,8)||
                                    PageNavigator.getInstance().isOnEitherPage(4,19)||PageNavigator.getInstance().isOnEitherPage(9,10)||
                                PageNavigator.getInstance().isOnEitherPage(13,14)||PageNavigator.getInstance().isOnEitherPage(16,15)
                                ||PageNavigator.getInstance().isOnEitherPage(21,11)||PageNavigator.getInstance().isOnEitherPage(20,22))
                                {
                                // On the pages listed above the release point follows the finger,
                                // and each page updates the highlights of its own buttons.
                                touchX=x; 
                                touchY=y;
                                if(PageNavigator.getInstance().isOnPage(8))
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 3), 22);
                                else if (PageNavigator.getInstance().isOnPage(3)) {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 0), 26);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 2), 27);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 3), 28);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 24), 29);
                                }
                                else if(PageNavigator.getInstance().isOnEitherPage(11,20))
                                {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 17), 43);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 16), 42);
                                }
                                else if(PageNavigator.getInstance().isOnPage(22))
                                {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 17), 43);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 16), 42);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 33), 45);
                                } 
                                else if(PageNavigator.getInstance().isOnEitherPage(19,21))
                                {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 20), 17);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 21), 18);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 22), 19);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 3), 20);
                                }
                                else if(PageNavigator.getInstance().isOnPage(7))
                                {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 3), 16);
                                    // Skip-area highlight uses isOnSkipArea rather than a panel
                                    // index, matching the touch-down and release tests for skip.
                                    ButtonAnimation.getInstance().update(board.isOnSkipArea(touchX, touchY), 15);
                                }
                                else if(PageNavigator.getInstance().isOnPage(4))
                                {
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 0), 30);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 9), 31);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 8), 33);
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 23), 32); 
                                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 25), 44); 
                                }
                        } 
                }
                // Runs after the branch above has moved touchX/touchY, so page-0 highlights follow
                // the finger.
                if(PageNavigator.getInstance().isOnPage(0))
                {
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 32), 6);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 1), 7);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 19), 8);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 18), 34);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 2), 9);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 28), 0);
                    ButtonAnimation.getInstance().update(board.isOnPanel(touchX, touchY, 29), 1);
                    // Only tiles 0 to 3 get a highlight, with ids 2 to 5. A tileAt result of -1
                    // clears all four.
                    int puzzle=board.tileAt(touchX,touchY);
                    ButtonAnimation.getInstance().update((puzzle==0), 2);
                    ButtonAnimation.getInstance().update((puzzle==1), 3);
                    ButtonAnimation.getInstance().update((puzzle==2), 4);
                    ButtonAnimation.getInstance().update((puzzle==3), 5);
                }
            }        
    }

    /**
     * Starts a gesture at x, y. It resets the release point, reads boardWidth, then sets the press
     * flags and animations for the current page. Board pages start a stroke when a tile is hit.
     */
    public void handleTouchDown(float x,float y)
    {
        // Logs the ToastOverlay verdict by calling onTouch, and the guard below calls it again.
        Log.i("TT",ToastOverlay.getInstance().onTouch(y)?"allowed":"not");
        // Zeroed before the guard, so a touch-down the guard rejects leaves 0,0 as the point later
        // move and up calls test.
        touchX = 0;
        touchY = 0;
        // boardWidth is re-read on every touch-down and is the unit for the
        // catalog swipe thresholds.
        boardWidth = board.getWidth();
        // Nothing else runs while an animation is ready or ToastOverlay rejects the y coordinate.
        // Flags from earlier gestures then stay as they were.
        if(!PageNavigator.getInstance().animationReady)
            if(ToastOverlay.getInstance().onTouch(y))
            {
                touchX=x;
                touchY=y;
                if(!PageNavigator.getInstance().isOnPage(1))
                {
                    // Covers the non-board pages. The board pages are handled by the separate
                    // block near the end, which runs after this one.
                    if(!PageNavigator.getInstance().isOnPage(2)&&!(PageNavigator.getInstance().isOnPage(7)&&NumberPuzzle.getInstance().hasNextHint()))
                    {
                        // Page 7 without a pending hint. The skip area and panel 3 are tested
                        // separately, so a point in both sets both flags.
                        if(PageNavigator.getInstance().isOnPage(7))
                        {
                            if(board.isOnSkipArea(x,y))
                            {
                                ButtonAnimation.getInstance().startTouch(15);
                                touchSkip=true; 
                            }
                            if(board.isOnPanel(x,y,3)) 
                            {
                                ButtonAnimation.getInstance().startTouch(16); 
                                touchBack=true; 
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(0))
                        {
                            // Tile presses start animation 2 + tile index. Only the achievements
                            // and leaderboard panels also set flags, and the release checks those
                            // two flags.
                            int puzzle=board.tileAt(touchX,touchY);
                            if(puzzle!=(-1))
                            {
                                ButtonAnimation.getInstance().startTouch(2+puzzle);
                            }
                            else if(board.isOnPanel(touchX,touchY,2))
                            {
                                ButtonAnimation.getInstance().startTouch(9);
                            }
                            else if(board.isOnPanel(touchX,touchY,32))
                            {
                                ButtonAnimation.getInstance().startTouch(6); 
                            }
                            else if(board.isOnPanel(touchX,touchY,1))
                            {
                                ButtonAnimation.getInstance().startTouch(7);
                            }
                            else if(board.isOnPanel(touchX,touchY,18))
                            {
                                ButtonAnimation.getInstance().startTouch(34);
                            }
                            else if(board.isOnPanel(touchX,touchY,19))
                            {
                                ButtonAnimation.getInstance().startTouch(8);
                            }
                            else if(board.isOnPanel(x,y,28))
                            {
                                ButtonAnimation.getInstance().startTouch(0);
                                touchAchievements=true; 
                            }
                            else if(board.isOnPanel(x,y,29))
                            {
                                ButtonAnimation.getInstance().startTouch(1); 
                                touchLeaderboard=true; 
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(3))
                        {
                            if(board.isOnPanel(x,y,0))
                            {
                                ButtonAnimation.getInstance().startTouch(26);
                                touchHome=true; 
                            }
                            else if(board.isOnPanel(x,y,2))
                            {
                                ButtonAnimation.getInstance().startTouch(27); 
                                touchSettingsPause=true; 
                            }
                            else if(board.isOnPanel(x,y,3))
                            {
                                ButtonAnimation.getInstance().startTouch(28); 
                                touchBack=true;
                            }
                            else if(board.isOnPanel(x,y,24))
                            {
                                ButtonAnimation.getInstance().startTouch(29); 
                                touchExit=true; 
                            }
                        }
                        else if(PageNavigator.getInstance().isOnEitherPage(19,21))
                        {
                            if(board.isOnPanel(x,y,20))
                            {
                                ButtonAnimation.getInstance().startTouch(17);
                                touchBuyAdFree=true; 
                            }
                            else if(board.isOnPanel(x,y,21))
                            {
                                ButtonAnimation.getInstance().startTouch(18);
                                touchBuyPackA=true; 
                            }
                            else if(board.isOnPanel(x,y,22))
                            {
                                ButtonAnimation.getInstance().startTouch(19);
                                touchBuyPackAB=true; 
                            }
                            else if(board.isOnPanel(x,y,3))
                            {
                                ButtonAnimation.getInstance().startTouch(20); 
                                touchBack=true; 
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(4))
                        {
                            if(board.isOnPanel(x,y,0))
                            {
                                ButtonAnimation.getInstance().startTouch(30);
                                Log.i("GVM","Start touch Home");
                                touchHome=true; 
                            }
                            else if(board.isOnPanel(x,y,9))
                            {
                                ButtonAnimation.getInstance().startTouch(31);
                                Log.i("GVM","Start Touch Share");
                                touchShare=true;  
                            }
                            else if(board.isOnPanel(x,y,23))
                            {
                                ButtonAnimation.getInstance().startTouch(32);
                                Log.i("GVM","Start Touch Share");
                                touchReplay=true;   
                            }
                            else if(board.isOnPanel(x,y,8))
                            {
                                ButtonAnimation.getInstance().startTouch(33);
                                Log.i("GVM","Start Touch Next");
                                touchNext=true;   
                            }
                            else if(board.isOnPanel(x,y,25))
                            {
                                Log.i("GVM","Start Touch Rate Now"); 
                                touchRateNow=true; 
                                ButtonAnimation.getInstance().startTouch(44);
                            }
                        }
                        else if(PageNavigator.getInstance().isOnPage(8))
                        {
                            // Settings buttons other than back get no press animation. They only
                            // set the flag that the release checks.
                            if(board.isOnPanel(x,y,13))
                                touchVibrate=true; 
                            else if(board.isOnPanel(x,y,14))
                                touchToggleDead=true;
                            else if(board.isOnPanel(x,y,12))
                                touchAdFree=true; 
                            else if(board.isOnPanel(x,y,26))
                                touchChallenge=true; 
                            else if(board.isOnPanel(x,y,30))
                                touchHarder=true; 
                            else if(board.isOnPanel(x,y,15))
                                touchCloud=true; 
                            else if(board.isOnPanel(x,y,3))
                            {
                                ButtonAnimation.getInstance().startTouch(22);
                                touchBack=true; 
                            }
                        }
                        else if(PageNavigator.getInstance().isOnEitherPage(9,10)||
                                PageNavigator.getInstance().isOnPage(18)||
                                PageNavigator.getInstance().isOnEitherPage(11,20)||
                                PageNavigator.getInstance().isOnEitherPage(13,14)||
                                PageNavigator.getInstance().isOnEitherPage(16,15)||
                                PageNavigator.getInstance().isOnEitherPage(17,22))
                        {
                            // On confirm-style pages the old flags are cleared first, so a flag
                            // left from another page cannot satisfy a release test.
                            resetTouchFlags();
                            if(board.isOnPanel(x,y,17))
                            {
                                ButtonAnimation.getInstance().startTouch(43);
                                touchConfirm=true; 
                            } else 
                            if(board.isOnPanel(x,y,16))
                            {
                                ButtonAnimation.getInstance().startTouch(42);
                                touchDecline=true; 
                            } else if(board.isOnPanel(x,y,33))
                            {
                                ButtonAnimation.getInstance().startTouch(45);
                                touchPrivacy=true; 
                            } 
                        }
                    }
                } else
                {
                    // A page-1 touch-down always starts as a possible tap with no drag and a fresh
                    // timestamp. startAnimation keeps the page animating while the menu is
                    // dragged.
                    catalogTapping=true;
                    shiftOffset =0;
                    tapTime = SystemClock.elapsedRealtime();
                    PageNavigator.getInstance().startAnimation();
                    Log.i("Catalog Tap", "Init");
                    if (board.isOnPanel(touchX, touchY, 3))
                    {
                        ButtonAnimation.getInstance().startTouch(10); 
                    } 
                    else if (board.isOnPanel(touchX, touchY, 1))
                    {
                        ButtonAnimation.getInstance().startTouch(7); 
                    }
                    else if (board.isOnPanel(touchX, touchY, 2))
                    {
                        ButtonAnimation.getInstance().startTouch(12); 
                    }
                    else if (board.isOnPanel(touchX, touchY, 27))
                    {
                        ButtonAnimation.getInstance().startTouch(11);  
                        // The flag lets the release open the leaderboard only for a press that
                        // began on panel 27.
                        touchLeaderboard=true; 
                    }
                }

                // Board-page handling runs for page 2 and for page 7 while a next hint exists. It
                // first handles any tile under the finger, then the buttons.
                if(PageNavigator.getInstance().isOnPage(2)||(PageNavigator.getInstance().isOnPage(7)&&NumberPuzzle.getInstance().hasNextHint()))
                {
                    // Also clears boardTouchActive, so a press that misses the tiles leaves the
                    // following moves in button-tracking mode.
                    resetTouchFlags(); 
                    if(board.isOnTile(x,y))
                    {

                        // NumberPuzzle.beginStroke is called before any cell of the new stroke is
                        // processed.
                        NumberPuzzle.getInstance().beginStroke();
                        pendingCellStart =true;
                        // Indices above 0 start a stroke. Index 0 only reports code 0 to the
                        // pattern detector, and any other value does neither.
                        currentCell=board.tileIndexAt(x,y);
                        if(currentCell >0)
                        {
                            lastCell =currentCell;
                            // A new stroke starts with no visited cells, and the touched cell
                            // becomes lastCell so the first moves inside it are not counted as
                            // entering it.
                            visitedCells.clear();
                            // processCell recomputes the same writeMode from the same two checks
                            // on this first cell, because pendingCellStart is true.
                            if(NumberPuzzle.getInstance().isRevealed(currentCell) ||!NumberPuzzle.getInstance().isPreviousFilled(currentCell))
                                writeMode =true; 
                            else
                                writeMode =false;
                            // Taps the first cell at once. The classification below reads
                            // getCellValue at currentCell - 1, so a touch on cell 5 reads entry 4.
                            processCell(currentCell);   
                            // 1: first number, 2: last number, -1: any other cell
                            if(NumberPuzzle.getInstance().getCellValue((short)(currentCell-1))==1)
                                patternDetector.recordTouch(1); 
                            else if(NumberPuzzle.getInstance().getCellValue((short)(currentCell-1))==NumberPuzzle.getInstance().getSize())
                                patternDetector.recordTouch(2);
                            else
                                patternDetector.recordTouch(-1);
                            Log.i("[TouchManager] "," lokedCell "+NumberPuzzle.getInstance().isRevealed(currentCell));
                        }
                        else if(currentCell==0) 
                            patternDetector.recordTouch(0);

                        // Set for any press on a tile, including index 0, so later moves drive
                        // cell processing.
                        boardTouchActive=true; 
                        PageNavigator.getInstance().startAnimation();
                        Log.i("StopAnimation","Start Anim StartTouch Game InBoard");                      
                    } 
                    // Buttons are checked even after a tile hit, as a separate test from the tile
                    // handling.
                    if(PageNavigator.getInstance().isOnPage(2))
                    {
                        if(board.isOnPanel(x,y,5))
                        {
                            ButtonAnimation.getInstance().startTouch(23); 
                            touchPause=true; 
                        }
                        else if(board.isOnPanel(x,y,7))
                        {
                            ButtonAnimation.getInstance().startTouch(25); 
                            touchReset=true; 
                        }
                        else if(board.isOnPanel(x,y,4)&&NumberPuzzle.getInstance().getHintsGiven()>=4)
                        {
                            // The solution flag is set only once at least 4 hints are given,
                            // matching the release test.
                            ButtonAnimation.getInstance().startTouch(24); 
                            touchSolution=true;
                        }
                        else if(board.isOnPanel(x,y,6))
                        {
                            ButtonAnimation.getInstance().startTouch(24); 
                            Log.i("GVM","Start touch Hint !");
                            hintPressed=true; 
                        }
                        else if(board.isOnPanel(x,y,11))
                        {
                            // Prev and next panels set only their flags, with no press animation.
                            touchPrevLevel=true; 
                        }
                        else if(board.isOnPanel(x,y,10))
                        {
                            touchNextLevel=true; 
                        }
                        else if(board.isOnPanel(x,y,9))
                        {/*Nop*/} 
                        else if(board.isOnPanel(x,y,31))
                        {
                            ButtonAnimation.getInstance().startTouch(6); 
                            touchHelp=true; 
                        }

                    }
                    else if(PageNavigator.getInstance().isOnPage(7)) 
                    {
                        // Page 7 with a pending hint uses the same two independent tests as page 7
                        // without one, so both flags can be set by one press.
                        if(board.isOnSkipArea(x,y))
                        {
                            ButtonAnimation.getInstance().startTouch(15);
                            touchSkip=true; 
                        }
                        if(board.isOnPanel(x,y,3))
                        {
                            ButtonAnimation.getInstance().startTouch(16); 
                            touchBack=true; 
                        }
                    } 
                    else
                    {
                        if(board.isOnPanel(x,y,3))
                        {
                            touchBack=true; 
                            Log.i("GVM","Start touch back game");
                        }
                    }
                }
            }
    }
}
