/*
 * Holds 25 boolean flags in one process-wide instance and persists them as a single
 * semicolon-joined string of "true"/"false" under one key in a private SharedPreferences file.
 * init must run first: it stores the context, allocates the array and applies the defaults. load
 * then overwrites the flags from storage through parseFlags, and each setFlag call with a valid
 * index writes the whole set back at once. The query methods combine fixed indices, some together
 * with GameManager's solved total, to decide modes, hint and undo availability, and when rating
 * and reward prompts are due. onReviewCompleted and unlockNextPoints each advance a fixed ladder
 * of flags by one step.
 */
package com.galvino.numbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class FeatureFlags {

    /**
     * Created eagerly, but flags stays null until init, so any query made before init throws
     * NullPointerException.
     */
    private static FeatureFlags instance = new FeatureFlags();

    private boolean flags[];
    private Context context;

    private boolean locked = false;


    private FeatureFlags() {
    }


    private boolean isValidIndex(int index) {
        // The bound 25 matches the array size allocated in init and the loop in serialize.
        return index >= 0 && index < 25;
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    private void save() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_id_settings), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Clearing first means that after a save the preferences file holds only the settings
        // string.
        editor.clear();
        editor.putString(context.getString(R.string.settings_tag), serialize());
        // commit writes synchronously, so each setFlag call blocks its thread until the file is
        // written.
        editor.commit();
    }

    /**
     * Only indices 2, 14, 21 and 23 start true; every other index starts false.
     */
    private void resetDefaults() {
        flags[0] = false;
        flags[1] = false;
        flags[4] = false;
        flags[3] = false;
        flags[2] = true;
        flags[5] = false;
        flags[6] = false;
        flags[7] = false;
        flags[8] = false;
        flags[9] = false;
        flags[10] = false;
        flags[11] = false;
        flags[12] = false;
        flags[13] = false;
        flags[14] = true;
        flags[15] = false;
        flags[16] = false;
        flags[17] = false;
        flags[18] = false;
        flags[19] = false;
        flags[20] = false;
        flags[21] = true;
        flags[22] = false;
        flags[23] = true;
        flags[24] = false;
    }

    /**
     * True only when none of flags 4 through 8 is set.
     */
    public boolean isBasicMode() {
        return !flags[4] && !flags[5] &&
                !flags[6] && !flags[7] && !flags[8];
    }

    public boolean allowsHint() {
        // Hints are withheld as soon as flag 6, 8 or 1 is set.
        return !flags[6] &&
                !flags[8] && !flags[1];
    }

    public boolean allowsUndo() {


        // Undo uses the same rule as hints, but with flag 7 in place of flag 6.
        return !flags[7] &&
                !flags[8] && !flags[1];
    }

    /**
     * An out-of-range index reads as false instead of throwing, so callers may probe any int.
     */
    public boolean isFlagSet(int flag) {
        if (isValidIndex(flag)) {
            return flags[flag];
        } else {
            return false;
        }
    }

    /**
     * Returns this so the call can be chained after getInstance(). Calling it again discards the
     * current values and reapplies the defaults without saving.
     */
    public FeatureFlags init(Context c) {
        context = c;
        flags = new boolean[25];

        resetDefaults();

        return this;
    }

    public void parseFlags(String loaded) {
        // String.split drops trailing empty fields, so "true;false;" yields two entries and only
        // flags 0 and 1 change. An empty stored string yields one empty entry, which parses to
        // false for flag 0 and leaves the others at their defaults.
        String[] strings = loaded.split(";");
        // Extra fields beyond 25 are ignored, and fewer fields leave the higher flags untouched.
        int max = Math.min(strings.length, 25);
        // flags 21 to 23 are not overwritten while locked
        for (int i = 0; i < max; i++)
            if ((i < 21 || i > 23) || !locked)
                flags[i] = Boolean.parseBoolean(strings[i]);
    }

    public void load() {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                context.getString(R.string.preference_file_id_settings), Context.MODE_PRIVATE);
        // When the key is absent the empty default is parsed, so only flag 0 is touched.
        parseFlags(sharedPref.getString(context.getString(R.string.settings_tag), ""));
    }

    /**
     * Sets only the first unset flag among 9, 10, 11, 12 and 24. For example, with 9 and 10
     * already set, just 11 becomes true; with all five set, nothing changes.
     */
    public void onReviewCompleted() {
        int flags[] = {9, 10, 11, 12, 24};
        for (int i = 0; i < 5; i++)
            if (!isFlagSet(flags[i])) {
                setFlag(flags[i], true);
                break;
            }
    }

    public boolean isBlocked() {
        // True when flag 8 is clear and at least one of flags 6 and 7 is clear.
        return (!flags[6] || !flags[7]) && !flags[8];
    }

    public void acceptConsent() {
        Log.i("Privacy", "enregistre");
        setFlag(20, true);
    }

    /**
     * This is the same one-step ladder as onReviewCompleted, applied to flags 16 through 19.
     */
    public void unlockNextPoints() {
        int flags[] = {16, 17, 18, 19};
        for (int i = 0; i < 4; i++)
            if (!isFlagSet(flags[i])) {
                setFlag(flags[i], true);
                break;
            }
    }

    public boolean isEligibleForRate() {
        return isBasicMode() && (GameManager.getInstance().getTotalSolved() >= 12);
    }

    public boolean shouldShowRate() {
        // Each rating step pairs with a strict solved threshold, and flag 13 vetoes all of them.
        // For example, 95 solved with 9 set and 10 clear returns true unless 13 is set.
        return ((!isFlagSet(9) && GameManager.getInstance().getTotalSolved() > 30) ||
                (!isFlagSet(10) && GameManager.getInstance().getTotalSolved() > 90) ||
                (!isFlagSet(11) && GameManager.getInstance().getTotalSolved() > 200) ||
                (!isFlagSet(12) && GameManager.getInstance().getTotalSolved() > 300) ||
                (!isFlagSet(24) && GameManager.getInstance().getTotalSolved() > 600))
                && !isFlagSet(13);
    }


    public boolean shouldShowRateNow() {
        Log.i("showRateNow", " " + isFlagSet(9) + "/" + isFlagSet(13));
        // Due once the first rating step (flag 9) is done and the veto flag 13 is still clear.
        return isFlagSet(9) && !isFlagSet(13);
    }


    public boolean isRateDone() {
        // True while the first rating step is done but not the second, or the third is done but
        // not the fourth.
        return (isFlagSet(9) && !isFlagSet(10)) ||
                (isFlagSet(11) && !isFlagSet(12));

    }

    public boolean shouldShowReward() {
        // Every threshold here is above 12 solved, so the trailing eligibility test effectively
        // adds only the basic-mode condition.
        return ((!isFlagSet(16) && GameManager.getInstance().getTotalSolved() > 30) ||
                (!isFlagSet(17) && GameManager.getInstance().getTotalSolved() > 80) ||
                (!isFlagSet(18) && GameManager.getInstance().getTotalSolved() > 180) ||
                (!isFlagSet(19) && GameManager.getInstance().getTotalSolved() > 290))
                && isEligibleForRate();
    }

    public String serialize() {
        // Always emits 25 entries, each followed by ';'. The defaults begin
        // "false;false;true;false;" and parseFlags reads this format back index by index.
        String result = new String("");
        for (int i = 0; i < 25; i++) {
            result += String.valueOf(flags[i]) + ";";
        }
        return result;
    }


    public void toggle(int flag) {
        // Goes through setFlag, so a toggle is saved immediately; an invalid index is ignored.
        if (isValidIndex(flag)) setFlag(flag, !isFlagSet(flag));
    }

    public boolean isProMode() {
        // The same test as isBasicMode, except that flags 4 and 5 are not checked.
        return !flags[6] && !flags[7] &&
                !flags[8];
    }

    public boolean isAllUnlocked() {
        return flags[1] ||
                flags[6] ||
                flags[7] ||
                flags[8];
    }

    public void setFlag(int flag, boolean value) {
        // An invalid index is ignored and nothing is saved; a valid write persists all 25 flags
        // together.
        if (isValidIndex(flag)) {
            flags[flag] = value;
            save();
        }
    }


}
