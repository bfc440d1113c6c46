package com.galvino.numbers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Holds every paint, path, shape and hit area the screens use, so one instance serves all frames
 * for a given view size; no draw method creates paints.
 */
public class DrawGui
{
    // -- Drawing tools -- //
    private float symbolCellSize;

    /**
     * Fill paints. greenPaint to purplePaint are fixed to the first four primary colours, while
     * primaryFillPaint, wallPaint and deepPaint get their colours from refreshThemeColors.
     */
    private Paint backgroundPaint, buttonPaint, glowPaint, primaryFillPaint, wallPaint, deepPaint, greenPaint,orangePaint,yellowPaint,purplePaint;

    /**
     * Text paints; their sizes are fractions of viewWidth or unit, and the body-style paints are
     * also multiplied by GameManager's layout and font scales.
     */
    private Paint digitPaint, textPaint, hintTextPaint, titlePaint, bodyPaint, smallBodyPaint, smallTextPaint, leftTextPaint, darkBluePaint,bluePaint,arrowPaint,titleSmallPaint;

    /**
     * Stroke paints for outlines and the progress line; lineTipPaint is recoloured by
     * refreshThemeColors.
     */
    private Paint wideStrokePaint, barOutlinePaint,lineStrokePaint,lineTipPaint;

    /**
     * Paint for the background fill and rays; drawBackgroundAlpha sets its alpha on each call and
     * sets it back to 255 afterwards.
     */
    Paint fadePaint;

    /**
     * Its alignment is switched to RIGHT for the corner score on the main page and back to CENTER
     * straight after, because the lock counts on locked levels use it centred.
     */
    private Paint scorePaint;

    private Paint outlinePaint;

    /**
     * ribbonPaint fills the record ribbons and the game-over panel; shadowPaint gets its colour
     * and corner effect in refreshThemeColors.
     */
    private Paint ribbonPaint, shadowPaint;

    /**
     * starPaint draws earned stars and their bursts, unearnedStarPaint the missing ones; drawStars
     * overwrites both alphas every frame.
     */
    private Paint starPaint, unearnedStarPaint,symbolPaint;

    private Paint ringPaint;
    private Paint ribbonStrokePaint;
    private Paint dimPaint;

    /**
     * Scratch paths, reset before each shape so one instance serves every wedge and both arrows.
     */
    Path wedgePath;
    Path arrowPath;
    private Path ribbonPath = new Path();

    /**
     * Index i holds the primary and deep colour of theme i; the fill at index 3 is recoloured to
     * shadowColors[3] after the loop in initPaints.
     */
    private Paint[] levelFillPaints, levelStrokePaints;

    /**
     * Rounded-corner effects whose radii are fractions of cornerRadius (1% of the view height);
     * the draw methods swap them on shared paints.
     */
    CornerPathEffect smoothCorner,smallCorner,mediumCorner,tinyCorner,largeCorner;

    // -- Cached bounds & dims -- //
    private Rect topRect, panelRect, itemRect;
    /**
     * viewWidth and viewHeight start as the constructor sizes and are replaced by the canvas size
     * on each background draw; unit is 7% and smallUnit 2.5% of the starting height.
     */
    private float viewWidth, viewHeight, unit,smallUnit;
    /**
     * Horizontal centre of the view, and the y of the header hex stack at 9% of the height.
     */
    private float centerX = 0f, topY = 0f;

    /**
     * A fixed 84% of the view height, so a 2000 px view gives about 1680.
     */
    public float getPanelHeight()
    {
        return viewHeight * 0.84000003f;
    }

    /**
     * Space left below 98% of the height once the panel is taken: 0.98h - 0.84h = 0.14h, about 280
     * for a 2000 px view.
     */
    public float getRemainingHeight()
    {
        return  .98f * viewHeight-getPanelHeight();
    }
    private float centerPX = 0f, centerPY = 0f;         // origin of the background rays
    private float originX, originY;                      // offset
    private float cornerRadius;                          // corner radius
    // -- Fixed small coords -- //
    private float leftX, midY, rightX, bottomY;
    private float lineSpacing = 1.2f;          // line spacing factor for multiline text

    /**
     * Style index last applied to the paints; it indexes the ThemeColors arrays directly, so it
     * must stay within their length.
     */
    private int lastTheme = -1;
    /**
     * Set by drawTopPanel on page 7; while true, drawHintPanel draws nothing and leaves hit slot 3
     * as it was.
     */
    private boolean rateHidden = false;
    /**
     * Opaque light grey shared by the progress track and the count text in drawProgressBar.
     */
    private int progressTrackColor = Color.parseColor("#EEEEEE");

    /**
     * Output points reused by clipRayToBounds for the two edges of each background wedge.
     */
    Point rayStart;
    Point rayEnd;

    // -- Shapes -- //
    private CircleShape starCircle, plusCircle;
    /**
     * Drawn at the top right of the main page with glowPaint, beside the solved count.
     */
    CircleShape cornerBadge;

    /**
     * titleCircle, centerCircle, dotCircle and badgeCircle are concentric at (centerX, topY) with
     * radii 1.1, 1, 0.78 and about 0.8 units, drawn largest first to form the header badge; the
     * card methods move them with drawTranslated.
     */
    private HexCell titleCircle, dotCircle, centerCircle, badgeCircle, circleTop, circleMid, circleLow,symbolCircle,hintButtonCircle;
    private HexCell barCircle;
    /**
     * The four round buttons of the game-over card, in one row from left to right.
     */
    private LayeredCircle leftCircle, innerLeftCircle, innerRightCircle, rightCircle;
    /**
     * One circle per level on the main page, in the 2 by 2 grid built by initLevelCircles.
     */
    private LayeredCircle[] levelCircles;
    /**
     * Rectangle polygon across the header from leftX to rightX and from midY to bottomY.
     */
    private Shape headerShape;
    /**
     * Touch regions addressed by fixed slot numbers that callers of isHit share. A slot keeps its
     * last bounds until some draw method sets or clears it again, and several pages reuse a slot;
     * slot 3, for example, is the back button on more than one page.
     */
    private HitArea[] hitAreas;
    /**
     * One region per level circle, set on each main-page draw and tested by findHitIndex.
     */
    private HitArea[] levelHitAreas;

    private Context context;

    /**
     * barRect is the fixed bar outline; barFillRect is rewritten on each drawBar to cover the
     * filled part.
     */
    private Rect barRect, barFillRect;

    /**
     * Eight values per array, one per burst particle of an earned star. drawStars loops over
     * burstScales.length and reads the other arrays at the same index, so all four must keep the
     * same length.
     */
    private float[] burstLifts,burstDrops,burstScales, burstDrifts;
    /**
     * Number of background wedges; drawBackgroundAlpha raises an odd value to the next even one.
     */
    private int wedgeCount = 44;
    /**
     * Share of each wedge's angle step that is filled; a value outside 0..1 is reset to 0.5.
     */
    private float wedgeOffset = .3f;

    /**
     * Scratch bounds for measuring the width of one digit in drawTimer.
     */
    Rect textBoundsRect = new Rect();

    private float textBaseline;
    /**
     * Vertical centring offset for titleSmallPaint, computed the same way as textBaseline.
     */
    private float timerBaseline;

    // Finds where a ray from the view center at the given angle leaves the view
    private void clipRayToBounds(Point output, float angle)
    {
        // Brings an angle just past a full turn back into range with one subtraction; the wedge
        // loop never passes 2π plus its start offset, so once is enough there.
        if (angle > 2 * Math.PI) angle -= (float) (2 * Math.PI);

        // Chooses the corner the ray heads for. Screen y grows downward, so angles from 0 to π/2
        // point right and down toward (viewWidth, viewHeight), π/2 to π left and down, π to 3π/2
        // up and left toward (0, 0), and 3π/2 to 2π up and right.
        float xBound = -1, yBound = -1;
        if (angle >= (3 * Math.PI / 2) && angle <= 2 * Math.PI) {
            xBound = viewWidth;
            yBound = 0f;
        }
        else if (angle <= (Math.PI / 2) && angle >= 0) {
            xBound = viewWidth;
            yBound = viewHeight;
        }
        else if (angle >= (Math.PI / 2) && angle <= Math.PI) {
            xBound = 0f;
            yBound = viewHeight;
        }
        else {
            xBound = 0f;
            yBound = 0f;
        }
        // Both crossings are measured from the ray origin centerPX/centerPY, which
        // drawBackgroundAlpha sets.
        float deltaX = (yBound - centerPY) / (float) Math.tan(angle);
        float horizontalEdgeX = deltaX + centerPX;
        float deltaY = (xBound - centerPX) * (float) Math.tan(angle);
        float verticalEdgeY = deltaY + centerPY;

        // A horizontal crossing beyond either side means the ray leaves through the vertical edge
        // first, so that point is kept instead.
        if ((horizontalEdgeX < 0) || (horizontalEdgeX > viewWidth)) {
            output.set(xBound, verticalEdgeY);
        }
        else {
            output.set(horizontalEdgeX, yBound);
        }
    }
    private void initHitAreas()
    {
        // The slot count covers every index the draw methods use, 0 to 33.
        final int num = 34;
        hitAreas = new HitArea[num];
        for (int i = 0; i < num; i++)
            hitAreas[i] = new HitArea();

        // Four level regions; index i matches levelCircles[i].
        levelHitAreas = new HitArea[4];
        for (int i = 0; i < 4; i++)
            levelHitAreas[i] = new HitArea();
    }

    private void initLevelCircles()
    {
        // Circles sit at 30% and 70% of the width and 54% and 75% of the height, filled row by
        // row, so index i is level i + 1 in drawMainPage. For a 1000 by 2000 view, unit is 140,
        // the radius 175 and the centres (300, 1080), (700, 1080), (300, 1500) and (700, 1500).
        float levelCircleR = 1.25f * unit;

        float[] xf = {.3f, .7f};
        float[] yf = {.54f, .75f};

        float[] cx = new float[4], cy = new float[4];
        cx[0] = xf[0] * viewWidth; cy[0] = yf[0] * viewHeight;
        cx[1] = xf[1] * viewWidth; cy[1] = yf[0] * viewHeight;
        cx[2] = xf[0] * viewWidth; cy[2] = yf[1] * viewHeight;
        cx[3] = xf[1] * viewWidth; cy[3] = yf[1] * viewHeight;

        levelCircles = new LayeredCircle[4];
        for (int i = 0; i < 4; i++)
            levelCircles[i] = new LayeredCircle(cx[i], cy[i], levelCircleR);
    }

