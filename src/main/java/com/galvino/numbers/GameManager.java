/*
 * Holds the game's shared state in one process-wide instance that init(Context) must set up before
 * most members are used. It stores the screen-based scale factors, the locale-based typeface and
 * text scales, every scaled icon sprite and the player's progress store. A puzzle start passes
 * through a per-band access check, then a lookup in an asset XML file whose matching entry is
 * decrypted and handed to NumberPuzzle. Progress goes to and from SharedPreferences as the string
 * the store serializes, is pushed to the cloud when a feature flag is set, and comes back from the
 * cloud through the same load call. Events raised during play are held in flags and acted on later
 * by flushPendingEvents and checkHintTrigger.
 */
package com.galvino.numbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but fields that
     * depend on appContext stay unset until init runs.
     */
    private static GameManager instance = new GameManager();

    private MainActivity activity;

    /**
     * Every icon array is filled by loadIcons with four sprites, loaded from the resources named
     * with suffixes 1 to 4 and stored at indexes 0 to 3.
     */
    public Sprite replayIcons[];
    public Sprite nextIcons[];
    public Sprite homeIcons[];
    public Sprite wheelIcons[];
    public Sprite redoIcons[];
    public Sprite questionIcons[];
    public Sprite pauseIcons[];
    public Sprite eyeIcons[];
    public Sprite cupIcons[];
    public Sprite arrowIcons[];
    public Sprite shareIcons[];
    public Sprite leaderboardIcons[];

    public Sprite playGamesIcon;
    public Sprite playGamesIconW;
    public Sprite playGamesIconConnecting;
    public Sprite playGamesIconGray;

    public Sprite achievementsIcon;
    public Sprite leaderboardsIcon;
    public Sprite pepperIcon;
    public Sprite pepperAloneIcon;
    public Sprite leaveIcon;
    public Sprite lockIcon;
    public Sprite lockMainIcon;
    public Sprite lockOpenIcon;
    public Sprite lockClosedIcon;
    public Sprite backIcon;

    public Sprite backIconSmall;
    public Sprite cupIcon;

    public Sprite cupSmallIcon;

    public Sprite cupLargeIcon;
    public Sprite questionPIcon;
    public Sprite questionIcon;
    public Sprite tutorialButton;
    public Sprite homeIcon;
    public Sprite settingsIcon;
    public Sprite timerIcon;
    public Sprite redoWhiteIcon;
    public Sprite cloudIcon;
    public Sprite deadIcon;
    public Sprite deadIconSmall;
    public Sprite loveIcon;
    public Sprite lockDeviceIcon;
    public Sprite okIcon;
    public Sprite shareIcon;
    public Sprite handIcon;
    public Sprite seeSolutionIcon;
    public Sprite logoIcon;
    public Sprite cancelGameIcon;
    public Sprite cartIcon;

    public Sprite heartMainIcon;
    public Sprite cartMainIcon;
    public Sprite bulbIcon;

    public Typeface montserratTypeface;
    public Typeface currentTypeface;

    public int extraCount = 0;
    /**
     * Created in init before loadSavedGame runs; every progress, star and best-time query
     * delegates to it.
     */
    public PuzzleCatalog progressStore;

    private ConnectivityManager connectivityManager;
    private boolean paused;
    /**
     * Set by updateUnlocks and cleared by saveIfNeeded, so a finished puzzle is written once on
     * the next saveIfNeeded call instead of at once.
     */
    private boolean needsSave;
    private boolean loveAskEnabled;
    private boolean shopAskEnabled;
    /**
     * These three flags are set during play and shown and reset together by flushPendingEvents.
     */
    private boolean achievementPending = false;
    private boolean pendingFirstEvent = false;
    private boolean pendingSecondEvent = false;

    private Context appContext;
    private float viewWidth;
    private float viewHeight;
    /**
     * layoutScale is 1 or 0.85, chosen from the aspect ratio in init; screenScale is the display
     * width multiplied by it and sizes every icon.
     */
    private float layoutScale = 1;
    private float screenScale = 1;
    private float fontScale = 1;
    private float textScale;
    private float aspectRatio = 1;
    private int currentLevel;
    /**
     * A value of -1 means no range; computeHintRange sets both ends, and getHintTarget and
     * getHintTargetMax read them.
     */
    private int hintRangeMin = -1;
    private int hintRangeMax = -1;
    /**
     * Records the puzzle index only when startPuzzle actually goes on to load it from XML.
     */
    private int selectedPuzzle = 0;
    /**
     * Starts empty so that the first updateLanguageFont call never takes its early return.
     */
    private String languageCode;
    private long firstOpenDate;
    /**
     * Reset in onPuzzleStarted and counted up by incrementHowTo; it is never stored.
     */
    private int howToOpenCount;
    /**
     * hintPending and lastHintTime form checkHintTrigger's two-step delay: the first call arms it
     * and a later call fires it.
     */
    private boolean hintPending = false;
    private long lastHintTime = 0;
    /**
     * Maps catalog index 0 to 3 to the letter used in puzzle asset file names and puzzle ids, so a
     * catalog index outside 0 to 3 makes loadPuzzleFromXml fail with an index error.
     */
    private String[] puzzleGroups = {"A", "B", "C", "D"};
    /**
     * A value of -1 means not yet cached; saveHowToCount fills it, and getHowToCount reads
     * preferences until then.
     */
    private int howToCount = -1;

    /**
     * Sets only defaults that need no Context. The aesKey field's "= null" initializer runs before
     * this body despite where it is declared, so the key built here is not overwritten. If
     * building the key throws, only a log line is written and aesKey stays null.
     */
    private GameManager() {
        needsSave = false;
        languageCode = "";
        loveAskEnabled = true;
        shopAskEnabled = true;
        firstOpenDate = 0;
        howToOpenCount = 0;

        try{
            byte[] decodedKey = Base64.decode("oYy1+yKou3G1VRqvZMNUfw==", Base64.DEFAULT);

            aesKey = new SecretKeySpec(decodedKey, "AES");
        } catch (Exception e) {
            Log.i("AES","error");
        }


    }

    /**
     * Needs appContext, so it must run inside init; isNetworkAvailable depends on the manager it
     * stores.
     */
    private void initConnectivity() {
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * Decides whether a puzzle index may be opened from its catalog's base band plus two
     * flag-gated bands of 80 puzzles each. Catalogs 0 and 1 use band 4, so indexes below 400
     * always pass, 400 to 479 pass when allowsHint() is false, and indexes below 560 pass when
     * allowsUndo() is false. Catalog 2 uses limits 240, 320 and 400, and any other catalog uses
     * 80, 160 and 240.
     */
    private boolean canPlayPuzzle(int catalogIndex, int puzzleIndex) {
        // This starting value is always replaced by the switch.
        int bandIndex = 2;
        switch (catalogIndex) {
            case 0:
            case 1:
                bandIndex = 4;
                break;
            case 2:
                bandIndex = 2;
                break;
            default:
                bandIndex = 0;
                break;
        }

        if (puzzleIndex < (bandIndex + 1) * 80) return true;

        // Each further band of 80 puzzles is gated by a flag.
        if (puzzleIndex < (bandIndex + 2) * 80 && !FeatureFlags.getInstance().allowsHint()) {
            return true;
        }
        // The checks do not depend on each other: index 450 in catalog 0 with allowsHint() true
        // still passes here when allowsUndo() is false, because 450 is below 560.
        if (puzzleIndex < (bandIndex + 3) * 80 && !FeatureFlags.getInstance().allowsUndo()) {
            return true;
        }
        return false;

    }

    /**
     * Must run after screenScale is set, because every rescale factor is a fraction of it; init
     * calls it only after computing the scales.
     */
    private void loadIcons() {
        playGamesIcon = new Sprite(appContext, R.drawable.playgamesicon);
        playGamesIcon.rescale(screenScale * 0.1f);

        playGamesIconConnecting = new Sprite(appContext, R.drawable.playgamesiconconnecting);
        playGamesIconConnecting.rescale(screenScale * 0.1f);

        playGamesIconGray = new Sprite(appContext, R.drawable.playgamesicongray);
        playGamesIconGray.rescale(screenScale * 0.1f);

        playGamesIconW = new Sprite(appContext, R.drawable.playgamesiconw);
        playGamesIconW.rescale(screenScale * 0.1f);

        achievementsIcon = new Sprite(appContext, R.drawable.games_achievements_white);
        achievementsIcon.rescale(screenScale * 0.11f);

        leaderboardsIcon = new Sprite(appContext, R.drawable.games_leaderboards_w);
        leaderboardsIcon.rescale(screenScale * 0.08f);

        pepperIcon = new Sprite(appContext, R.drawable.pepperw);
        pepperIcon.rescale(screenScale * 0.1f);

        pepperAloneIcon = new Sprite(appContext, R.drawable.pepperalone);
        pepperAloneIcon.rescale(screenScale * 0.035f);

        leaveIcon = new Sprite(appContext, R.drawable.leavew);
        leaveIcon.rescale(screenScale * 0.085f);

        lockIcon = new Sprite(appContext, R.drawable.lock);
        lockIcon.rescale(screenScale * 0.05f);

        lockMainIcon = new Sprite(appContext, R.drawable.lockmain);
        lockMainIcon.rescale(screenScale * 0.08f);

        lockOpenIcon = new Sprite(appContext, R.drawable.lockpwo);
        // The same factor is used for the open and closed lock so the two images stay the same
        // size when one replaces the other.
        lockOpenIcon.rescale(screenScale * 0.058889996f);

        lockClosedIcon = new Sprite(appContext, R.drawable.lockpwc);
        lockClosedIcon.rescale(screenScale * 0.058889996f);

        backIcon = new Sprite(appContext, R.drawable.backw);
        backIcon.rescale(screenScale * 0.1406f);

        backIconSmall = new Sprite(appContext, R.drawable.backw);
        backIconSmall.rescale(screenScale * 0.098419994f);

        cupIcon = new Sprite(appContext, R.drawable.cupw);
        cupIcon.rescale(screenScale * 0.035f);


        cupSmallIcon = new Sprite(appContext, R.drawable.cupwb);
        cupSmallIcon.rescale(screenScale * 0.06f);


        cupLargeIcon = new Sprite(appContext, R.drawable.cupwb);
        cupLargeIcon.rescale(screenScale * 0.117f);

        questionPIcon = new Sprite(appContext, R.drawable.questionpw);
        questionPIcon.rescale(screenScale * 0.0828f);


        questionIcon = new Sprite(appContext, R.drawable.questionw);
        questionIcon.rescale(screenScale * 0.07f);

        tutorialButton = new Sprite(appContext, R.drawable.tutobutton);
        tutorialButton.rescale(screenScale * 0.07f);

        homeIcon = new Sprite(appContext, R.drawable.homew);
        homeIcon.rescale(screenScale * 0.15f);

        settingsIcon = new Sprite(appContext, R.drawable.settingspw);
        settingsIcon.rescale(screenScale * 0.11f);

        timerIcon = new Sprite(appContext, R.drawable.timerw);
        timerIcon.rescale(screenScale * 0.0547f);

        logoIcon = new Sprite(appContext, R.drawable.logoandname);
        logoIcon.rescale(screenScale * .34f);

        cancelGameIcon = new Sprite(appContext, R.drawable.cancelgame);
        cancelGameIcon.rescale(screenScale * .08f);

        deadIcon = new Sprite(appContext, R.drawable.deadw);
        deadIcon.rescale(screenScale * 0.117f);

        deadIconSmall = new Sprite(appContext, R.drawable.deadw);
        // The same image as deadIcon at 80 percent of its size: 0.117 times 0.8 gives about 0.0936
        // of screenScale.
        deadIconSmall.rescale(screenScale * 0.117f * .8f);

        lockDeviceIcon = new Sprite(appContext, R.drawable.lockdev);
        lockDeviceIcon.rescale(screenScale * 0.1563f);

        okIcon = new Sprite(appContext, R.drawable.okgo);
        okIcon.rescale(screenScale * 0.0906f);

        shareIcon = new Sprite(appContext, R.drawable.sharego);
        shareIcon.rescale(screenScale * .085f);

        // Unlike the other sprites, this one is built with two extra fractional arguments passed
        // to Sprite.
        handIcon = new Sprite(appContext, R.drawable.hand, .227f, .317f);
        handIcon.rescale(screenScale * .09f);


        seeSolutionIcon = new Sprite(appContext, R.drawable.seesolutionw);
        seeSolutionIcon.rescale(screenScale * 0.0906f);

        redoWhiteIcon = new Sprite(appContext, R.drawable.redow);
        redoWhiteIcon.rescale(screenScale * 0.0719f);

        cloudIcon = new Sprite(appContext, R.drawable.cloudw);
        cloudIcon.rescale(screenScale * 0.117f);

        loveIcon = new Sprite(appContext, R.drawable.heartw);
        loveIcon.rescale(screenScale * 0.0719f);

        heartMainIcon = new Sprite(appContext, R.drawable.heartwmain);
        heartMainIcon.rescale(screenScale * 0.11f);

        cartIcon = new Sprite(appContext, R.drawable.cartw);
        cartIcon.rescale(screenScale * 0.08628f);

        cartMainIcon = new Sprite(appContext, R.drawable.cartwmain);
        cartMainIcon.rescale(screenScale * 0.11f);

        bulbIcon = new Sprite(appContext, R.drawable.bulb);
        bulbIcon.rescale(screenScale * 0.09f);


        // Each array holds four entries, matching the suffixes 1 to 4 in the loop below.
        arrowIcons = new Sprite[4];
        cupIcons = new Sprite[4];
        eyeIcons = new Sprite[4];
        pauseIcons = new Sprite[4];
        questionIcons = new Sprite[4];
        redoIcons = new Sprite[4];
        wheelIcons = new Sprite[4];
        shareIcons = new Sprite[4];
        replayIcons = new Sprite[4];
        homeIcons = new Sprite[4];
        nextIcons = new Sprite[4];
        leaderboardIcons = new Sprite[4];

        // The loop runs from 1 to 4 because the drawable names start at suffix 1; each sprite goes
        // to index iconIndex - 1.
        for (int iconIndex = 1; iconIndex < 5; iconIndex++) {
            // Resources are looked up by name at runtime, for example "arrow3" for index 2.
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int resArrow = appContext.getResources().getIdentifier("arrow" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            arrowIcons[iconIndex - 1] = new Sprite(appContext, resArrow);
            arrowIcons[iconIndex - 1].rescale(screenScale * 0.071f);

            int resCup = appContext.getResources().getIdentifier("cup" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            cupIcons[iconIndex - 1] = new Sprite(appContext, resCup);
            cupIcons[iconIndex - 1].rescale(screenScale * 0.0297f);

            int resEye = appContext.getResources().getIdentifier("eye" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            eyeIcons[iconIndex - 1] = new Sprite(appContext, resEye);
            eyeIcons[iconIndex - 1].rescale(screenScale * 0.0906f);

            int resPause = appContext.getResources().getIdentifier("pause" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            pauseIcons[iconIndex - 1] = new Sprite(appContext, resPause);
            pauseIcons[iconIndex - 1].rescale(screenScale * 0.083f);

            int resQuestion = appContext.getResources().getIdentifier("question" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            questionIcons[iconIndex - 1] = new Sprite(appContext, resQuestion);
            questionIcons[iconIndex - 1].rescale(screenScale * 0.0422f);

            int resRedo = appContext.getResources().getIdentifier("redo" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            redoIcons[iconIndex - 1] = new Sprite(appContext, resRedo);
            redoIcons[iconIndex - 1].rescale(screenScale * 0.0719f);

            int resWheel = appContext.getResources().getIdentifier("wheel" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            wheelIcons[iconIndex - 1] = new Sprite(appContext, resWheel);
            wheelIcons[iconIndex - 1].rescale(screenScale * 0.0678f);

            int resHome = appContext.getResources().getIdentifier("homewgo" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            homeIcons[iconIndex - 1] = new Sprite(appContext, resHome);
            homeIcons[iconIndex - 1].rescale(screenScale * 0.0906f);

            int resReplay = appContext.getResources().getIdentifier("replay" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            replayIcons[iconIndex - 1] = new Sprite(appContext, resReplay);
            replayIcons[iconIndex - 1].rescale(screenScale * 0.0719f);

            int resShare = appContext.getResources().getIdentifier("sharego" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            shareIcons[iconIndex-1] = new Sprite(appContext, resShare);
            shareIcons[iconIndex-1].rescale(screenScale * 0.085f);

            int resNext = appContext.getResources().getIdentifier("nextw" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            nextIcons[iconIndex-1] = new Sprite(appContext, resNext);
            nextIcons[iconIndex-1].rescale(screenScale * 0.09f);

            int resLeaderboard = appContext.getResources().getIdentifier("games_leaderboards_" + String.valueOf(iconIndex), "drawable", appContext.getPackageName());
            leaderboardIcons[iconIndex-1] = new Sprite(appContext, resLeaderboard);
            leaderboardIcons[iconIndex-1].rescale(screenScale * .08f);

        }

    }

    /**
     * Turns off the love-ask flag for the current session when markLoveAsked stored a timestamp
     * less than 36 hours ago. A missing timestamp reads as 0, so the flag stays on.
     */
    private void updateLoveTimer() {
        SharedPreferences sharedPerf = appContext.getApplicationContext().getSharedPreferences("loveItNotAskYet", Context.MODE_PRIVATE);
        long lastAskTime = sharedPerf.getLong("loveItNotAskYet", 0);
        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 60 * 36 is 129,600,000 ms, which fits in an int. A stored time in the future
        // gives a negative difference and also turns the flag off.
        if (currentTime - lastAskTime < 1000 * 60 * 60 * 36) {
            loveAskEnabled = false;
        }
    }

    /**
     * Walks the pull parser's events looking for the puzzle element whose id equals puzzleKey.
     * While inside it, the text of its empty, full, marks, size and level children is captured. At
     * that element's end tag the puzzle is started and parsing stops. When no id matches, the loop
     * runs to the end of the document and nothing is started.
     */
    private void parsePuzzleXml(XmlPullParser parser, int catalogIndex, int puzzleIndex, String puzzleKey) throws IOException, XmlPullParserException {
        String emptyText = "";
        String fullText = "";
        String markedText = "";
        String sizeText = "";
        String startedText = "";
        int eventType = parser.getEventType();
        boolean isMatch = false;
        boolean keepParsing = true;

        // keepParsing lets the loop stop right after the matching puzzle is handled, without
        // reading the rest of the file.
        while (eventType != XmlPullParser.END_DOCUMENT && keepParsing) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("puzzle")) {
                        // isMatch is never reset, but that does not matter because the loop ends
                        // at the matching element's own end tag.
                        if (parser.getAttributeValue(null, "id").equals(puzzleKey)) {
                            isMatch = true;
                        }
                    } else if (isMatch) {
                        if (tagName.equals("empty")) {
                            // nextText reads the element's text and moves the parser onto its end
                            // tag, so the parser.next() call at the bottom of the loop goes on
                            // past it.
                            emptyText = parser.nextText();
                        } else if (tagName.equals("full")) {
                            fullText = parser.nextText();
                        } else if (tagName.equals("marks")) {
                            markedText = parser.nextText();
                        } else if (tagName.equals("size")) {
                            sizeText = parser.nextText();
                        } else if (tagName.equals("level")) {
                            startedText = parser.nextText();
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Puzzle end tags are compared without regard to case, while start tags are
                    // compared exactly.
                    if (parser.getName().equalsIgnoreCase("puzzle")) {
                        if (isMatch){
                        PageNavigator.getInstance().setPuzzleNumber(puzzleIndex);
                        // Only the full and empty texts are decrypted; marks, size and level are
                        // passed on as read.
                        fullText = decryptString(fullText);
                        emptyText = decryptString(emptyText);
                        // The store's record for the same catalog and index goes with the texts,
                        // so NumberPuzzle receives both saved progress and puzzle data.
                        NumberPuzzle.getInstance().startPuzzle(catalogIndex, puzzleIndex, progressStore.getPuzzle(catalogIndex, puzzleIndex), emptyText, fullText, markedText, sizeText, startedText);
                        keepParsing = false;
                        }
                    }

                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }
    }


    /**
     * Reads the system locale's first language and picks a typeface plus text and font scales for
     * it, doing nothing when the language has not changed since the last call.
     */
    private void updateLanguageFont() {
        // Determine the best-fit typeface and scale based on the active locale.
        String newLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        if (newLocale.equals(languageCode)) {
            return;
        }
        // Saved before the branches so a repeated call with the same locale returns early.
        languageCode = newLocale;
        // Korean, Chinese and Arabic use 1.2, Japanese 1.15, and Greek 1 with the system
        // sans-serif face; any other language uses Montserrat at 1.
        if (languageCode.equals("ko")) {
            currentTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textScale = 1.2f;
            fontScale = 1.2f;
        } else if (languageCode.equals("zh")) {
            currentTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textScale = 1.2f;
            fontScale = 1.2f;
        } else if (languageCode.equals("ar")) {
            currentTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textScale = 1.2f;
            fontScale = 1.2f;
        } else if (languageCode.equals("ja")) {
            currentTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textScale = 1.15f;
            fontScale = 1.15f;
        } else if (languageCode.equals("el")) {
            currentTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textScale = 1f;
            fontScale = 1f;
        } else {
            // Depends on montserratTypeface being loaded first, which init does before calling
            // this method.
            currentTypeface = montserratTypeface;
            textScale = 1f;
            fontScale = 1f;
        }

        // For Japanese, Chinese and Korean only fontScale keeps its raised value. Japanese, for
        // example, ends with fontScale 1.15 and textScale 1, and only Arabic keeps textScale 1.2.
        if (languageCode.equals("ja") || languageCode.equals("zh") || languageCode.equals("ko")){
            textScale = 1f;
        }
    }

    /**
     * Saves the first-launch time once and loads it into firstOpenDate, which isReviewEligible
     * measures from.
     */
    private void recordFirstOpen() {
        SharedPreferences sharedPerf = appContext.getApplicationContext().getSharedPreferences("first_open_data", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        firstOpenDate = sharedPerf.getLong("first_open_date", 0);
        // A missing value reads as 0. A stored time later than now, such as after the clock was
        // set back, is also replaced with the current time.
        if (firstOpenDate == 0 || firstOpenDate > currentTime) {
            SharedPreferences.Editor editor = sharedPerf.edit();
            // Empties the whole first_open_data file before the single value is written back.
            editor.clear();
            firstOpenDate = currentTime;
            editor.putLong("first_open_date", firstOpenDate);
            editor.commit();
        }
    }

    /**
     * Decrypts a Base64 text with AES using aesKey, with "AES" chosen as the cipher name with no
     * mode or padding given, so the provider's defaults apply. A failure is only logged.
     */
    private String decryptString(String encryptedString){
        byte[] decrypted = null;
            try {
                Cipher aesCipher = Cipher.getInstance("AES");
                aesCipher.init(Cipher.DECRYPT_MODE, aesKey);
                decrypted = aesCipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
                Log.i("AES crypt", "AES decryption \n");

            } catch (Exception e) {
                Log.i("AES crypt", "AES decryption error\n");

            }
        return new String(decrypted);
    }

    /**
     * Set in the constructor from a fixed key and used by decryptString for every puzzle text.
     */
    public SecretKeySpec aesKey = null;

    /**
     * Singleton accessor.
     */
    public static GameManager getInstance() {
        // Callers must still call init(Context) once, and setActivity before any UI-thread or
        // focus helpers.
        return instance;
    }

    /**
     * Sets up all context-based state. The order matters: the love timer and connectivity need
     * appContext, the icons need screenScale, the font choice needs montserratTypeface, and
     * loading needs progressStore.
     */
    public void init(Context context) {
        appContext = context;

        updateLoveTimer();
        initConnectivity();

        // Both pixel counts are taken as float so that the aspect ratio division below keeps its
        // fraction.
        float widthPixels = appContext.getResources().getDisplayMetrics().widthPixels;
        float heightPixels = appContext.getResources().getDisplayMetrics().heightPixels;
        // For a 1080x1920 screen this is about 1.78, which gives baseScale 1 and screenScale 1080.
        // For a 1600x2000 screen it is 1.25, which gives 0.85 and screenScale 1360.
        aspectRatio = heightPixels / widthPixels;

        float baseScale = 1f;
        if (aspectRatio < 1.5f) {
            baseScale = 0.85f;
        }

        layoutScale = baseScale;
        // An icon rescaled by 0.1 of this gets 108 on the 1080-wide example and 136 on the
        // 1600-wide one.
        screenScale = widthPixels * layoutScale;

        montserratTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/Montserrat-ExtraBold.ttf");
        currentTypeface = montserratTypeface;
        // currentTypeface is set to Montserrat first, so it has a value even though this call may
        // keep the default branch.
        updateLanguageFont();
        loadIcons();
        // A new empty store is filled at once from the saved preferences string.
        progressStore = new PuzzleCatalog();
        loadSavedGame();
        // Runs last and is independent of the steps before it, other than needing appContext.
        recordFirstOpen();
    }

    /**
     * Disarms checkHintTrigger, so its next focused call starts a new 500 ms wait instead of
     * firing.
     */
    public void clearHintPending() {
        hintPending = false;
    }

    /**
     * Resets the how-to counter used by incrementHowTo. For catalog indexes 0 to 2, it queues the
     * second pending event when flag 15 is set and the navigator's current catalog is below 2.
     */
    public void onPuzzleStarted(int catalogIndex) {
        howToOpenCount = 0;
        if (catalogIndex < 3) {
            if (FeatureFlags.getInstance().isFlagSet(15) && PageNavigator.getInstance().getCatalog() < 2) {
                queuePendingEvent(false);
            }


        }
    }

    /**
     * Needs init to have run. A network that is still connecting counts as available, and having
     * no active network gives false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * bonusPoints[levelIndex] is the star total that opens a level. With a threshold of 30, a
     * total of 30 stars unlocks it. When every level is unlocked this is true regardless of stars.
     */
    public boolean isLevelUnlocked(int levelIndex) {
        return getTotalSolved() >= ScaleUtil.bonusPoints[levelIndex] || FeatureFlags.getInstance().isAllUnlocked();
    }

    /**
     * Posts the cloud load to the UI thread, so setActivity must have been called first.
     */
    public void refreshOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayServicesManager.getInstance().loadGameState();
            }
        });
    }

    /**
     * Turns the cloud snapshot into a string with the platform's default charset, the same one
     * getProgressBytes uses when encoding, and loads it into the store.
     */
    public void loadFromCloud(byte[] bytes) {
        String data = new String(bytes);
        // The count of 'o' characters is found from the length lost by removing them and is only
        // logged: "oxo" loses 2 characters, giving 2.
        String noOString = data.replace("o", "");
        int occurrences = data.length() - noOString.length();
        Log.i("Debug SavedGames", " LoadFromCloud Snapshot size: " + bytes.length + " nb open : " + occurrences);
        // Loads into the store created in init, in the same way loadSavedGame does with the local
        // copy.
        progressStore.load(data);
    }

    /**
     * Reads the saved progress string from the app's preference file. When nothing is saved, an
     * empty string is passed to the store's load.
     */
    public void loadSavedGame() {
        SharedPreferences sharedPref = appContext.getApplicationContext().getSharedPreferences(appContext.getString(R.string.preference_file_id), Context.MODE_PRIVATE);
        progressStore.load(sharedPref.getString(appContext.getString(R.string.saved_game_tag), ""));
    }

    /**
     * Returns true once loading from XML has begun, even if the XML has no matching puzzle. It
     * returns false when the store has no record for the puzzle, when canPlayPuzzle refuses it, or
     * when the record's isStoreLoaded() is true; the last case logs event 25 and shows toast 1.
     */
    public boolean startPuzzle(int catalogIndex, int puzzleIndex) {
        PlayerData puzzle = progressStore.getPuzzle(catalogIndex, puzzleIndex);
        // Runs before every check, so the timer's started flag is cleared even when the puzzle is
        // refused.
        GameTimer.getInstance().clearStartedFlag();
        if (puzzle == null || !canPlayPuzzle(catalogIndex, puzzleIndex)) {
            return false;
        }
        // Only this path updates selectedPuzzle.
        if (!puzzle.isStoreLoaded()) {
            selectedPuzzle = puzzleIndex;
            loadPuzzleFromXml(catalogIndex, puzzleIndex);
            return true;
        } else {
            AnalyticsTracker.getInstance().logEvent(25);
            ToastOverlay.getInstance().showAtZero(1);
            return false;
        }

    }

    /**
     * Turns the love-ask flag off now and stores the time, so updateLoveTimer keeps it off for 36
     * hours across later launches.
     */
    public void markLoveAsked() {
        loveAskEnabled = false;
        SharedPreferences sharedPerf = appContext.getSharedPreferences("loveItNotAskYet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPerf.edit();
        editor.clear();
        editor.putLong("loveItNotAskYet", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Replaces the whole preference file with one serialized progress string. commit writes it
     * synchronously before the method goes on. A cloud save follows only when flag 2 is set.
     */
    public void saveGame() {
        SharedPreferences sharedPref = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_id), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing first leaves the file with only the saved-game entry.
        editor.clear();
        editor.putString(appContext.getString(R.string.saved_game_tag), progressStore.serialize());
        editor.commit();
        if (FeatureFlags.getInstance().isFlagSet(2)) {
            PlayServicesManager.getInstance().saveGameState();
        }
    }

    /**
     * Clears the flag before saving, so a save triggered during saveGame is not lost by being
     * reset afterwards.
     */
    public void saveIfNeeded() {
        if (needsSave) {
            needsSave = false;
            saveGame();
        }
    }

    /**
     * View sizes are 0 until the view has been laid out, so this should be called after layout.
     */
    public void setViewSize(View view) {
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
    }

    public void setActivity(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Records which of levels 2 to 4 are unlocked, hands the elapsed time to completePuzzle, and
     * then checks each level again. Only a level whose state changed marks an achievement and logs
     * its event (28, 29 or 30 for levels 2, 3 and 4). For example, going from 28 to 31 stars with
     * a threshold of 30 at level 2 logs event 28.
     */
    public int updateUnlocks() {
        // Index i holds the state of level i + 2, which the comparison loop below relies on.
        boolean[] wasUnlocked = new boolean[3];
        wasUnlocked[0] = isLevelUnlocked(2);
        wasUnlocked[1] = isLevelUnlocked(3);
        wasUnlocked[2] = isLevelUnlocked(4);
        // Must run between the two snapshots, since it is what can change the totals the
        // comparison uses.
        int awardedPoints = progressStore.completePuzzle(GameTimer.getInstance().getElapsedMillis());
        for (int i = 0; i < 3; i++) {
            if (wasUnlocked[i] != isLevelUnlocked(i + 2)) {
                markAchievementPending();
                switch (i) {
                    case 0:
                        AnalyticsTracker.getInstance().logEvent(28);
                        break;
                    case 1:
                        AnalyticsTracker.getInstance().logEvent(29);
                        break;
                    case 2:
                        AnalyticsTracker.getInstance().logEvent(30);
                        break;
                }
            }
        }
        // Sets the save to happen later in saveIfNeeded instead of writing now.
        needsSave = true;
        return awardedPoints;
    }

    public void markShopAsked() {
        shopAskEnabled = false;
        SharedPreferences sharedPerf = appContext.getSharedPreferences("shopNotAskYet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPerf.edit();
        editor.clear();
        editor.putLong("shopNotAskYet", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * true sets the first pending event and false the second; both are shown, or dropped, in
     * flushPendingEvents.
     */
    public void queuePendingEvent(boolean isFirstEvent) {
        if (isFirstEvent) {
            pendingFirstEvent = true;
        } else {
            pendingSecondEvent = true;
        }
    }

    public void markAchievementPending() {
        achievementPending = true;
    }

    /**
     * Shows the achievement toast on its own, and at most one of the two pending-event toasts,
     * with the first taking priority. All three flags are then cleared, so a second pending event
     * behind a first one is dropped.
     */
    public void flushPendingEvents() {
        if (achievementPending) {
            ToastOverlay.getInstance().showAtZero(9);
        }
        if (pendingFirstEvent) {
            ToastOverlay.getInstance().showLongAt(39, 1);
        } else if (pendingSecondEvent) {
            ToastOverlay.getInstance().showLongAt(40, 1);
        }
        pendingFirstEvent = false;
        pendingSecondEvent = false;
        achievementPending = false;
    }

    /**
     * True when counter slot 3 in the progress store is zero.
     */
    public boolean hasNoHintsUsed() {
        return progressStore.getCount(3) == 0;
    }

    public void saveProgress() {
        progressStore.unlockNext();
    }

    /**
     * Stores the star range between the total before the current puzzle's stars and the next
     * threshold the player had not yet reached, for getHintTarget and getHintTargetMax. The search
     * starts at index 2 of bonusPoints.
     */
    public void computeHintRange() {
        hintRangeMin = -1;
        hintRangeMax = -1;
        if (!FeatureFlags.getInstance().isAllUnlocked()) {

            // Subtracting the current puzzle's stars gives the total from before this puzzle, so a
            // threshold crossed by this puzzle is still chosen.
            int previousTotal = getTotalSolved() - NumberPuzzle.getInstance().getStarCount();
            for (int levelIndex = 2; levelIndex < ScaleUtil.bonusPoints.length; levelIndex++) {
                if (previousTotal < ScaleUtil.bonusPoints[levelIndex]) {
                    // Uses the first level from index 2 whose threshold is still above previousTotal.
                    // With thresholds 30 and 60 at indexes 2 and 3, a total of 47 with 3 stars
                    // gives previousTotal 44, min 47 and max 60. Both stay -1 when everything is
                    // unlocked or no threshold is above.
                    hintRangeMin = Math.min(previousTotal + NumberPuzzle.getInstance().getStarCount(), ScaleUtil.bonusPoints[levelIndex]);
                    hintRangeMax = ScaleUtil.bonusPoints[levelIndex];
                    break;
                }
            }
        }
    }

    /**
     * Fires a hint in two steps while the window has focus. The first call arms hintPending and
     * records the time, and a later call made more than 500 ms after that processes the hint and
     * disarms it. Calls within 500 ms, or without focus, change nothing.
     */
    public void checkHintTrigger() {
        // elapsedRealtime is a monotonic clock, so changes to the wall clock do not shorten or
        // stretch the wait.
        if (activity.hasWindowFocus() && hintPending && SystemClock.elapsedRealtime() - lastHintTime > 500) {
            Log.i("DebugHint", "checkIfHintToGive 2");
            NumberPuzzle.getInstance().processPendingHint();
            hintPending = false;
        } else if (activity.hasWindowFocus() && !hintPending) {
            Log.i("DebugHint", "checkIfHintToGive trigged");
            hintPending = true;
            lastHintTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Writes the count to its own preference file, named after the main file with "howTo" added,
     * under the key "howToErase", and caches it so getHowToCount stops reading preferences.
     */
    public void saveHowToCount(int count) {
        SharedPreferences sharedPref = appContext.getSharedPreferences((appContext.getString(R.string.preference_file_id)+"howTo"), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putInt("howToErase", count);
        editor.commit();
        howToCount = count;
        Log.i("DebugDebut", "nb how To: "+count);
    }

    public long getBestTime(int catalogIndex) {
        // Indexes outside 0 to 3 return 0 without asking the store.
        if (catalogIndex >= 4 || catalogIndex < 0) {return 0;}
        return progressStore.getBestTime(catalogIndex);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int incrementCount(int slot) {
        return progressStore.incrementCount(slot);
    }

    public int getHintTarget() {
        return hintRangeMin;
    }

    public int getSelectedPuzzle() {
        return selectedPuzzle;
    }

    public float getFontScale() {
        return fontScale;
    }

    public float getTextScale() {
        return textScale;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * True only when at least 15 hours (54,000,000 ms) have passed since the first launch and the
     * love-ask flag is still on.
     */
    public boolean isReviewEligible() {
        if (System.currentTimeMillis() - firstOpenDate < 1000 * 60 * 60 * 15) return false;

        return loveAskEnabled;
    }

    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Before saveHowToCount has run, each call reads preferences again, with 0 when nothing is
     * stored. The value read is not cached.
     */
    public int getHowToCount() {
        if (howToCount == -1){
            SharedPreferences sharedPref = appContext.getApplicationContext().getSharedPreferences(appContext.getString(R.string.preference_file_id)+"howTo", Context.MODE_PRIVATE);
            return sharedPref.getInt("howToErase", 0);
        }
    return howToCount;
    }

    /**
     * The star total from the store; unlock checks and computeHintRange both depend on it.
     */
    public int getTotalSolved() {
        return progressStore.getTotalStars();
    }

    public int getHintTargetMax() {
        return hintRangeMax;
    }

    /**
     * Puzzles are split into asset files of 80. For catalog 1, index 5 uses file EpuzzlesB.xml and
     * id B5, while index 165 uses EpuzzlesB-2.xml and id B-25. Parse and I/O errors are logged and
     * printed, and no puzzle is started.
     */
    public void loadPuzzleFromXml(int catalogIndex, int puzzleIndex) {
        SafeLog.log("getPuzzleFromXML ", "set-num " + catalogIndex + "-" + puzzleIndex);
        String setSuffix = "";
        // Indexes 0 to 79 have no suffix, so the first file in each group has no "-0" in its name.
        if (puzzleIndex >= 80) {
            setSuffix = "-" + String.valueOf(puzzleIndex / 80);
        }
        // The id uses the index within the file (index % 80), while parsePuzzleXml still receives
        // the full puzzleIndex.
        String puzzleKey = puzzleGroups[catalogIndex] + setSuffix + String.valueOf(puzzleIndex % 80);
        // try-with-resources closes the asset stream whether parsing finishes, stops early or
        // throws.
        try (InputStream stream = appContext.getAssets().open("Epuzzles" + puzzleGroups[catalogIndex] + setSuffix + ".xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // Namespaces are off, so tag names are matched as plain strings in parsePuzzleXml.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parsePuzzleXml(parser, catalogIndex, puzzleIndex, puzzleKey);
        } catch (XmlPullParserException ex) {
            SafeLog.log("getPuzzleFromXML ", "Can't find puzzle " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            SafeLog.log("getPuzzleFromXML ", "Can't find puzzle " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Encodes the same serialized string that saveGame stores, using the platform's default
     * charset, the same one loadFromCloud uses to decode.
     */
    public byte[] getProgressBytes() {
        return progressStore.serialize().getBytes();
    }

    public float getScreenScale() {
        return screenScale;
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    public boolean shouldShowShopAsk() {
        return shopAskEnabled;
    }

    /**
     * Asks the store for the progress of whichever catalog the navigator currently shows, not one
     * chosen by the caller.
     */
    public float getProgressFraction() {
        return progressStore.getProgress(PageNavigator.getInstance().getCatalog());
    }

    public float getViewWidth() {
        return viewWidth;
    }

    /**
     * Counts how-to openings since the last puzzle start. From the third opening on, counts whose
     * remainder mod 3 is 0 or 1 (3, 4, 6, 7, 9 and so on) queue the first pending event, but only
     * when flag 15 is not set and the navigator's catalog is below 2.
     */
    public void incrementHowTo() {
        howToOpenCount += 1;
        if(howToOpenCount>= 3) {
            if (howToOpenCount % 3 < 2) {
                if (!FeatureFlags.getInstance().isFlagSet(15)) {
                    if (PageNavigator.getInstance().getCatalog() < 2) {
                        queuePendingEvent(true);
                    }
                }
            }

        }
    }


}
