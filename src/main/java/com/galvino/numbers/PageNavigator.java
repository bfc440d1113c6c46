/*
 * Process-wide singleton that tracks which numbered page the game shows and performs the side
 * effects of switching to it: analytics events, theme style, timer state and screen-wake mode. UI
 * work is posted to the MainActivity given to setActivity, which must be set before any navigation
 * or puzzle call. Many actions are deferred: each set...AfterAnim method stores one pending action
 * code, and onAnimEnd runs it once the button animation is back at zero progress. Puzzle starts
 * lock on the instance, call GameManager.startPuzzle with the current catalog, then go to page 5
 * or hand a mode to the activity through adPage.
 */
package com.galvino.numbers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

public class PageNavigator
{

  /**
   * Created eagerly, so getInstance never returns null and needs no locking.
   */
  private static PageNavigator      instance = new PageNavigator();
  private MainActivity              activity;
  private int                       puzzleNumber;
  /**
   * Catalog index that pending action 1 passes to openCatalog.
   */
  private                           int catalogIndex = 0;
  /**
   * Target page for pending actions 0 and 11.
   */
  private int                       pageAfterAnim    = 0;
  private int                       pendingPuzzle    = 0;
  /**
   * -1 means nothing pending; only one code is held, so a later set...AfterAnim call overwrites an
   * earlier one.
   */
  private int                       pendingAction    = -1;
  public boolean enabled         = true;

  /**
   * Written only when changePage is called with store true.
   */
  private int                       previousPage = 0;
  /**
   * Page that onAdClosed navigates to; refreshPuzzleStatus and setPageWithExtra store their mode
   * here.
   */
  private int                       adPage       = 0;
  /**
   * Chosen by openCatalog and copied into catalog only when page 1 is entered.
   */
  private int                       pendingCatalog = 0;
  private int                       extra        = 0;
  /**
   * Used for theme style and every startPuzzle call; getCatalog maps values outside 0 to 3 to 0.
   */
  private int                       catalog      = 0;

  public int                        animationStep = -1;
  /**
   * Set by markBusy; isBusy measures the 1300 ms timeout from it.
   */
  public long                       animStartTime = 0;
  
  public boolean animationReady = false;

  public boolean canShowImage     = true;
  public boolean imagePending     = false;   // image waiting to be shown by showPendingImageIfAny
  private boolean                    helpVisible  = false; 

  // true while checkSavedPuzzle runs
  public                             boolean      checking     = false;

  private int currentPage = 0;
  private boolean                    idle = true;
  private boolean                    animating = false;
  public boolean                     dialogShown   = false;
  private Bitmap                     image;
  private boolean                    adPending;

  private PageNavigator()
  {
 
    previousPage = 0;
    currentPage = 0;
  }

  public static PageNavigator getInstance()
  {
    return instance;
  }
  
  /**
   * Saves the current page as previousPage before switching.
   */
  public void navigateTo(int page)
  {
    changePage(page, true);
  }