    /**
     * Fill with the smooth corner effect, which replaces any effect the paint had before.
     */
    private void setFillColor(Paint paint, int color)
    {
        applyFill(paint, color, true);
    }
    /**
     * Sets fill style and colour; with useSmoothCorner false, the paint keeps whatever path effect
     * it already has.
     */
    private void applyFill(Paint paint, int color, boolean useSmoothCorner)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (useSmoothCorner)
            paint.setPathEffect(smoothCorner);
    }

    // Updates main rectangle layout
    private void updateLayout()
    {
        // topRect is 9 units tall and centred on h / 2.2; panelRect spans 3.4 to 6.4 units below
        // its top. For a 1000 by 2000 view (unit 140, leftX 20, rightX 980), topRect is 20, 279 to
        // 980, 1539 and panelRect is 20, 755 to 980, 1175.
        topRect.set(Math.round(leftX), Math.round((viewHeight / 2.2f) - (4.5f * unit)), Math.round(rightX), Math.round((viewHeight / 2.2f) + (4.5f * unit)));

        panelRect.set(Math.round(leftX), Math.round((float) topRect.top + 3.4f * unit), Math.round(rightX), Math.round((float) topRect.top + 6.4f * unit));
    }


    /**
     * Builds every paint from the current sizes, so it must run after viewWidth, viewHeight, unit,
     * smallUnit, cornerRadius and badgeCircle are set; the constructor calls it once, after the
     * shapes.
     */
    private void initPaints()
    {
        // Smooth corners
        smoothCorner = new CornerPathEffect(cornerRadius);
        tinyCorner = new CornerPathEffect(cornerRadius * .1f);
        smallCorner = new CornerPathEffect(cornerRadius * .2f);
        mediumCorner = new CornerPathEffect(cornerRadius * .35f);
        new CornerPathEffect(cornerRadius * .5f);
        largeCorner = new CornerPathEffect(cornerRadius * .7f);

        // Fill base
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        purplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Fixed to the first four primary colours, not to the current theme.
        greenPaint.setColor(ThemeColors.primaryColors[0]);
        orangePaint.setColor(ThemeColors.primaryColors[1]);
        yellowPaint.setColor(ThemeColors.primaryColors[2]);
        purplePaint.setColor(ThemeColors.primaryColors[3]);


        ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        buttonPaint.setColor(Color.WHITE);
        // White buttons with small rounded corners; glowPaint below is the same white at alpha
        // 200.
        buttonPaint.setPathEffect(smallCorner);

        glowPaint.setColor(Color.WHITE);
        glowPaint.setAlpha(200);
        glowPaint.setPathEffect(tinyCorner);

        // Outlines
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Outline width is 15% of smallUnit, so 7.5 px when smallUnit is 50.
        outlinePaint.setStrokeWidth(smallUnit * .15f);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setPathEffect(smoothCorner);

        wideStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wideStrokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 1% of the view width.
        wideStrokePaint.setStrokeWidth(viewWidth * .01f);
        wideStrokePaint.setColor(Color.WHITE);

        barOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barOutlinePaint.setStyle(Paint.Style.STROKE);
        barOutlinePaint.setStrokeWidth(smallUnit * .15f);
        barOutlinePaint.setColor(Color.WHITE);
        barOutlinePaint.setPathEffect(smallCorner);

        // Level-specific
        levelFillPaints = new Paint[4];
        levelStrokePaints = new Paint[4];
        for (int i = 0; i < 4; i++)
        {
            levelFillPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            levelStrokePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            // setFillColor styles both arrays as fills with smooth corners, the stroke array
            // included.
            setFillColor(levelFillPaints[i], ThemeColors.primaryColors[i]);
            setFillColor(levelStrokePaints[i], ThemeColors.deepColors[i]);
        }
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setFillColor(bluePaint, ThemeColors.blueColor);
        setFillColor(darkBluePaint, ThemeColors.darkBlueColor);

        // shadow color
        setFillColor(levelFillPaints[3], ThemeColors.shadowColors[3]);

        setFillColor(backgroundPaint, Color.WHITE);

        // Text paints
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Title size is 0.124 × 0.57 of the width with no font scale, about 70.7 px for a 1000 px
        // wide view.
        titlePaint.setTextSize(viewWidth * 0.124f * 0.57f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(GameManager.getInstance().montserratTypeface);

        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Body size multiplies layout scale, font scale and 0.124 × 0.38 of the width; with both
        // scales at 1 and a 1000 px width that is about 47.1 px. smallTextPaint uses 0.28 in place
        // of 0.38, and smallBodyPaint uses the same 0.38.
        bodyPaint.setTextSize(GameManager.getInstance().getLayoutScale() * GameManager.getInstance().getFontScale() * viewWidth * 0.124f * .38f);
        bodyPaint.setTextAlign(Paint.Align.CENTER);
        bodyPaint.setTypeface(GameManager.getInstance().currentTypeface);

        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setTextSize(GameManager.getInstance().getLayoutScale() * GameManager.getInstance().getFontScale() * viewWidth * 0.124f * .28f);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTypeface(GameManager.getInstance().currentTypeface);

        smallTextPaint.setColor(ThemeColors.darkColors[1]);

        smallBodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallBodyPaint.setTextSize(GameManager.getInstance().getLayoutScale() * GameManager.getInstance().getFontScale() * viewWidth * 0.124f * .38f);
        smallBodyPaint.setTextAlign(Paint.Align.CENTER);
        smallBodyPaint.setTypeface(GameManager.getInstance().currentTypeface);


        leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftTextPaint.setColor(Color.WHITE);
        // Left-aligned label paint; drawConfirm resets its size and alignment for each shop row.
        leftTextPaint.setTextSize(GameManager.getInstance().getLayoutScale() * GameManager.getInstance().getFontScale() * viewWidth * .038f);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        leftTextPaint.setTypeface(GameManager.getInstance().currentTypeface);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStyle(Paint.Style.STROKE);
        // Arrow stroke is 8% of the badge radius, so badgeCircle must exist before this call.
        arrowPaint.setStrokeWidth(badgeCircle.getRadius() * .08f);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);

        titleSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Timer digits use the layout scale only, not the font scale.
        titleSmallPaint.setTextSize(GameManager.getInstance().getLayoutScale() * viewWidth * 0.124f * .4f);


        titleSmallPaint.setTextAlign(Paint.Align.CENTER);
        titleSmallPaint.setTypeface(GameManager.getInstance().montserratTypeface);

        // Adding this to a centre y centres the timer glyphs on it.
        timerBaseline=-(titleSmallPaint.descent() + titleSmallPaint.ascent()) / 2f;



        ribbonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ribbonStrokePaint.setStyle(Paint.Style.STROKE);
        // Ribbon stroke is 3% of a unit; its colour comes from refreshThemeColors.
        ribbonStrokePaint.setStrokeWidth(unit*0.03f);

        // For ring
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(200);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        // Ring width is 13% of a unit.
        ringPaint.setStrokeWidth(unit * .13f);

        lineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineStrokePaint.setStyle(Paint.Style.STROKE);
        lineStrokePaint.setAlpha(200);
        lineStrokePaint.setColor(progressTrackColor);
        lineStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Track and tip share one width, 1.5% of the height, so the tip covers the track exactly.
        lineStrokePaint.setStrokeWidth(viewHeight*.015f);

        lineTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineTipPaint.setStyle(Paint.Style.STROKE);
        lineTipPaint.setAlpha(200);

        lineTipPaint.setStrokeCap(Paint.Cap.ROUND);
        lineTipPaint.setStrokeWidth(viewHeight*.015f);
        // This call must stay after primaryFillPaint is first used here and after ribbonStrokePaint,
        // titleSmallPaint and lineTipPaint are created, because it sets colours on all of them.
        // lastTheme starts at -1, so this first call always applies the colours. primaryFillPaint gets
        // its colour only through this call.
        refreshThemeColors();

        // Accent star fill; drawStars overwrites its alpha frame by frame.
        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPaint.setColor(ThemeColors.accentColor);
        starPaint.setPathEffect(smallCorner);

        unearnedStarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unearnedStarPaint.setColor(ThemeColors.overlayColor);
        unearnedStarPaint.setPathEffect(smallCorner);

        symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent white (alpha 200) for the level symbol cells.
        symbolPaint.setColor(Color.argb(200, 255, 255, 255));
        symbolPaint.setPathEffect(smallCorner);

        // Number & text
        digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitPaint.setColor(Color.WHITE);
        // Digit size is half a unit. The same paint draws the active number, the question mark,
        // the plus sign, the ON and OFF labels and the page-7 labels.
        digitPaint.setTextSize(unit * .5f);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTypeface(GameManager.getInstance().montserratTypeface);
        // Precompute baseline for top-level digits
        // Adding this to a centre y draws text vertically centred on it. For example, ascent -40
        // and descent 10 give an offset of 15.
        textBaseline = -(digitPaint.descent() + digitPaint.ascent()) / 2f;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);


        // Base size for textPaint. drawRecordRibbon, drawRateButton and drawProgressBar scale it
        // down and divide it back, so this size must come back intact after each of them.
        textPaint.setTextSize(unit * 0.57f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(GameManager.getInstance().montserratTypeface);

        hintTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintTextPaint.setColor(Color.WHITE);
        hintTextPaint.setAlpha(170);
        // Settings labels: 0.38 unit times the font scale, at alpha 170.
        hintTextPaint.setTextSize((unit * .38f) * GameManager.getInstance().getFontScale());

        hintTextPaint.setTextAlign(Paint.Align.CENTER);
        hintTextPaint.setTypeface(GameManager.getInstance().currentTypeface);

        hintTextPaint.descent();
        hintTextPaint.ascent();

        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAlpha(200);
        // Score text at one third of a unit; drawMainPage also uses it for the counts on locked
        // levels.
        scorePaint.setTextSize(unit * .33f);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTypeface(GameManager.getInstance().montserratTypeface);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Grey at alpha 150, laid over shop rows to dim them.
        dimPaint.setColor(Color.GRAY);

        dimPaint.setAlpha(150);
        dimPaint.setPathEffect(smoothCorner);
    }

    private boolean shouldShowPlayGames()
    {
        // True only when PlayServicesManager reports a signed-in player and feature flag 2 is set;
        // it gates the leaderboard and achievement icons.
        return PlayServicesManager.getInstance().isSignedIn() && FeatureFlags.getInstance().isFlagSet(2);
    }

    private void drawRecordRibbon(Canvas canvas, boolean rightSide, boolean showRecordText)
    {
        // Ribbon width is 18% of the view width and its height 1.45 title radii, hanging down from
        // topRect.top.
        float ribbonWidth = viewWidth * 0.18f;
        float ribbonHeight = titleCircle.getRadius() * 1.45f;
        // Compute center X of the ribbon
        float centerX = rightSide ? topRect.right + titleCircle.getCenterX() + titleCircle.getRadius()*.87f : topRect.left + titleCircle.getCenterX() - titleCircle.getRadius()*.87f;

        // The halving makes the local centerX the midpoint between the card edge and a point 0.87
        // title radii beside the title hex centre. For a 1000 by 2000 view with the title hex
        // centred at 500 (radius 154, card edges 20 and 980), the right ribbon centres at (980 +
        // 500 + 134) / 2 = 807 and the left one at (20 + 500 - 134) / 2 = 193.
        centerX /=2;
        float startX = centerX - ribbonWidth / 2;
        float endX = centerX + ribbonWidth / 2;
        float startY = topRect.top;
        float endY = topRect.top + ribbonHeight;

        // Five-point outline: the top edge, down the right side, in to a notch on the centre line
        // at 78% of the height, out to the bottom left, then closed.
        ribbonPath.reset();
        ribbonPath.moveTo(startX, startY);
        ribbonPath.lineTo(endX, startY);
        ribbonPath.lineTo(endX, endY);
        ribbonPath.lineTo(centerX, startY + 0.78f * ribbonHeight); // notch point
        ribbonPath.lineTo(startX, endY);
        ribbonPath.close();

        // Draw the ribbon
        canvas.drawPath(ribbonPath, ribbonPaint);


        if (showRecordText)
        {
            // textPaint is shared, so the size is scaled here and divided back by the same
            // factors afterwards. Both calls must use the same font scale for the size to return
            // exactly.
            textPaint.setTextSize(textPaint.getTextSize() * 0.45f * GameManager.getInstance().getFontScale());
            canvas.drawText("NEW", centerX, startY + 0.35f * ribbonHeight, textPaint);
            canvas.drawText("RECORD", centerX, startY + ribbonHeight *.62f, textPaint);
            textPaint.setTextSize(textPaint.getTextSize() / 0.45f / GameManager.getInstance().getFontScale());
        }
        else{
            // Without the record text, the ribbon carries the small icon, placed 39% of the way
            // down.
            GameManager.getInstance().deadIconSmall.drawAt(centerX ,startY + ribbonHeight *.39f,canvas);
        }
    }

    private void drawLevelSymbol(Canvas canvas, int level, float centerX, float centerY, float baseSize)
    {
        // A null canvas is reported to Crashlytics and nothing is drawn; the other draw methods
        // use the same guard.
        if (canvas == null)
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawLevelSymbol"));
            return;
        }

        // Cells are 21% of baseSize, and lateralOffset is √3/2 of that, the half-width of a hex
        // cell, so neighbours touch side by side. With baseSize 140, the radius is 29.4 and
        // lateralOffset about 25.5.
        float radius = baseSize * 0.21f;
        float lateralOffset = (float) Math.sqrt(3) * radius / 2f;

        // Places the cells as a honeycomb: one in the centre, two on a diagonal, three as a
        // triangle, and four as two staggered rows of two; any other level draws nothing.
        switch (level)
        {
            case 1:
                symbolCircle.drawScaled(radius, centerX, centerY, canvas, symbolPaint);
                break;

            case 2:
                // Each cell is offset 0.75 radius up or down, so the rows are 1.5 radii apart, the
                // vertical spacing of packed hexes.
                symbolCircle.drawScaled(radius, centerX + 0.5f * lateralOffset, centerY - 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX - 0.5f * lateralOffset, centerY + 0.75f * radius, canvas, symbolPaint);
                break;

            case 3:
                symbolCircle.drawScaled(radius, centerX + lateralOffset, centerY - 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX - lateralOffset, centerY - 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX, centerY + 0.75f * radius, canvas, symbolPaint);
                break;

            case 4:
                symbolCircle.drawScaled(radius, centerX + 0.5f * lateralOffset, centerY + 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX - 0.5f * lateralOffset, centerY - 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX + 1.5f * lateralOffset, centerY - 0.75f * radius, canvas, symbolPaint);
                symbolCircle.drawScaled(radius, centerX - 1.5f * lateralOffset, centerY + 0.75f * radius, canvas, symbolPaint);
                break;
        }
    }

    private void drawLevelSymbolAt(Canvas canvas, int level, LayeredCircle circle,float yoff)
    {
        // The symbol sits at the circle's getCenterX and getTopY, moved by yoff for the press
        // animation, with a base size of 1.3 times the circle's radius.
        float x = circle.getCenterX();
        float y = circle.getTopY() + yoff;
        drawLevelSymbol(canvas, level, x, y, circle.getRadius() * 1.3f);
    }

    private void drawRateButton(Canvas canvas)

    {float titleY = topRect.bottom;
        float off = .006f*viewHeight;
        Log.i("ratenow", "draw");
      // Half-width of the backing bar as a fraction of the view width; it grows with the label
      // length but counts no fewer than 10 characters: max(10, n) × 0.2 / 11. A 25-character label
      // gives about 0.455, a bar from 4.5% to 95.5% of the width; shorter labels give 0.182, from
      // 31.8% to 68.2%.
      float ratio=  (float)Math.max(10,context.getString(R.string.rateTheGame).length())*0.2f;
        ratio/=11f;
        // The bar is 1.4 text sizes tall around topRect.bottom and moves down by up to 0.6% of the
        // height with press animation 44.
        canvas.drawRect(viewWidth*(0.5f-ratio), titleY-textPaint.getTextSize()*0.7f+ButtonAnimation.getInstance().getProgressFor(44)*off, viewWidth*(ratio+0.5f),titleY+textPaint.getTextSize()*0.7f+ButtonAnimation.getInstance().getProgressFor(44)*off, primaryFillPaint);

        // Slot 25 covers 30% to 70% of the width whatever width the bar is drawn at, over the
        // bar's height without the press offset.
        hitAreas[25].setBounds(titleY-textPaint.getTextSize()*0.7f, viewWidth*0.3f, titleY+textPaint.getTextSize()*0.7f, viewWidth*0.7f);
        // textPaint is shrunk to 0.6 × font scale and divided back after drawing; the label's
        // baseline uses the shrunk size.
        textPaint.setTextSize(textPaint.getTextSize() * 0.6f * GameManager.getInstance().getFontScale());
        canvas.drawText(context.getString(R.string.rateTheGame), viewWidth * 0.5f, titleY+textPaint.getTextSize()*0.4f+off*ButtonAnimation.getInstance().getProgressFor(44), textPaint);
        textPaint.setTextSize(textPaint.getTextSize() / 0.6f / GameManager.getInstance().getFontScale());
    }

    private void drawProgressBar(Canvas canvas)
    {
        // The track spans 15% to 85% of the width at 97% of the height.
        float startX = viewWidth*0.15f;
        float y = viewHeight * .97f;

        float width = viewWidth*0.7f;

        // Refreshes the hint range before reading it; a maximum of -1 hides the bar, the count and
        // both icons.
        GameManager.getInstance().computeHintRange();

        if (GameManager.getInstance().getHintTargetMax()!=-1) {
            // Share filled by the tip line. For example, target 3 of 12 gives 0.25, so the tip
            // ends at 15% + 0.25 × 70% = 32.5% of the width.
            float progress = (float) GameManager.getInstance().getHintTarget() / GameManager.getInstance().getHintTargetMax();
            // Draw count text
            textPaint.setTextSize(textPaint.getTextSize() * 0.5f);
            // The count is drawn at half of textPaint's size in the track colour; the size and the
            // white colour are put back right after.
            textPaint.setColor(progressTrackColor);
            canvas.drawText(Integer.toString(GameManager.getInstance().getHintTarget())+"/"+Integer.toString(GameManager.getInstance().getHintTargetMax()), viewWidth / 2f, viewHeight*.95f, textPaint);
            textPaint.setColor(Color.WHITE);

            textPaint.setTextSize(textPaint.getTextSize() / 0.5f);

            // Progress
            canvas.drawLine(startX, y, startX + width, y,lineStrokePaint);
            // The tip is drawn after the track so it stays on top.
            canvas.drawLine(startX, y, startX + width * progress, y, lineTipPaint);

            // Open lock at the right end and closed lock at the left, both slightly above the
            // line.
            GameManager.getInstance().lockOpenIcon.drawAt(viewWidth * .925f, y-viewHeight * .01f, canvas);
            GameManager.getInstance().lockClosedIcon.drawAt(viewWidth * .075f, y-viewHeight * .01f, canvas);
        }

    }

    public void hideRateButton()
    {
        // Collapses the rate button's region to zero bounds at the origin until drawRateButton
        // sets it again.
        hitAreas[25].setBounds(0,0,0,0);
    }

    public DrawGui(float width, float height, Context c)
    {

        // The context is kept for string resources and handed to ToastOverlay as well.
        context = c;
        ToastOverlay.getInstance().attach(context);
        // Per-particle burst settings: size, sideways drift as a share of the width, and fall and
        // rise as shares of the height.
        burstScales = new float[]{.6f, .8f, .4f, .7f, .25f, 1.0f, .6f, .9f};
        burstDrifts = new float[]{.25f, -.25f, .25f, -.25f, .65f, -.85f, .95f, -.65f};
        burstDrops = new float[]{1.2f, 1.2f, .65f, .85f, 2f, 1.2f, .9f, 1.4f};
        burstLifts = new float[]{.6f, .5f, .4f, .4f, .8f, .25f, .7f, .3f};

        viewWidth = width;
        viewHeight = height;

        // setting title region
        leftX = 0.04000002f * width / 2f;
        // Together with leftX and rightX (2% and 98% of the width), midY and bottomY (3.75% and
        // 14.25% of the height) bound the header that headerShape, barRect and the cards use.
        midY = 0.037500005f * height;
        rightX = 1.96f * width / 2f;
        bottomY = 0.1425f * height;

        centerX = width / 2f;
        topY = 0.09f * height;

        // Corner radius, unit and smallUnit all come from the height, so a taller view scales
        // every shape and text built from them.
        cornerRadius = 0.01f * height;

        unit = 0.07f * height;
        smallUnit = 0.025f * height;
        // symbolCircle below is built at the origin with this size and is drawn only through
        // drawScaled, at the positions drawLevelSymbol computes.
        symbolCellSize = 0.93f;

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        wedgePath = new Path();
        arrowPath = new Path();

        rayStart = new Point();
        rayEnd = new Point();

        // Header stack centred at (centerX, topY); the badge is nudged right and down by 2% and 3%
        // of a unit.
        titleCircle = new HexCell(centerX, topY, unit * 1.1f);

        centerCircle=new HexCell(centerX, topY, unit);
        dotCircle = new HexCell(centerX, topY, unit * .78f);
        badgeCircle = new HexCell(centerX + .02f * unit, topY + .03f * unit, unit * .8033999f);

        // Pause-page hexes at 20%, 50% and 80% of 98% of the height, that is 19.6%, 49% and 78.4%.
        circleTop = new HexCell(centerX, viewHeight * .98f * 0.2f, unit * 1.3f);
        circleMid = new HexCell(centerX, viewHeight * .98f * 0.5f, unit * 1.3f);
        circleLow = new HexCell(centerX, viewHeight * .98f * 0.8f, unit * 1.3f);

        // Small hint-button hex at 74% of the width on the header row.
        hintButtonCircle = new HexCell(viewWidth*0.74f, topY, unit*0.35f);

        // Hex at the left end of the progress bar, one smallUnit in radius, centred on bottomY.
        barCircle = new HexCell(leftX + 0.866f * smallUnit + 0.075f * smallUnit, bottomY, smallUnit);
        new HexCell(rightX - 0.866f * smallUnit - 0.075f * smallUnit, bottomY, smallUnit);

        // The bar runs from leftX + 0.866 smallUnit to leftX + 1.732 smallUnit + 25% of the width
        // and is one smallUnit tall. For a 1000 by 2000 view (smallUnit 50, leftX 20, bottomY 285)
        // that is 63, 260 to 357, 310. The fill rect starts out equal to it and drawBar rewrites
        // it.
        barRect = new Rect(Math.round(leftX + 1f * (0.866f * smallUnit)), Math.round(bottomY-smallUnit/2f), Math.round(leftX + 2f * (0.866f * smallUnit) + viewWidth * .25f), Math.round(bottomY+smallUnit/2f));
        barFillRect= new Rect(Math.round(leftX + 1f * (0.866f * smallUnit)), Math.round(bottomY-smallUnit/2f), Math.round(leftX + 2f * (0.866f * smallUnit) + viewWidth * .25f), Math.round(bottomY+smallUnit/2f));

        new Rect(Math.round(rightX - 1f * (0.866f * smallUnit)), Math.round(bottomY-smallUnit*1.2f/2f), Math.round(rightX - 2f * (0.866f * smallUnit) - viewWidth * .25f), Math.round(bottomY+smallUnit*1.2f/2f));
        new Rect(Math.round(rightX - 1f * (0.866f * smallUnit)), Math.round(bottomY-smallUnit*1.05f/2f), Math.round(rightX - 1.85f *(0.866f * smallUnit) - viewWidth * .25f), Math.round(bottomY+smallUnit*1.05f/2f));

        // Corners listed bottom-left, top-left, top-right, bottom-right.
        headerShape = new Shape(new float[][]
                {
                    {leftX,bottomY},
                    {leftX,midY },
                    {rightX,midY },
                    {rightX,bottomY }
                } );

        // topRect is the card area: updateLayout sets it, and drawConfirm resizes it. panelRect
        // sits inside it, and itemRect is scratch space for shop rows.
        topRect = new Rect();
        panelRect = new Rect();
        itemRect = new Rect();

        symbolCircle = new HexCell(0,0,symbolCellSize);

        // Order matters here: topRect and panelRect must exist before updateLayout fills them, and
        // buttonRowY below reads the rectangles updateLayout produced.
        updateLayout();

        // The button row sits midway between panelRect.bottom and topRect.bottom; with the bounds
        // above (1175 and 1539) that is y 1357.
        float buttonRowY = ((float) topRect.bottom + (float) panelRect.bottom) / 2f;

        // Four buttons of radius 0.7 unit with centres 1.6 units apart, at -2.4, -0.8, +0.8 and
        // +2.4 units from the centre.
        leftCircle = new LayeredCircle(centerX - unit * 2.4f, buttonRowY, unit * 0.7f);
        innerLeftCircle = new LayeredCircle(centerX - unit * 0.8f, buttonRowY, unit * 0.7f);
        innerRightCircle = new LayeredCircle(centerX + 0.8f * unit, buttonRowY, unit * 0.7f);
        rightCircle = new LayeredCircle(centerX + 2.4f * unit, buttonRowY, unit * 0.7f);

        // Plus badge drawn on barCircle for bar type 1, half a smallUnit in radius, at
        // barCircle.getX(0) and its centre y.
        plusCircle=new CircleShape(barCircle.getX(0),barCircle.getCenterY(),5,smallUnit*0.5f);

        // These shapes are built at the origin and placed at draw time through drawScaled or
        // drawTranslated.
        starCircle = new CircleShape(0,0, 5, unit*.3f);
        cornerBadge = new CircleShape(0,0, 5, unit*.25f);

        // initPaints needs badgeCircle, and initLevelCircles and initHitAreas come last; until
        // initHitAreas runs, both hit arrays are null.
        initPaints();
        initLevelCircles();
        initHitAreas();
    }

    /**
     * Tests a touch against the region a draw method last stored in slot index, which must be 0 to
     * 33.
     */
    public boolean isHit(float x, float y, int index)
    {
        return hitAreas[index].contains(x, y);
    }

    /**
     * Returns the first level index, 0 to 3, whose region holds the point, or -1 if none does; the
     * regions have bounds only after drawMainPage has run.
     */
    public int findHitIndex(float x, float y)
    {
        for(int i=0;i<4;i++){
            if(levelHitAreas[i].contains(x,y)) return i;

        }
        return -1;
    }


    public void drawNothing(Canvas canvas, int state)
    {

    }
    /**
     * Recolours the theme paints only when the style differs from lastTheme, so it can be called
     * every frame and does work only on a change.
     */
    public void refreshThemeColors()
    {
        int sty = ThemeSettings.getInstance().getStyle();

        if (sty != lastTheme)
        {
            lastTheme = ThemeSettings.getInstance().getStyle();

            ribbonStrokePaint.setColor(ThemeColors.shadowColors[lastTheme]);
            setFillColor(primaryFillPaint, ThemeColors.primaryColors[lastTheme]);
            // The ribbon fill keeps its path effect, unlike the paints set with smooth corners.
            applyFill(ribbonPaint, ThemeColors.primaryColors[lastTheme], false);

            setFillColor(wallPaint, ThemeColors.shadowColors[lastTheme]);
            setFillColor(shadowPaint, ThemeColors.shadowColors[lastTheme]);
            // Set after setFillColor, which would otherwise leave the smooth corner effect on
            // shadowPaint.
            shadowPaint.setPathEffect(smallCorner);

            titleSmallPaint.setColor(ThemeColors.shadowColors[lastTheme]);


            setFillColor(deepPaint, ThemeColors.deepColors[lastTheme]);
            titlePaint.setColor(ThemeColors.primaryColors[lastTheme]);
            bodyPaint.setColor(ThemeColors.darkColors[lastTheme]);

            smallBodyPaint.setColor(ThemeColors.primaryColors[lastTheme]);

            lineTipPaint.setColor(ThemeColors.primaryColors[lastTheme]);
        }

    }

    public void drawBottomBar(Canvas canvas)
    {
        // Fills from panelRect.bottom down to topRect.bottom, across the panel's width, with the
        // white background paint.
        canvas.drawRect(panelRect.left, (float) panelRect.bottom, panelRect.right, (float) topRect.bottom, backgroundPaint);
    }

    public void drawActiveNumber(Canvas canvas, float opacity)
    {
        if (canvas != null)
        {
            // opacity 0..1 maps to alpha 0..255; for example, 0.5 gives 128.
            int alpha = Math.round(opacity * 255f);
            digitPaint.setAlpha(alpha);

            // The number is read from NumberPuzzle at draw time, so the header shows the current
            // value.
            int activeNumber = NumberPuzzle.getInstance().getActiveNumber();

            canvas.drawText(String.valueOf(activeNumber), centerCircle.getCenterX(), centerCircle.getCenterY() + textBaseline, digitPaint);
            // Alpha goes back to full because digitPaint also draws the header number, the plus
            // sign and the switch labels.
            digitPaint.setAlpha(255);
            // The arrows go on the dot hex after the number.
            drawDirectionArrows(canvas);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawActiveNumber"));
        }

    }

    public void drawHintPanel(Canvas canvas){
        float off = .006f*viewHeight;

        // Returns before drawing or touching slot 3 when no hints have been used or rateHidden is
        // set.
        if (GameManager.getInstance().hasNoHintsUsed()||rateHidden) return;
        // The back arrow sprite matches the current style and moves down by up to 0.6% of the
        // height with press animation 16.
        Sprite back = GameManager.getInstance().arrowIcons[ThemeSettings.getInstance().getStyle()];
        back.drawAt(viewWidth * 0.1f, topY+off*ButtonAnimation.getInstance().getProgressFor(16), canvas);
        hitAreas[3].setFromRegion(back);
    }

    public void drawBackground(Canvas canvas)
    {
        drawBackgroundAlpha(canvas, 255);

    }
    public void drawBackgroundAlpha(Canvas canvas, int alpha)
    {
        // Clamps alpha to 0..255, so 300 becomes 255 and -5 becomes 0.
        alpha = Math.min(Math.max(0, alpha), 255);

        if (canvas != null)
        {
            fadePaint.setAlpha(alpha);
            // Sizes are read again from the canvas on each call, so later layout code sees the
            // canvas size, and the ray origin is the canvas centre.
            viewWidth = (float) canvas.getWidth();
            viewHeight = (float) canvas.getHeight();

            originX = 0f;
            originY = 0f;
            centerPX = originX + viewWidth / 2f;
            centerPY = originY + viewHeight / 2f;



            // While the game is paused, the view gets one flat fill and no rays.
            if (GameManager.getInstance().isPaused())
            {
                fadePaint.setColor(GameManager.getInstance().getCurrentLevel());
                canvas.drawRect(0,0,viewWidth,viewHeight,fadePaint);
            }
            else
            {
                fadePaint.setColor(ThemeColors.primaryColors[ThemeSettings.getInstance().getStyle()]);
                // setColor takes the colour's own (opaque) alpha, so the fade is set again after it.
                fadePaint.setAlpha(alpha);

                canvas.drawRect(0,0,viewWidth,viewHeight,fadePaint);

                fadePaint.setColor(ThemeColors.secondaryColors[ThemeSettings.getInstance().getStyle()]);
                fadePaint.setAlpha(alpha);
                // Keeps the count even; 45 becomes 46.
                if (wedgeCount % 2 == 1) wedgeCount++;
                if (wedgeOffset < 0 || wedgeOffset > 1) wedgeOffset = 0.5f;

                // Angle step per wedge. 44 wedges give about 0.1428 rad, and with wedgeOffset 0.3
                // each wedge fills about 0.0428 rad of it, leaving the rest in the base colour.
                float arc = (float) (2.0 * Math.PI) / (float) wedgeCount;

                for (int i = 0; i < wedgeCount; i++) {
                    // wedges start 10 degrees (in radians) past the horizontal
                    float angleB = ((float) i + wedgeOffset) * arc + 0.17453294f;
                    float angleA = (float) i * arc + 0.17453294f;

                    // Both edges are clipped to the view border, and the wedge is the triangle
                    // from the centre to those two border points.
                    clipRayToBounds(rayStart, angleA);
                    clipRayToBounds(rayEnd, angleB);

                    wedgePath.reset();
                    wedgePath.moveTo(centerPX, centerPY);
                    wedgePath.lineTo(rayStart.x, rayStart.y);
                    wedgePath.lineTo(rayEnd.x, rayEnd.y);
                    wedgePath.close();

                    canvas.drawPath(wedgePath, fadePaint);
                }
            }

            // Leaves fadePaint opaque after the draw.
            fadePaint.setAlpha(255);

        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawBackground"));
        }
    }

    public void drawBar(Canvas canvas, float fraction, int type)
    {
        // Bar filled in proportion to fraction, with an icon on its left end
        if (canvas != null)
        {
            // The fill width maps fraction 0..1 onto 16% to 100% of the bar, so an empty bar still
            // shows a stub beside the hex. For a 294 px bar (63 to 357) and fraction 0.5: 0.58 ×
            // 294 = 170.5, rounded to 171, so the fill ends at 234.
            int fillRight = barRect.left + Math.round((0.84f * fraction + 0.16f) * (float) (barRect.right - barRect.left));
            canvas.drawRect(barRect, wallPaint);

            if (fraction < .95f)
                wallPaint.setPathEffect(smallCorner);



            barFillRect.set(barRect.left, barRect.top, fillRight, barRect.bottom);

            wallPaint.setPathEffect(smoothCorner);


            // Layers: the shadow base, then the fill over it, then the white outline last so it
            // stays on top.
            canvas.drawRect(barRect, wallPaint);
            canvas.drawRect(barFillRect, primaryFillPaint);
            canvas.drawRect(barRect, outlinePaint);


            // The hex at the left end is drawn over the bar, filled and then outlined.
            barCircle.draw(canvas, wallPaint);
            barCircle.draw(canvas, barOutlinePaint);

            // Type 0 puts the cup icon in the hex, type 1 the plus badge, and any other value
            // leaves it empty.
            if (type == 0)
            {
                GameManager.getInstance().cupIcon.drawCentered(canvas,barCircle);
            }
            else if(type==1) plusCircle.draw(canvas, buttonPaint);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawBar"));
        }

    }

    public void drawConfirm(Canvas canvas, int state)
    {
        if (canvas != null) {

            // Press offset: animated items move down by up to 0.6% of the height.
            float off = 0.006f*viewHeight;
            // One body line step, lineSpacing (1.2) times the body text size.
            float bodySpacing = lineSpacing * bodyPaint.getTextSize();
            // Card size by state. States 2, 10 and 12 get a tall card ending 13.5 line steps plus
            // the badge block below the badge; 8 and 11 span 13% to 87% of the height; any other
            // state gets a card from 4 to 9 units below topY.
            if (state == 2 || state == 10 || state==12)
                topRect.set(Math.round(leftX), Math.round(topY + unit * 1.5f), Math.round(rightX), Math.round(13.5f * bodySpacing + badgeCircle.getCenterY() + unit * 2f + badgeCircle.getRadius() * 2.3f));
            else if (state == 8||state==11)
                topRect.set(Math.round(leftX), Math.round(viewHeight * 0.13f), Math.round(rightX), Math.round(viewHeight * 0.87f));

            else
                topRect.set(Math.round(leftX), Math.round(topY + unit * 4f), Math.round(rightX), Math.round(topY + unit * 9f));

            // Moves the header hex stack from topY to half a unit below the card top. With topY
            // 180, card top 300 and unit 140, yoff is 190, which puts the stack's centre at 370.
            float yoff = topRect.top - topY + unit * .5f;

            canvas.drawRect(topRect, backgroundPaint);

            titleCircle.drawTranslated(0, yoff, canvas, backgroundPaint);

            centerCircle.drawTranslated(0, yoff,  canvas, primaryFillPaint);
            badgeCircle.drawTranslated(0, yoff,  canvas, deepPaint);

            dotCircle.drawTranslated(0, yoff,  canvas, wallPaint);

            // State 12 shows the question icon, six text lines, two tappable lines whose regions
            // go in slots 17 and 16, and slot 33 above them.
            if (state == 12)
            {
                GameManager.getInstance().questionIcon.drawWithAlpha(badgeCircle.getCenterX(), badgeCircle.getCenterY() + yoff, canvas, 180);

                float lineStep = bodySpacing;


                String line1 = context.getString(R.string.GDPRL1);
                String line2 = context.getString(R.string.GDPRL2);
                String line3 = context.getString(R.string.GDPRL3);
                String line4 = context.getString(R.string.GDPRL4);
                String line5 = context.getString(R.string.GDPRL5);
                String line6 = context.getString(R.string.GDPRL6);

                // shrink the body text when the longest line exceeds 31 characters
                float scaLevel = 0f;
                int max = Math.max(line1.length(), line2.length());
                max = Math.max(line3.length(), max);
                max = Math.max(line4.length(), max);
                max = Math.max(line5.length(), max);
                max = Math.max(line6.length(), max);

                // Shrinks bodyPaint so the longest line fits the width of 31 characters; a
                // 40-character line gives 31 / 40 = 0.775.
                if (max > 31)
                {
                    scaLevel = (float) 31 / (float) max;

                    bodyPaint.setTextSize(bodyPaint.getTextSize() * scaLevel);

                }

                canvas.drawText(line1, badgeCircle.getCenterX(), badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line2, badgeCircle.getCenterX(), 1.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line3, badgeCircle.getCenterX(), 3f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line4, badgeCircle.getCenterX(), 4f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);

                smallBodyPaint.setTextSize(smallBodyPaint.getTextSize()*0.7f);
                canvas.drawText(line5, badgeCircle.getCenterX(), 6f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f) + ButtonAnimation.getInstance().getProgressFor(45)*off, smallBodyPaint);
                canvas.drawText(line6, badgeCircle.getCenterX(), 7f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                smallBodyPaint.setTextSize(smallBodyPaint.getTextSize()/0.7f);
                // okTop is 8 line steps below the first line. Slot 33 covers the 3 steps above it
                // across the full width; slot 17 runs from okTop to shopTop, and slot 16 covers
                // two steps below shopTop.
                float okTop = 8f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f);
                hitAreas[33].setBounds(okTop - 3f * lineStep, 0, okTop, viewWidth);

                // Undoes the shrink only when one was applied; scaLevel 0 means none was.
                if (scaLevel != 0) bodyPaint.setTextSize(bodyPaint.getTextSize() / scaLevel);
                // Both buttons use smallBodyPaint at 80% of its size, which is put back
                // afterwards.
                smallBodyPaint.setTextSize(smallBodyPaint.getTextSize()*0.8f);
                canvas.drawText(context.getString(R.string.GDPROK), badgeCircle.getCenterX(), 10.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f)+ButtonAnimation.getInstance().getProgressFor(43)*off, smallBodyPaint);
                float shopTop = 11.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f);
                canvas.drawText(context.getString(R.string.GDPRShop), badgeCircle.getCenterX(), 12.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f)+off*ButtonAnimation.getInstance().getProgressFor(42), smallBodyPaint);

                smallBodyPaint.setTextSize(smallBodyPaint.getTextSize()/0.8f);
                hitAreas[17].setBounds(okTop, 0, shopTop, viewWidth);
                hitAreas[16].setBounds(shopTop, 0, lineStep * 2f + shopTop, viewWidth);

            }

            else  if (state == 2 || state == 10)
            {

                // States 2 and 10 show the heart icon, six lines, two choice labels side by side
                // and two stacked buttons.
                GameManager.getInstance().loveIcon.drawWithAlpha(badgeCircle.getCenterX(), badgeCircle.getCenterY() + yoff, canvas, 180);

                float lineStep = bodySpacing;

                String line1 = context.getString(R.string.loveItL1);
                String line2 = context.getString(R.string.loveItL2);
                String line3 = context.getString(R.string.loveItL3);
                String line4 = context.getString(R.string.loveItL4);
                String line5 = context.getString(R.string.loveItL5);
                String line6 = context.getString(R.string.loveItL6);

                // shrink the body text when the longest line exceeds 31 characters
                float scaLevel = 0f;
                int max = Math.max(line1.length(), line2.length());
                max = Math.max(line3.length(), max);
                max = Math.max(line4.length(), max);
                max = Math.max(line5.length(), max);
                max = Math.max(line6.length(), max);

                if (max > 31)
                {
                    scaLevel = (float) 31 / (float) max;

                    bodyPaint.setTextSize(bodyPaint.getTextSize() * scaLevel);

                }

                canvas.drawText(line1, badgeCircle.getCenterX(), badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                // The lines follow at 1, 2.5, 4, 5 and 6 line steps, leaving wider gaps before the
                // third and fourth lines.
                canvas.drawText(line2, badgeCircle.getCenterX(), lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line3, badgeCircle.getCenterX(), 2.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line4, badgeCircle.getCenterX(), lineStep *4f + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line5, badgeCircle.getCenterX(), 5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);
                canvas.drawText(line6, badgeCircle.getCenterX(), 6f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f), bodyPaint);

                // The choice labels sit 8 steps down, at half and 1.5 times the badge's centre x,
                // which is a quarter and three quarters of the width when the badge is centred.
                float choiceY = 8f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f);
                canvas.drawText(context.getString(R.string.loveItL7Left), badgeCircle.getCenterX()*.5f, choiceY, bodyPaint);
                canvas.drawText(context.getString(R.string.loveItL7Right), badgeCircle.getCenterX()*1.5f, choiceY, bodyPaint);

                // bodyPaint gets its size back before the buttons, which use smallBodyPaint.
                if (scaLevel != 0) bodyPaint.setTextSize(bodyPaint.getTextSize() / scaLevel);

                canvas.drawText(context.getString(R.string.rateNow), badgeCircle.getCenterX(), 10.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f)+ButtonAnimation.getInstance().getProgressFor(43)*off, smallBodyPaint);
                float noThanksTop = 11.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f);
                canvas.drawText(context.getString(R.string.noThanks), badgeCircle.getCenterX(), 12.5f * lineStep + badgeCircle.getCenterY() + yoff + (badgeCircle.getRadius() * 2.3f)+off*ButtonAnimation.getInstance().getProgressFor(42), smallBodyPaint);

                // Slot 17 runs from the choice row down to noThanksTop, and slot 16 covers the two
                // steps below it, both across the full width.
                hitAreas[17].setBounds(choiceY, 0, noThanksTop, viewWidth);
                hitAreas[16].setBounds(noThanksTop, 0, lineStep * 2f + noThanksTop, viewWidth);
            }
            else if(state==8||state==11)

            {

                // States 8 and 11 show the shop: three purchase rows with titles, subtitles and
                // prices, a header line above them, a footer below, and a back button on a second
                // hex stack at the card's bottom.
                GameManager.getInstance().cartIcon.drawWithAlpha(badgeCircle.getCenterX(), badgeCircle.getCenterY() + yoff, canvas, 180);

                // Rows are inset on each side by 7% of the header width.
                float marginX = (rightX - leftX)*0.07f;

                float lineStep = lineSpacing * smallTextPaint.getTextSize();

                String[] pkgTitle = new String[]{context.getString(R.string.inApp1Title),context.getString(R.string.inApp2Title),context.getString(R.string.inApp3Title)};
                String[] pkgSubtiles = new String[]{context.getString(R.string.inApp1SubTitle),context.getString(R.string.inApp2SubTitle),context.getString(R.string.inApp3SubTitle)};
                // Prices come from the purchase manager and are read at indexes 0 to 2, one per
                // row.
                String[] pkgPrices= InAppPurchaseManager.getInstance().getPrices();

                // Row i stores its touch region in slot 20 + i.
                int[] hitZone = new int[]{20,21,22};

                float height = topRect.bottom-topRect.top;
                float textOffset = -(smallTextPaint.descent() + smallTextPaint.ascent()) / 2f;
                Log.i("LinePos","top "+topRect.top+" bottom "+topRect.bottom);
                float rowY =0f;
                for(int i=0;i<3;i++)
                {
                    // Rows alternate between the primary and the shadow fill.
                    Paint rowPaint = i%2==0?primaryFillPaint:wallPaint;
                    // Row centres sit at 12.5% of the card height plus (i + 1) quarters of the
                    // remaining 75%: 31.25%, 50% and 68.75%. For a card from 260 to 1740 (height
                    // 1480) that is 722.5, 1000 and 1277.5.
                    rowY = topRect.top + height*0.25f/2f+(i+1)*(height*.75f/(4f));
                    Log.i("LinePos","line "+i+" "+rowY);
                    if(i==0){

                        // The header text is centred between the first row's top and 1.5 units
                        // below the card top; textOffset centres the glyphs vertically on that
                        // point.
                        float headerY = (rowY - unit*0.7f + topRect.top + unit*1.5f) / 2f + textOffset;

                        canvas.drawText(context.getString(R.string.supportShopTL1), badgeCircle.getCenterX(), headerY, smallTextPaint);
                    }
                    // Each row is 1.4 units tall around rowY and moves down with its own press
                    // animation, 17 + i.
                    itemRect.set(Math.round(leftX+marginX), Math.round(rowY-unit*0.7f+ButtonAnimation.getInstance().getProgressFor(17+i)*off), Math.round(rightX-marginX), Math.round(unit*0.7f+rowY+ButtonAnimation.getInstance().getProgressFor(17+i)*off));
                    canvas.drawRect(itemRect,rowPaint);

                    hitAreas[hitZone[i]].setFromRect(itemRect);
                    // Alignment and size are reset on every row because the price below switches
                    // the paint to right alignment and reuses it.
                    leftTextPaint.setTextAlign(Paint.Align.LEFT);

                    leftTextPaint.setTextSize(GameManager.getInstance().getLayoutScale()*viewWidth*0.05f*GameManager.getInstance().getFontScale());
                    // Title at 5% of the width times the scales, just above the row centre; the
                    // subtitle at 3%, below it.
                    canvas.drawText(pkgTitle[i], leftX+marginX*1.5f, rowY-unit*0.05f+ButtonAnimation.getInstance().getProgressFor(17+i)*off, leftTextPaint);

                    leftTextPaint.setTextSize(GameManager.getInstance().getLayoutScale()*viewWidth*0.03f*GameManager.getInstance().getFontScale());
                    canvas.drawText(pkgSubtiles[i], leftX+marginX*1.5f, unit*0.4f+rowY+ButtonAnimation.getInstance().getProgressFor(17+i)*off, leftTextPaint);

                    leftTextPaint.setTextSize(GameManager.getInstance().getLayoutScale()*viewWidth*0.05f*GameManager.getInstance().getFontScale());
                    leftTextPaint.setTextAlign(Paint.Align.RIGHT);

                    // Price right-aligned against the inner margin.
                    canvas.drawText(pkgPrices[i], rightX-marginX*1.5f, unit*0.4f+rowY+ButtonAnimation.getInstance().getProgressFor(17+i)*off, leftTextPaint);

                    // Dims the row of each item that can no longer be bought.
                    if(i==0&&!FeatureFlags.getInstance().isBasicMode()) canvas.drawRect(itemRect,dimPaint);
                    else if(i==1&&!FeatureFlags.getInstance().isBlocked()) canvas.drawRect(itemRect,dimPaint);
                    else if(i==2&&!FeatureFlags.getInstance().isProMode()) canvas.drawRect(itemRect,dimPaint);
                }

                // The footer is centred between the last row's lower part and 1.5 units above the
                // card bottom; rowY still holds the third row here.
                float footerY = (rowY + 0.6f*unit + topRect.bottom - unit*1.5f) / 2f + textOffset;

                // With a non-empty second line, the two lines sit half a step either side of
                // footerY; otherwise the first line sits on it.
                if(!context.getString(R.string.supportShopL2).equals(""))
                {

                    canvas.drawText(context.getString(R.string.supportShopL1), badgeCircle.getCenterX(), -0.5f*lineStep+footerY, smallTextPaint);

                    canvas.drawText(context.getString(R.string.supportShopL2), badgeCircle.getCenterX(), lineStep*0.5f+footerY, smallTextPaint);
                }
                else{
                    canvas.drawText(context.getString(R.string.supportShopL1), badgeCircle.getCenterX(), footerY, smallTextPaint);

                }

                // Moves the second header stack so its centre lands half a unit above the card
                // bottom, where the back icon is drawn; slot 3 is set to that hex.
                float bottomShift = yoff+topRect.bottom-topRect.top - unit;


                titleCircle.drawTranslated( 0, bottomShift , canvas, backgroundPaint);


                centerCircle.drawTranslated( 0, bottomShift , canvas, primaryFillPaint);
                badgeCircle.drawTranslated(0, bottomShift, canvas, deepPaint);

                dotCircle.drawTranslated(0, bottomShift, canvas, wallPaint);
                GameManager.getInstance().backIconSmall.drawAt((rightX+leftX)*0.5f, topRect.bottom-unit*0.5f+off*ButtonAnimation.getInstance().getProgressFor(20), canvas);
                hitAreas[3].setCenterAndSize(titleCircle.getCenterX(), titleCircle.getCenterY()+bottomShift, titleCircle.getRadius());
            }
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawConfirm"));
        }

    }

    public void drawDirectionArrows(Canvas canvas)
    {
        if (canvas != null)
        {

            // The chevron half-size s is 20% of the dot radius. The tips sit 0.77 radius above and
            // below the centre, with arms reaching s × 0.866 to the side and s × 0.5 back.
            float s = dotCircle.getRadius() * 0.2f;


            arrowPath.rewind();

            // Lower arrow
            arrowPath.moveTo(dotCircle.getCenterX() + s * 0.866f, dotCircle.getCenterY() + dotCircle.getRadius() * .77f - s * .5f);
            arrowPath.lineTo(dotCircle.getCenterX(), dotCircle.getCenterY() + dotCircle.getRadius() * .77f);
            arrowPath.lineTo(dotCircle.getCenterX() - s * 0.866f, dotCircle.getCenterY() + dotCircle.getRadius() * .77f - s * .5f);
            // Alpha shows each arrow's state: 255 when that side is free and toggleDirection
            // returns the matching value (-1 below, 1 above), 80 when free but not matched, and 1
            // when not free.
            if (NumberPuzzle.getInstance().hasFreeBelow() && NumberPuzzle.getInstance().toggleDirection() == -1)
                arrowPaint.setAlpha(255);
            else
            {
                if (NumberPuzzle.getInstance().hasFreeBelow())
                    arrowPaint.setAlpha(80);
                else
                    arrowPaint.setAlpha(1);

            }

            canvas.drawPath(arrowPath, arrowPaint);

            // Upper arrow
            arrowPath.rewind();
            arrowPath.moveTo(dotCircle.getCenterX() + s * 0.866f, dotCircle.getCenterY() - dotCircle.getRadius() * .77f + s * .5f);
            arrowPath.lineTo(dotCircle.getCenterX(), dotCircle.getCenterY() - dotCircle.getRadius() * .77f);
            arrowPath.lineTo(dotCircle.getCenterX() - s * 0.866f, dotCircle.getCenterY() - dotCircle.getRadius() * .77f + s * .5f);

            if (NumberPuzzle.getInstance().hasFreeAbove() && NumberPuzzle.getInstance().toggleDirection() == 1)
                arrowPaint.setAlpha(255);
            else
            {
                if (NumberPuzzle.getInstance().hasFreeAbove())
                    arrowPaint.setAlpha(80);
                else
                    arrowPaint.setAlpha(1);

            }
            canvas.drawPath(arrowPath, arrowPaint);
            // Slots 10 and 11 split the title hex at its centre y, one reaching to getY(0) and the
            // other to getY(3), both between getX(5) and getX(1).
            hitAreas[10].setBounds(titleCircle.getY(0),  titleCircle.getX(5) , titleCircle.getCenterY(),titleCircle.getX(1) );
            hitAreas[11].setBounds(titleCircle.getCenterY(),  titleCircle.getX(5) , titleCircle.getY(3),titleCircle.getX(1) );


        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawDir"));
        }
    }

    public void drawGameOver(Canvas canvas)
    {
        if (canvas != null)
        {
            // Resets topRect and panelRect, since drawConfirm may have resized topRect for another
            // card.
            updateLayout();

            float yoff = topRect.top - topY + unit * .5f;
            // Shown number is one more than getPuzzleNumber, padded to two digits, so 4 shows #05.
            String title = String.valueOf(PageNavigator.getInstance().getPuzzleNumber() + 1);
            if (title.length() == 1) title = "0" + title;

            canvas.drawRect(topRect, backgroundPaint);
            // The panel band is drawn inside the card with the ribbon fill before the header stack
            // goes over it.
            canvas.drawRect(panelRect, ribbonPaint);

            titleCircle.drawTranslated(0, yoff, canvas, backgroundPaint);


            centerCircle.drawTranslated(0, yoff, canvas, primaryFillPaint);
            badgeCircle.drawTranslated(0, yoff, canvas, deepPaint);

            dotCircle.drawTranslated(0, yoff, canvas, wallPaint);

            int level = PageNavigator.getInstance().getCatalog() + 1;

            // Level symbol under the header, for the catalog index plus one.
            drawLevelSymbol(canvas, level, centerCircle.getX(0), centerCircle.getY(0) + unit + (yoff), unit);
            canvas.drawText("GALVINO", centerX, topRect.top + unit * 2.2f, titlePaint);

            canvas.drawText("#" + title, centerX, topRect.top + unit * 3.0f, titlePaint);
            float timeY = topRect.top + unit * 4.5f;

            panelRect.exactCenterY();

            // The time text sits 4.5 units below the card top; two icons flank it in challenge or
            // tutorial mode.
            canvas.drawText(GameTimer.getInstance().getTimeText(), centerX, timeY, textPaint);
            if (NumberPuzzle.getInstance().challengeMode)
            {
                GameManager.getInstance().pepperAloneIcon.drawWithAlpha(centerX+unit*2.4f, topRect.top + unit*5.5f, canvas, 0.9f);
                GameManager.getInstance().pepperAloneIcon.drawWithAlpha(centerX-2.4f*unit, topRect.top + unit*5.5f, canvas, 0.9f);
            }
            else if (NumberPuzzle.getInstance().tutorialEnabled)
            {

                // Icons are moved up by textBaseline, the digit paint's centring offset, to sit
                // level with the text.
                GameManager.getInstance().cupSmallIcon.drawWithAlpha(centerX+unit*1.5f, timeY-textBaseline, canvas, 0.9f);
                GameManager.getInstance().cupSmallIcon.drawWithAlpha(centerX-unit*1.5f, timeY-textBaseline, canvas, 0.9f);
            }

            // The corner effect is swapped to largeCorner here; drawIcons sets both paints back to
            // smoothCorner, so it must run before this method returns.
            primaryFillPaint.setPathEffect(largeCorner);
            deepPaint.setPathEffect(largeCorner);

            // Each game-over button gets a region twice its radius in size at its getCenterX and
            // getTopY: slots 0, 9, 23 and 8 from left to right.
            hitAreas[0].setCenterAndSize(leftCircle.getCenterX(),leftCircle.getTopY(),leftCircle.getRadius()*2f);
            hitAreas[9].setCenterAndSize(innerLeftCircle.getCenterX(),innerLeftCircle.getTopY(),innerLeftCircle.getRadius()*2f);
            hitAreas[23].setCenterAndSize(innerRightCircle.getCenterX(),innerRightCircle.getTopY(),innerRightCircle.getRadius()*2f);
            hitAreas[8].setCenterAndSize(rightCircle.getCenterX(),rightCircle.getTopY(),rightCircle.getRadius()*2f);



            drawIcons(canvas);

            drawProgressBar(canvas);


            // Without hints, only a new record shows the right ribbon with text. With hints, a
            // record shows that ribbon plus a left ribbon with the icon; otherwise the right
            // ribbon shows the icon alone.
            if (!NumberPuzzle.getInstance().hintAllowed)
            {
                if(NumberPuzzle.getInstance().isNewRecord())drawRecordRibbon(canvas, true, true);
            }
            else
            {if(NumberPuzzle.getInstance().isNewRecord()) {
                drawRecordRibbon(canvas, true, true);
                drawRecordRibbon(canvas, false, false);
            }
                else   drawRecordRibbon(canvas, true, false);
            }
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawGameOver"));
        }
    }

    /**
     * Pair of hexes giving a raised look: the outer one is 3% larger and nudged right and down by
     * 2% and 3% of the radius, and it is drawn first so its rim shows around the inner fill.
     */
    class LayeredCircle {
        HexCell outerCircle, innerCircle;

        float radius = 0f,  insetX = .02f, insetY = .03f;

        public LayeredCircle(float cx, float cy, float radius) {
            this.radius=radius;
            innerCircle = new HexCell(cx, cy, radius);
            outerCircle = new HexCell(cx + insetX * radius, cy + insetY * radius, radius * 1.03f);
        }

        public void drawLayers(Canvas canvas, Paint fill, Paint inner) {

            outerCircle.draw(canvas,inner);
            innerCircle.draw(canvas,fill);
        }

        public HexCell getInnerCircle()
        {
            return innerCircle;
        }

        public float getRadius()
        {
            return radius;
        }
        public float getCenterX(){
            // Position comes from the inner hex's getX(0); getTopY adds the radius to its getY(0).
            return innerCircle.getX(0);
        }
        public float getTopY(){
            return innerCircle.getY(0)+radius;
        }

    }

    public void drawIcons(Canvas canvas)
    {
        // Icons follow the current style and move down by up to 0.6% of the height with press
        // animations 30 to 33, one per button from left to right.
        float off = 0.006f * viewHeight;

        GameManager.getInstance().homeIcons[ThemeSettings.getInstance().getStyle()].drawCenteredOffset(canvas,leftCircle.getInnerCircle(),ButtonAnimation.getInstance().getProgressFor(30)*off );
        GameManager.getInstance().shareIcons[ThemeSettings.getInstance().getStyle()].drawCenteredOffset(canvas, innerLeftCircle.getInnerCircle(),ButtonAnimation.getInstance().getProgressFor(31)*off);
        GameManager.getInstance().replayIcons[ThemeSettings.getInstance().getStyle()].drawCenteredOffset(canvas, innerRightCircle.getInnerCircle(),ButtonAnimation.getInstance().getProgressFor(32)*off);
        GameManager.getInstance().nextIcons[ThemeSettings.getInstance().getStyle()].drawCenteredOffset(canvas, rightCircle.getInnerCircle(),off*ButtonAnimation.getInstance().getProgressFor(33));


        // Restores the corner effects that drawGameOver swapped to largeCorner.
        primaryFillPaint.setPathEffect(smoothCorner);
        deepPaint.setPathEffect(smoothCorner);

        // The rate button appears only when FeatureFlags allows it; otherwise slot 25 keeps its
        // earlier bounds unless hideRateButton clears them.
        if (FeatureFlags.getInstance().shouldShowRate()) drawRateButton(canvas);


    }

    public void drawHintIcon(Canvas canvas)
    {
        // Catalogs 0 and 1 get the help icon and slot 31; higher catalogs clear slot 31.
        if (PageNavigator.getInstance().getCatalog() < 2)
        {
            float off = 0.006f * viewHeight;

            Sprite back = GameManager.getInstance().questionIcon;
            back.drawWithAlpha(viewWidth * 0.08f, viewHeight * 0.95f+off*ButtonAnimation.getInstance().getProgressFor(6), canvas, 0.78f);
            hitAreas[31].setFromRegion(back);
        }
        else
            hitAreas[31].clear();

    }

    public void drawHintButton(Canvas canvas)

    {
        if (canvas != null)
        {
            float off = 0.006f * viewHeight;
            // wallPaint gets mediumCorner for the small hex and goes back to smoothCorner straight
            // after, because the bar and the cards reuse it.
            wallPaint.setPathEffect(mediumCorner);
            hintButtonCircle.drawTranslated(0,ButtonAnimation.getInstance().getProgressFor(24)*off, canvas, wallPaint);
            wallPaint.setPathEffect(smoothCorner);
            // The plus sign uses digitPaint, centred with textBaseline and moved by the same
            // animation as the hex.
            canvas.drawText("+", hintButtonCircle.getCenterX(), hintButtonCircle.getCenterY() + textBaseline+ off*ButtonAnimation.getInstance().getProgressFor(24), digitPaint);

            // Slot 6 is taken from the hex's points, without the press offset.
            hitAreas[6].setFromPoints(hintButtonCircle);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawHintButton"));
        }
    }
    public  void drawMainPage(Canvas canvas){

        if (canvas != null) {

            // The total solved count is both the corner score and the progress shown on locked
            // levels.
            int scoreValue = GameManager.getInstance().getTotalSolved();
        float off= 0.006f*viewHeight;

            // Logo at 26% of the height.
            GameManager.getInstance().logoIcon.drawAt(viewWidth/2f, viewHeight*0.26f, canvas);

            for (int i = 0; i < 4; i++)
            {
                // Each level circle has a blue fill over a dark blue rim.
                levelCircles[i].drawLayers(canvas,bluePaint,darkBluePaint);

                if (!GameManager.getInstance().isLevelUnlocked(i + 1))
                {
                    // A locked level shows a lock and a solved / required count, where required is
                    // ScaleUtil.bonusPoints[i + 1]. The lock's alpha grows from 0.8 to 0.92 with
                    // press animation i + 2, which also moves it down.
                    GameManager.getInstance().lockMainIcon.drawWithAlpha(levelCircles[i].getCenterX(), levelCircles[i].getTopY()-levelCircles[0].getRadius()*0.2f+ButtonAnimation.getInstance().getProgressFor(i + 2)*off,canvas,ButtonAnimation.getInstance().getProgressFor(i + 2)*0.12f+0.8f);
                    canvas.drawText(String.valueOf(scoreValue) + "/" + String.valueOf(ScaleUtil.bonusPoints[i + 1]), levelCircles[i].getCenterX(),  levelCircles[i].getTopY()+ levelCircles[0].getRadius()*0.5f+ButtonAnimation.getInstance().getProgressFor(i + 2)*off, scorePaint);
                }

                else
                    drawLevelSymbolAt(canvas, i + 1, levelCircles[i], ButtonAnimation.getInstance().getProgressFor(i + 2)*off);


                // The region is set every frame, locked or not, so findHitIndex reports locked
                // levels too.
                levelHitAreas[i].setCenterAndSize(levelCircles[i].getCenterX(),levelCircles[i].getTopY(),levelCircles[i].getRadius()*2f);
            }

            Sprite gpg;

            // The Play Games icon is the connecting sprite while the connection changes, grey at
            // alpha 0.5 when flag 2 is off, and the normal one otherwise; slot 15 follows
            // whichever was drawn.
            if(PlayServicesManager.getInstance().isChangingConnection()){

              gpg=GameManager.getInstance().playGamesIconConnecting;
                gpg.drawWithAlpha(viewWidth*.125f,viewHeight*.05f,canvas,0.78f);

            }
            else {
                if (!FeatureFlags.getInstance().isFlagSet(2)) {
                    gpg = GameManager.getInstance().playGamesIconGray;
                    gpg.drawWithAlpha(viewWidth * .125f, viewHeight * .05f, canvas, 0.5f);
                } else {

                    gpg = GameManager.getInstance().playGamesIcon;
                    gpg.drawWithAlpha(viewWidth * .125f, viewHeight * .05f, canvas, 0.78f);

                }
            }
            hitAreas[15].setFromRegion(gpg);

            // The achievement and leaderboard icons, with slots 28 and 29, appear only when
            // shouldShowPlayGames holds; otherwise those slots keep their earlier bounds.
            if(shouldShowPlayGames()) {
                Sprite sp = GameManager.getInstance().achievementsIcon;
                sp.drawWithAlpha(viewWidth * .375f, .055f * viewHeight+ButtonAnimation.getInstance().getProgressFor(0)*off, canvas,ButtonAnimation.getInstance().getProgressFor(0)*0.12f+0.78f);
                hitAreas[28].setFromRegion(sp);


                sp = GameManager.getInstance().leaderboardsIcon;
                sp.drawWithAlpha(viewWidth * .625f, viewHeight * .05f+ButtonAnimation.getInstance().getProgressFor(1)*off, canvas,ButtonAnimation.getInstance().getProgressFor(1)*0.12f+0.78f);
                hitAreas[29].setFromRegion(sp);
            }

            // Bottom row at 94% of the height and at 10%, 30%, 50%, 70% and 90% of the width: help
            // (slot 32), tutorial (1), shop (19), heart (18) and settings (2), each with its own
            // press animation.
            Sprite sp = GameManager.getInstance().questionIcon;
            sp.drawWithAlpha(viewWidth * .1f, viewHeight * .94f+ButtonAnimation.getInstance().getProgressFor(6)*off, canvas,ButtonAnimation.getInstance().getProgressFor(6)*0.12f+0.78f);
            hitAreas[32].setFromRegion(sp);

            sp = GameManager.getInstance().tutorialButton;
            sp.drawWithAlpha(viewWidth * .3f, viewHeight * .94f+ButtonAnimation.getInstance().getProgressFor(7)*off, canvas,ButtonAnimation.getInstance().getProgressFor(7)*0.12f+0.78f);
            hitAreas[1].setFromRegion(sp);

            sp = GameManager.getInstance().cartMainIcon;
            sp.drawWithAlpha(viewWidth * .5f, viewHeight * .94f+ButtonAnimation.getInstance().getProgressFor(8)*off, canvas,ButtonAnimation.getInstance().getProgressFor(8)*0.12f+0.78f);
            hitAreas[19].setFromRegion(sp);

            sp = GameManager.getInstance().heartMainIcon;
            sp.drawWithAlpha(viewWidth * .7f, viewHeight * .94f+ButtonAnimation.getInstance().getProgressFor(34)*off, canvas,ButtonAnimation.getInstance().getProgressFor(34)*0.12f+0.78f);
            hitAreas[18].setFromRegion(sp);

            sp = GameManager.getInstance().settingsIcon;
            sp.drawWithAlpha(viewWidth * .9f, viewHeight * .94f+off*ButtonAnimation.getInstance().getProgressFor(9), canvas,0.12f*ButtonAnimation.getInstance().getProgressFor(9)+0.78f);
            hitAreas[2].setFromRegion(sp);

            // The score is right-aligned so its end sits 1.1 text sizes left of the badge at 92%
            // of the width; the paint then goes back to centre alignment for the lock counts.
            scorePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(scoreValue), viewWidth * 0.92f - scorePaint.getTextSize() * 1.1f, viewHeight * .052f + scorePaint.getTextSize() * 0.3f, scorePaint);
            scorePaint.setTextAlign(Paint.Align.CENTER);
            cornerBadge.drawTranslated(viewWidth * .92f, viewHeight * .05f , canvas, glowPaint);

            }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawMainPage"));
        }
    }
    public void drawPausePage(Canvas canvas)
    {
        if (canvas != null)

        {
        float off= 0.006f*viewHeight;
            // Home, settings and back hexes, top to bottom, fill slots 0, 2 and 3 from their
            // points.
            circleTop.draw(canvas,primaryFillPaint);
            hitAreas[0].setFromPoints(circleTop);
            GameManager.getInstance().homeIcon.drawCenteredOffset(canvas, circleTop,ButtonAnimation.getInstance().getProgressFor(26)*off);

            circleMid.draw(canvas,primaryFillPaint);
            hitAreas[2].setFromPoints(circleMid);
            GameManager.getInstance().settingsIcon.drawCenteredOffset(canvas, circleMid, ButtonAnimation.getInstance().getProgressFor(27)*off);


            circleLow.draw(canvas,primaryFillPaint);
            hitAreas[3].setFromPoints(circleLow);
            GameManager.getInstance().backIcon.drawCenteredOffset(canvas, circleLow, ButtonAnimation.getInstance().getProgressFor(28)*off);


            // The leave icon sits inside a primary-coloured block in the top right corner, two
            // icons wide and two tall, starting above the top edge; slot 24 follows the icon.
            float bX = viewWidth- GameManager.getInstance().leaveIcon.getWidth()*.9f;
            float bY =  GameManager.getInstance().leaveIcon.getHeight();

            canvas.drawRect(viewWidth-  GameManager.getInstance().leaveIcon.getWidth() * 2f, -10f,viewWidth,  GameManager.getInstance().leaveIcon.getHeight() * 2f, primaryFillPaint);
            Sprite leave = GameManager.getInstance().leaveIcon;
            leave.drawAt(bX, bY+off*ButtonAnimation.getInstance().getProgressFor(29), canvas);
            hitAreas[24].setFromRegion(leave);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawPausePageGUI"));
        }
    }

    public void drawQuestionMark(Canvas canvas)
    {

        if (canvas != null)
        {
            // Drawn on the centre hex, where the active number would go.
            canvas.drawText("?", centerCircle.getCenterX(),centerCircle.getCenterY() + textBaseline, digitPaint);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawQuestionMark"));
        }
    }



    public void drawSettingsPage(Canvas canvas)
    {
        if (canvas != null)
        {
            float off = 0.006f * viewHeight;

            // Four rows, each with a label 0.4 steps above an icon at a third of the width and an
            // ON/OFF text at two thirds, in steps of 18% of the height. Labels sit at 10.8%,
            // 28.8%, 46.8% and 64.8%, controls at 18%, 36%, 54% and 72%. Flags 2, 3, 14 and 15
            // drive the switches, and slots 15, 14, 26 and 30 hold their regions.
            canvas.drawText(context.getString(R.string.cloudOption), canvas.getWidth() / 2f, canvas.getHeight() * .9f * 0.6f * .2f, hintTextPaint);
            GameManager.getInstance().playGamesIconW.drawAt(canvas.getWidth() / 3f, canvas.getHeight() * .9f * 1.0f * .2f, canvas);
            drawSwitch(canvas, (float) canvas.getWidth() * 2f / 3f, canvas.getHeight() * .9f * 1.0f * .2f, FeatureFlags.getInstance().isFlagSet(2));

            hitAreas[15].setCenter(canvas.getWidth() * 2f / 3f, canvas.getHeight() * .9f * 1.0f * .2f);

            canvas.drawText(context.getString(R.string.deadMode), canvas.getWidth() / 2f, canvas.getHeight() * 0.9f * 1.6f * .2f, hintTextPaint);
            GameManager.getInstance().deadIcon.drawAt(canvas.getWidth() / 3f, canvas.getHeight() * 0.9f * .2f * 2.0f, canvas);
            drawSwitch(canvas, (float) canvas.getWidth() * 2f / 3f, canvas.getHeight() * 0.9f * .2f * 2f, FeatureFlags.getInstance().isFlagSet(3));
            hitAreas[14].setCenter(canvas.getWidth() * 2f / 3f, canvas.getHeight() * .9f * .2f * 2.0f);

            canvas.drawText(context.getString(R.string.challengeMode), canvas.getWidth() / 2f, canvas.getHeight() * 0.9f * 2.6f * .2f, hintTextPaint);
            GameManager.getInstance().cupLargeIcon.drawAt(canvas.getWidth() / 3f, canvas.getHeight() * 0.9f * .2f * 3.0f, canvas);
            drawSwitch(canvas, (float) canvas.getWidth() * 2f / 3f, canvas.getHeight() * 0.9f * .2f * 3f, FeatureFlags.getInstance().isFlagSet(14));

            hitAreas[26].setCenter(canvas.getWidth() * 2f / 3f, canvas.getHeight() * .9f * .2f * 3.0f);

            canvas.drawText(context.getString(R.string.harderOption), canvas.getWidth() / 2f, canvas.getHeight() * 0.9f * 3.6f * .2f, hintTextPaint);
            GameManager.getInstance().pepperIcon.drawAt(canvas.getWidth() / 3f, canvas.getHeight() * 0.9f * .2f * 4.0f, canvas);
            drawSwitch(canvas, (float) canvas.getWidth() * 2f / 3f,canvas.getHeight() * 0.9f * .2f * 4f, FeatureFlags.getInstance().isFlagSet(15));
            hitAreas[30].setCenter(canvas.getWidth() * 2f / 3f,  canvas.getHeight() * .9f * .2f * 4f);

            Sprite back = GameManager.getInstance().backIcon;
            // Back button at 92% of the height, stored in slot 3.
            back.drawAt((float) canvas.getWidth() / 2f, canvas.getHeight() * .92f+off*ButtonAnimation.getInstance().getProgressFor(22), canvas);
            hitAreas[3].setFromRegion(back);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawSettingsPage"));
        }
    }

    public void drawHintOnly(Canvas canvas)
    {
        // Draws nothing; for catalog 2 and above, it only clears slot 9.
        if (PageNavigator.getInstance().getCatalog() >= 2)
            hitAreas[9].clear();
    }

    public boolean drawStars(Canvas canvas, float progress)
    {
        if (canvas != null)
        {
            // Stars are spaced one unit apart around centerX, 5.5 units below the card top.
            float offset = 1f*unit;
            // Progress is doubled, and star i starts at i / 4 of the doubled value. With raw
            // progress 0.3, star 1 (start 0.25) has finished its fade-in and star 2 (start 0.5) is
            // at pValue 0.4.
            progress*=2f;
            if (progress > 0f)
            {
                boolean hasCompleted = false;

                for (int i = 0; i < 4; i++)
                {
                    float startTime = (float) i * (1f / 4f);

                    if (progress > startTime)
                    {
                        float pValue = progress - startTime;
                        pValue *= 4f;
                        // effect is the unclamped time since the star started and drives the
                        // burst; pValue is clamped to 1 below and drives the fade, size and drop.
                        float effect = pValue / 4f;

                        float starOffset = ((float) i - 1.5f) * offset;
                        float starX = starOffset + centerX;
                        float starY = topRect.top + 5.5f * unit;

                        if (pValue > 1f) pValue = 1f;

                        starPaint.setAlpha(Math.round(pValue * 255));
                        unearnedStarPaint.setAlpha(Math.round(pValue * 150));

                        // The scale runs from 0.5 at pValue 0, passes a peak of about 1.17 near
                        // 0.8, and settles at 1.0 at pValue 1.
                        float starScale = pValue * 1 + 0.5f;
                        starScale -= 0.5f*(float) Math.pow(pValue, 6);

                        // Drop offset in units: 1 at the start and 0 once pValue reaches 2/3, so
                        // each star rises 2 units into place.
                        float yOff = (1f - Math.min(1f, (float) Math.pow(pValue * 1.5, 0.3)));


                        starCircle.drawScaled(starScale, starX, starY + unit * 2f * yOff, canvas, NumberPuzzle.getInstance().hasStar(i) ? starPaint : unearnedStarPaint);

                        if (NumberPuzzle.getInstance().hasStar(i))
                        {
                            // Burst alpha starts at 100 and fades as effect nears 1.
                            starPaint.setAlpha((int) Math.round(100 * Math.pow(1f - effect, 0.15f)));
                            for (int j = 0; j < burstScales.length; j++)
                            {

                                // Burst particles move right for even stars and left for odd ones,
                                // since the sign term is 1 or -1. They rise first and then fall
                                // once the squared effect term overtakes the linear lift; later
                                // stars lift further through 0.2i + 0.8.
                                starCircle.drawScaled(burstScales[j], starX + (-i % 2 + (i + 1) % 2) * burstDrifts[j] * viewWidth * effect, starY + viewHeight * (burstDrops[j] * (float) Math.pow(effect, 2) - (0.2f * (float) i + 0.8f) * burstLifts[j] * effect), canvas, starPaint);

                            }
                        }

                        // The result becomes true once a started star is unearned or the last star
                        // has started.
                        if (i == 3 || !NumberPuzzle.getInstance().hasStar(i))
                            hasCompleted = true;
                    }

                }

                return hasCompleted;
            }


        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawStars"));
        }
        // False when progress is zero or negative, and after a null canvas.
        return false;
    }

    public void drawSwitch(Canvas canvas, float x, float y, boolean isActive)
    {
        if (canvas != null)
        {
            String s = isActive ? "ON" : "OFF";

            // ON or OFF text, centred on the point.
            canvas.drawText(s, x, y + textBaseline, digitPaint);
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawSwitch"));
        }
    }

    public void drawTimer(Canvas canvas)
    {
        if (canvas != null)
        {if(!PageNavigator.getInstance().isOnPage(5)) {
            // The timer is skipped on page 5. Otherwise five glyphs sit on a fixed grid, one
            // '0'-width apart and centred on the colon at 26% of the width, so changing digits
            // keep their places.
            float off = viewWidth * .26f;


            titleSmallPaint.getTextBounds("0", 0, 1, textBoundsRect);

            // The minutes and seconds texts need at least two characters each, or substring
            // throws.
            canvas.drawText(GameTimer.getInstance().getMinutesText().substring(0, 1), off - textBoundsRect.width() * 2f, centerCircle.getCenterY() + timerBaseline, titleSmallPaint);
            canvas.drawText(GameTimer.getInstance().getMinutesText().substring(1, 2), off - textBoundsRect.width() * 1f, centerCircle.getCenterY() + timerBaseline, titleSmallPaint);
            canvas.drawText(":", off, centerCircle.getCenterY() + timerBaseline, titleSmallPaint);
            canvas.drawText(GameTimer.getInstance().getSecondsText().substring(0, 1), off + textBoundsRect.width() * 1f, centerCircle.getCenterY() + timerBaseline, titleSmallPaint);
            canvas.drawText(GameTimer.getInstance().getSecondsText().substring(1, 2), off + textBoundsRect.width() * 2f, centerCircle.getCenterY() + timerBaseline, titleSmallPaint);


        }
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawTimer"));
        }
    }

    // Draws the top panel and the buttons of the current page
    public void drawTopPanel(Canvas canvas)
    {
        float off = 0.006f*viewHeight;
        if(canvas!=null)
        {

            // The header base and hex stack are drawn first on every page, and the page-specific
            // content follows.
            headerShape.draw(canvas, backgroundPaint);

            titleCircle.draw(canvas, backgroundPaint);
            centerCircle.draw(canvas, primaryFillPaint);

            badgeCircle.draw( canvas, deepPaint);
            dotCircle.draw( canvas, wallPaint);

            Sprite sp;

            // Game pages (2 to 6, 9, 10 and 13 to 18) show the number or level symbol, pause,
            // redo, hint controls, the bar and the timer.
            if (PageNavigator.getInstance().isOnEitherPage(2, 5) || PageNavigator.getInstance().isOnPage(3) || PageNavigator.getInstance().isOnEitherPage(4,6) || PageNavigator.getInstance().isOnPage(18) || PageNavigator.getInstance().isOnEitherPage(10,9) || PageNavigator.getInstance().isOnEitherPage(13,14) || PageNavigator.getInstance().isOnEitherPage(16,15) || PageNavigator.getInstance().isOnPage(17))
            {
                // An active number of zero shows the catalog's level symbol instead of a number
                // and arrows.
                if(NumberPuzzle.getInstance().getActiveNumber()!=0)
                {
                    canvas.drawText(String.valueOf(NumberPuzzle.getInstance().getActiveNumber()), centerCircle.getCenterX(), centerCircle.getCenterY() + textBaseline, digitPaint);
                    drawDirectionArrows(canvas);
                }
                else {
                    int level = PageNavigator.getInstance().getCatalog() + 1;

                    drawLevelSymbol(canvas, level, centerCircle.getX(0), centerCircle.getY(0) + unit, unit);

                }

                Sprite pause = GameManager.getInstance().pauseIcons[ThemeSettings.getInstance().getStyle()];
                pause.drawAt(viewWidth * 0.1f, topY + ButtonAnimation.getInstance().getProgressFor(23)*off, canvas);

                // Pause goes in slot 5 and redo in slot 7.
                hitAreas[5].setFromRegion(pause);

                sp = GameManager.getInstance().redoIcons[ThemeSettings.getInstance().getStyle()];
                sp.drawAt(viewWidth * 0.9f, topY + ButtonAnimation.getInstance().getProgressFor(25)*off, canvas);
                hitAreas[7].setFromRegion(sp);

                // A hint control appears only when hints are not enabled and the timer allows it.
                // Under 4 hints given, it is the plus button; at 4 or more, the eye icon (slot 4)
                // appears once 12 puzzles are solved, and otherwise nothing does.
                if (!NumberPuzzle.getInstance().isHintsEnabled() && GameTimer.getInstance().updateTimeOk())
                {
                    if(NumberPuzzle.getInstance().getHintsGiven()>=4){
                        if (GameManager.getInstance().getTotalSolved() >= 12) {
                            sp = GameManager.getInstance().eyeIcons[ThemeSettings.getInstance().getStyle()];
                            sp.drawAt(viewWidth * .74f, topY + off * ButtonAnimation.getInstance().getProgressFor(24), canvas);
                            hitAreas[4].setFromRegion(sp);
                        }}
                    else
                        drawHintButton(canvas);

                }

                if (NumberPuzzle.getInstance().getTheme().isEnabled())
                {
                    float progress = GameTimer.getInstance().getProgress();

                    // The bar shows timer progress with the cup icon and is held at 0 on page 5.
                    drawBar(canvas, PageNavigator.getInstance().isOnPage(5)?0: progress, 0);
                }

                drawTimer(canvas);
            }

            else if (PageNavigator.getInstance().isOnPage(1))
            {
                // Page 1 shows the level symbol, back (slot 3), help (slot 1), the settings wheel
                // (slot 2), the leaderboard (slot 27) when Play Games is shown, and the overall
                // progress bar with the plus badge.
                int level = PageNavigator.getInstance().getCatalog() + 1;

                drawLevelSymbol(canvas, level, centerCircle.getX(0), centerCircle.getY(0) + unit, unit);

                Sprite back = GameManager.getInstance().arrowIcons[ThemeSettings.getInstance().getStyle()];
                back.drawAt(viewWidth * 0.1f, topY + ButtonAnimation.getInstance().getProgressFor(10)*off, canvas);
                hitAreas[3].setFromRegion(back);

                sp = GameManager.getInstance().questionIcons[ThemeSettings.getInstance().getStyle()];
                sp.drawAt(viewWidth * .74f, topY + ButtonAnimation.getInstance().getProgressFor(7)*off, canvas);
                hitAreas[1].setFromRegion(sp);

                sp = GameManager.getInstance().wheelIcons[ThemeSettings.getInstance().getStyle()];
                sp.drawAt(viewWidth * .9f, topY + ButtonAnimation.getInstance().getProgressFor(12)*off, canvas);
                hitAreas[2].setFromRegion(sp);

                if (shouldShowPlayGames())
                {
                    sp = GameManager.getInstance().leaderboardIcons[ThemeSettings.getInstance().getStyle()];
                    sp.drawAt(viewWidth * .26f, topY + off*ButtonAnimation.getInstance().getProgressFor(11), canvas);
                    hitAreas[27].setFromRegion(sp);
                }

                drawBar(canvas, GameManager.getInstance().getProgressFraction(),  1);
            }
            else if (PageNavigator.getInstance().isOnPage(7))
            {
                // Label positions are midpoints between the centre hex's side points and the
                // header ends.
                float leftLabelX = (centerCircle.getX(5) + headerShape.getX(0)) / 2f;
                float rightLabelX = (headerShape.getX(2) + centerCircle.getX(1)) / 2f;

                digitPaint.setColor(ThemeColors.shadowColors[ThemeSettings.getInstance().getStyle()]);
                // The left label appears only when no hints are used; rateHidden mirrors that, so
                // drawHintPanel stays empty then.
                if (GameManager.getInstance().hasNoHintsUsed()) {
                    rateHidden = true;
                    canvas.drawText(context.getString(R.string.GALVINO), leftLabelX, centerCircle.getCenterY() + textBaseline, digitPaint);
                }
                else rateHidden = false;


                canvas.drawText(context.getString(R.string.GALVINO), rightLabelX, centerCircle.getCenterY() + textBaseline, digitPaint);

                // digitPaint goes back to white for its other users.
                digitPaint.setColor(Color.WHITE);
            }
        }
        else
        {
            Crashlytics.logException(new NullPointerException("DrawGUI.drawTopPanel"));
        }
    }


}