	/**
	 * Synchronized so concurrent callers cannot interleave the previousPage and currentPage
	 * updates. When the page is already current or RangeCheck rejects it, only markIdle runs.
	 */
	public synchronized void changePage(int page, boolean store)
	{
		SafeLog.log("NavAnim", "set before test " + page);
		if (currentPage != page && RangeCheck.isInRange(page))
		{
			SafeLog.log("NavAnim", "set " + page);
			GameTimer.getInstance().initActionSwitches();
			stopAnimation();
			// Reset toast overlay on page change
			ToastOverlay.getInstance().reset();
			Log.i("StopAnimation", "Stop initialization set page");
			// returnToPreviousPage passes false, so previousPage still names the page just
			// returned to and a second return is a no-op because that page is now current.
			if (store)
			{
				previousPage = currentPage;
			}
			currentPage = page;

			// The runnable reads currentPage when it runs on the UI thread, so it acts on the
			// latest page; only pages 2 and 7 keep the screen on.
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (currentPage != 2 && currentPage != 7)
					{
						ScreenWakeManager.getInstance().allowScreenOff();
					}
					else
					{
						ScreenWakeManager.getInstance().keepScreenOn();
					}
				}
			});

			// Pages with no case here, such as 12 to 17, get only the shared updates above.
			switch (page)
			{
				case 0:
				{
					AnalyticsTracker.getInstance().logEvent(20);
					ThemeSettings.getInstance().setStyle(4);
					break;
				}
				case 1:
				{
					// The catalog picked in openCatalog becomes current only at this point.
					catalog = pendingCatalog;
					ThemeSettings.getInstance().setStyle(pendingCatalog);
					AnalyticsTracker.getInstance().logEvent(0);
					break;
				}
				case 2:
				{
					ThemeSettings.getInstance().setStyle(catalog);
					GameTimer.getInstance().toggleRunning();
					NumberPuzzle.getInstance().busy = true;
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							activity.showGameView();
							activity.updateGameView();
						}
					});
					break;
				}
				case 3:
				{
					AnalyticsTracker.getInstance().logEvent(19);
					ThemeSettings.getInstance().setStyle(catalog);
					GameTimer.getInstance().stop();
					refreshView();
					break;
				}
				case 4:
				{
					GameTimer.getInstance().pause();
					Log.i("NewRecord", "chrono status " + NumberPuzzle.getInstance().isNewRecord());

					refreshView();
					break;
				}
				case 5:
				{
					ThemeSettings.getInstance().setStyle(catalog);
					break;
				}
				case 6:
				{
					GameTimer.getInstance().stop();
					break;
				}
				case 7:
				{
					AnalyticsTracker.getInstance().logEvent(4);
					ThemeSettings.getInstance().setStyle(4);
					AnalyticsTracker.getInstance().logEvent(3);
					break;
				}
        
        case 8:
        {
          AnalyticsTracker.getInstance().logEvent(21);

          Log.i("set", "settings page");
          break;
        }

        case 9:
        {
          AnalyticsTracker.getInstance().logEvent(22);
          GameTimer.getInstance().stop();
          break;
        }
        case 10:
        {
          AnalyticsTracker.getInstance().logEvent(6);
          GameTimer.getInstance().stop();
          break;
        }
        case 11:
        {
          AnalyticsTracker.getInstance().logEvent(11);
          ThemeSettings.getInstance().setStyle(4);
          break;
        }
        case 18:
        {
          AnalyticsTracker.getInstance().logEvent(15);
          GameTimer.getInstance().stop();
          break;
        }
        case 19:
        {
          AnalyticsTracker.getInstance().logEvent(8);
          ThemeSettings.getInstance().setStyle(4);
          break;
        }
        case 20:
        {
          AnalyticsTracker.getInstance().logEvent(27);
          ThemeSettings.getInstance().setStyle(4);
          break;
        }
        case 21:
        {
          AnalyticsTracker.getInstance().logEvent(31);
          ThemeSettings.getInstance().setStyle(4);
          break;
        }
			}

		}
		// Runs even when the page did not change.
		markIdle();
	}

	/**
	 * Index 0 is always open; 1 to 3 need getTotalSolved to reach bonusPoints[2], [3] or [4].
	 * Since each || binds looser than &&, isAllUnlocked opens every index 0 to 3. Example: p = 2
	 * with 10 solved, bonusPoints[3] = 15 and nothing unlocked logs event 24 and shows toast 0.
	 * Indexes outside 0 to 3 are ignored.
	 */
	public void openCatalog(int p)
	{
		if (p >= 0 && p < 4)
		{
			if (p == 0 || (p == 1 && GameManager.getInstance().getTotalSolved() >= ScaleUtil.bonusPoints[2] || FeatureFlags.getInstance().isAllUnlocked()) || (p == 2 && GameManager.getInstance().getTotalSolved() >= ScaleUtil.bonusPoints[3] || FeatureFlags.getInstance().isAllUnlocked()) || (p == 3 && GameManager.getInstance().getTotalSolved() >= ScaleUtil.bonusPoints[4] || FeatureFlags.getInstance().isAllUnlocked()))
			{
				pendingCatalog = p;
				navigateTo(1);
			}
			else
			{
				AnalyticsTracker.getInstance().logEvent(24);
				ToastOverlay.getInstance().showAtZero(0);
			}
		}
	}

  public void setCatalogAfterAnim(int index)
  {
    SafeLog.log("NavAnim", "set catalog after anim ends " + index);
    pendingAction = 1;
    catalogIndex = index;
  }

  public void setPuzzleNumber(int number)
  {
    this.puzzleNumber = number;
    
  }

  public void setHelpVisible(boolean visible)
  {
    helpVisible = visible;  }

  public void setActivity(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onAdClosed()
  {
    SafeLog.log("setPageAfterAd", "called");
    navigateTo(adPage);
  }
  public void setAdClosedAfterAnim(){

    SafeLog.log("NavAnim", "set Page After Ad after anim ends ");
    pendingAction = 6;

  }

  public void setAdPending()
  {
    adPending = true;
  }

	public void setPageAfterAnim(int page)
	{
		SafeLog.log("NavAnim", "set page after anim ends " + page);
		pendingAction = 0;
		pageAfterAnim = page;
	}

  public void returnToPreviousPage()
  {
    changePage(previousPage, false);
  }

	public void setReturnAfterAnim()
	{
		SafeLog.log("NavAnim", "set previous page after anim ends");
		pendingAction = 3;
	}

	public void setRateAfterAnim()
	{
		SafeLog.log("NavAnim", "set Page After Ad after anim ends ");
		pendingAction = 8;

	}

  /**
   * Shows the objective's long toast while the value returned by incrementCount stays under its
   * limit (7, 3, 2 and 3 for objectives 0, 1, 2 and 4), or whenever hasJustWon is true; objective
   * 3 and others show nothing.
   */
  public void offerBonus(int objective, boolean hasJustWon)
  {
    if (objective == 0)
    {
      if (GameManager.getInstance().incrementCount(0) < 7 || hasJustWon)
      {
        ToastOverlay.getInstance().showLong(21);
      }
    }
    else if (objective == 1)
    {
      if (GameManager.getInstance().incrementCount(1) < 3 || hasJustWon)
      {
        ToastOverlay.getInstance().showLong(24);
      }
    }
    else if (objective == 2)
    {
      if (GameManager.getInstance().incrementCount(2) < 2 || hasJustWon)
      {
        ToastOverlay.getInstance().showLong(16);
      }
    }
    else if (objective == 4)
    {
      if (GameManager.getInstance().incrementCount(4) < 3 || hasJustWon)
      {
        ToastOverlay.getInstance().showLong(30);
      }
      else
      {
        // Reached only with hasJustWon false; a second incrementCount result of 10 or more skips
        // the short toast.
        if (GameManager.getInstance().incrementCount(4) >= 10 && !hasJustWon)
        {
          return;
        }
        ToastOverlay.getInstance().showAtZero(30);
      }
    }
  }

  public void showPendingImageIfAny(){
    if(imagePending)
    {
      showPendingImage();
    }
  }

  /**
   * Goes back through showImage, which checks canShowImage again and otherwise leaves imagePending
   * set.
   */
  public void showPendingImage(){
    if(image!=null){

      showImage(image);
    }
  }

  /**
   * Keeps the bitmap for showPendingImage; the dialog opens now only while canShowImage is true,
   * otherwise imagePending defers it.
   */
  public void showImage(Bitmap bitmap)
  {
    image = bitmap;
    ToastOverlay.getInstance().showAtZero(19);

    if (canShowImage)
    {
      new ImageDialog(activity, bitmap);
    }
    else
    {
      // shown later by showPendingImageIfAny
      imagePending = true;
    }

  }
/**
 * Opens a chooser for a plain-text share holding the title and message strings plus a link, then
 * shows a loading toast; an exception from any of these steps ends the method without effect.
 */
public void shareApp(){


    try {
      AnalyticsTracker.getInstance().logEvent(40);
      final Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.shareURLTitle));
      String shareText = activity.getResources().getString(R.string.shareURLMsg) + "\n\n";
	  shareText = shareText + "https://goo.gl/ALGjU6" + "\n";
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);


      activity.startActivity(Intent.createChooser(shareIntent, "Choose one"));

      String sLoading = activity.getResources().getString(R.string.toastLoadingL1) + " " + activity.getResources().getString(R.string.toastLoadingL2);

      Toast.makeText(GameManager.getInstance().getActivity().getBaseContext(), sLoading, Toast.LENGTH_SHORT).show();
    }  catch (Exception e){

    }

  }


  /**
   * The stored mode later becomes the page onAdClosed navigates to; the play handling itself runs
   * on the UI thread.
   */
  public void refreshPuzzleStatus(int mode){
this.adPage = mode;
    activity.runOnUiThread(new Runnable() {
      public void run() {
activity.handlePlayPressed();
      }
    });

  }

  /**
   * onAnimEnd treats code 11 the same as code 0.
   */
  public void setPageAfterSlide(int page){
    pendingAction = 11;
    pageAfterAnim = page;
  }

  /**
   * Stores the mode for onAdClosed and the puzzle number for getExtra before the activity chooses
   * between a video and the next page.
   */
  public void setPageWithExtra(int mode, int puzzleNumber)
  {
    adPage = mode;
    extra = puzzleNumber;

    activity.runOnUiThread(new Runnable()
    {

      public void run()
      {
        activity.showVideoOrNextPage();
      }
    });

  }

  /**
   * Launches a view intent for the fixed privacy page in whatever app handles web addresses.
   */
  public void openPrivacyPolicy()
  {
    String url = "http://www.numbergame.example/privacy-policy/";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    GameManager.getInstance().getActivity().startActivity(i);

  }

  public void setPrivacyAfterAnim(){
    pendingAction = 10;
  }

  /**
   * Unlike startAnimation, also resets animationStep to 0.
   */
  public void beginAnimation(){
    animationStep = 0;
    animating = true;
  }

  public void startAnimation()
  {
    Log.i("Animation ", "start");
    animating = true;
  }

  public void startAnimationWithFlag(boolean first)
  {
    animationReady = first;
    startAnimation();
  }

	/**
	 * Tries puzzle puzzleNumber + 1 in the current catalog; success hands mode 5 to the activity,
	 * failure mode 0. puzzleNumber itself is not advanced here.
	 */
	public void startNextPuzzle()
	{
		synchronized (this)
		{
			Log.i("SetNextPuzzle", "N°" + puzzleNumber);
			if (GameManager.getInstance().startPuzzle(catalog, puzzleNumber + 1))
			{
				Log.i("SetNextPuzzle", "N°" + puzzleNumber);
				refreshPuzzleStatus(5);
			}
			else
			{
				refreshPuzzleStatus(0);
			}
		}

	}

  public void refreshView(){
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {

      }
    });
  }
	public void setNextAfterAnim()
	{
		SafeLog.log("NavAnim", "set next after anim ends ");
		pendingAction = 5;
	}

  public void syncView(){
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Goes to page 5 only when GameManager accepts the puzzle; on failure the page stays. The timing
   * log covers the startPuzzle call.
   */
  public void startPuzzle(int puzzleIndex)
  {
    long start = SystemClock.elapsedRealtime();

    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        NotificationHelper.scheduleAlarm(activity.getBaseContext(), AlarmReceiver.class);
      }
    });


    synchronized (this)
    {
      if (GameManager.getInstance().startPuzzle(catalog, puzzleIndex))
      {
        Log.i("startPuzzle", "XML time spent : " + (SystemClock.elapsedRealtime() - start));
        navigateTo(5);
      }
    }
  
  }

  public void dismissOverlay()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        ScreenWakeManager.getInstance().clearScreenOnIfIdle();
      }
    });
  }

  public void setPuzzleAfterAnim(int levelNumber)
  {
    pendingAction = 9;
    pendingPuzzle = levelNumber;
  }

	/**
	 * Runs the stored action only when ButtonAnimation progress is exactly 0; at any other
	 * progress it stays stored for a later call. Codes: 0 and 11 page, 1 catalog, 2 help, 3 back,
	 * 4 restart, 5 next puzzle, 6 ad closed, 7 timer, 8 rate, 9 puzzle, 10 privacy.
	 */
	public void onAnimEnd()
	{
       if(pendingAction == -1) return;

		if (ButtonAnimation.getInstance().getProgress() == 0f)
		{
			SafeLog.log("NavAnim", "doIfAnimEnds " + pendingAction);
			if (pendingAction == 0 || pendingAction == 11)
			{
				navigateTo(pageAfterAnim);
			}
			else if (pendingAction == 3)
			{
				returnToPreviousPage();
			}
			else if (pendingAction == 1)
			{
				openCatalog(catalogIndex);
			}
			else if (pendingAction == 2)
			{
				openHowToPlay();
			}
			else if (pendingAction == 5)
			{
                startNextPuzzle();
			}
			else if (pendingAction == 4)
			{
				restartPuzzle();
			}
			else if (pendingAction == 7)
			{
				GameTimer.getInstance().clearFirstPending();
			}
			else if (pendingAction == 8)
			{
				rateApp();
			}
			else if (pendingAction == 6)
			{
				onAdClosed();
			}
			else if (pendingAction == 9)
			{
                startPuzzle(pendingPuzzle);
			}
			else if (pendingAction == 10)
			{
				openPrivacyPolicy();
			}

			// Cleared only after dispatch, so each stored action runs at most once.
			pendingAction = -1;

		}
	}

  /**
   * Leaves animationStep as it is, unlike clearAnimation, which resets it to -1.
   */
  public void stopAnimation()
  {
    Log.i("Animation ", "stop");
    markIdle();
    animating = false;
    animationReady = false;
  }

  public void clearAnimation()
  {
    animationStep = -1;
    animating = false;
  }

  public int getAnimationStep()
  {
    return animationStep;
  }

  public void setActionSwitchAfterAnim()
  {
    SafeLog.log("NavAnim", "set Action Switch after anim ends ");
    pendingAction = 7;
   
  }

  public int getCurrentPage()
  {
    return currentPage;
  }

  public void clearAnimationReady()
  {
    animationReady = false;
   
  }

  public int getPuzzleNumber()
  {
    return puzzleNumber;
  }

	/**
	 * Returns true while idle or animating, so it is false only after markBusy with no animation
	 * running. Once more than 1300 ms have passed since markBusy, idle is set again: markBusy at t
	 * and a call at t + 1400 ms returns true.
	 */
	public boolean isBusy()
	{
		if (SystemClock.elapsedRealtime() - animStartTime > 1300)
		{
			// au-delà de 1300 ms, repasse à l'état idle
			markIdle();
		}
		if (idle || animating)
		{
			return true;
		}
		return false;
	}

	public int getCatalog()
	{
		if (catalog >= 0 && catalog < 4)
		{
			return catalog;
		}
		else
		{

			return 0;
		}
	}

	/**
	 * Starts the 1300 ms window that isBusy checks.
	 */
	public void markBusy()
	{
		idle = false;
		animStartTime = SystemClock.elapsedRealtime();
	}

  public int getExtra()
  {
    return extra;
  }

  public boolean isHelpVisible()
  {
    return helpVisible;
  }

	/**
	 * Adds 12, 8 or 4 from the undo and then hint permissions, then 16 for catalogs 0 and 1 or 8
	 * for catalog 2. Example: undo disallowed in catalog 0 gives 12 + 16 = 28; both allowed in
	 * catalog 3 gives 4.
	 */
	public int getDisplayFlags()
	{
		int displayFlags = 0;
		if (!FeatureFlags.getInstance().allowsUndo())
		{
			displayFlags += 12;
		}
		else if (!FeatureFlags.getInstance().allowsHint())
		{
			displayFlags += 8;
		}
		else
		{
			displayFlags += 4;
		}
		if ((getCatalog() == 0) || (getCatalog() == 1))
		{
			displayFlags += 16;
		}
		else
		{
			if (getCatalog() == 2)
			{
				displayFlags += 8;

			}
		}
		return displayFlags;
	}
  /**
   * Consumes the flag set by setAdPending, as rateApp does, so the navigation to adPage happens
   * once.
   */
  public void showAdIfPending(){
    if(adPending){
      adPending = false;
      onAdClosed();
    }

  }
  
  /**
   * Besides dropping a waiting image, stops later showImage calls from opening the dialog.
   */
  public void cancelPendingImage(){

    canShowImage = false;
    imagePending = false;

  }

	/**
	 * True only on page 2 with hints enabled.
	 */
	public boolean canRate()
	{
		return (NumberPuzzle.getInstance().isHintsEnabled() && isOnPage(2));
	}

  public boolean isOnPage(int page)
  {
    return currentPage == page;
  }

  public boolean isOnEitherPage(int page, int otherPage)
  {
    return (currentPage == page || currentPage == otherPage);
  }

  public void openHowToPlay()
  {
    Intent help = new Intent(GameManager.getInstance().getActivity(), HowToPlayActivity.class);
    GameManager.getInstance().getActivity().startActivity(help);
  }

  public void setHelpAfterAnim()
  {
    SafeLog.log("NavAnim", "set Help after anim ends ");
    pendingAction = 2;
  }

  /**
   * The market URI is tried first, with the web store page used if no app handles it. Page 11
   * returns to the previous page, and any other page queues the ad navigation for showAdIfPending.
   * Flag 13 is set only when there was a network; without one, toast 3 says so.
   */
  public void rateApp()
  {
    boolean connected = false;

    if (GameManager.getInstance().isNetworkAvailable())
    {
      AnalyticsTracker.getInstance().logEvent(12);
      try
      {
        // ActivityNotFoundException here means no installed app handles the market scheme.
        GameManager.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.packageName)));
      }
      catch (ActivityNotFoundException anfe)
      {
        GameManager.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.packageName)));
      }
      SafeLog.log("rateNow", "connected");
      connected = true;
    }
    if (isOnPage(11))
    {
      returnToPreviousPage();
    }
    else{
      setAdPending();
    }
    if (connected)
    {
      FeatureFlags.getInstance().setFlag(13, true);
    }
    else
    {
      ToastOverlay.getInstance().showAtZero(3);
    }

  }

  public void markIdle()
  {
    idle = true;
  }

  /**
   * Reloads the current puzzleNumber in the current catalog; on failure mode 0 goes to the
   * activity. checking is raised only while the lock is held.
   */
  public void checkSavedPuzzle()
  {
    synchronized (this)
    {
      checking = true;
      if (GameManager.getInstance().startPuzzle(catalog, puzzleNumber))
      {
        navigateTo(5);
      }
      else
      {
        refreshPuzzleStatus(0);
      }
     
      checking = false;
    }
  }


	public void setRestartAfterAnim()
	{
		SafeLog.log("NavAnim", "set restart after anim ends ");
		pendingAction = 4;
	}

  /**
   * Reloads the same puzzleNumber through startPuzzle, which goes to page 5 only if the load
   * succeeds.
   */
  public void restartPuzzle()
  {
    startPuzzle(puzzleNumber);
  }

}
