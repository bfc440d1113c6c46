/*
 * Turns game events into Firebase Analytics events and Crashlytics breadcrumb lines through one
 * shared instance. enable supplies the FirebaseAnalytics object; logEventWithParams returns early
 * until then, and logEndPuzzle uses the stored object directly, so it expects enable to have run.
 * logEventWithParams maps integer event ids through a switch to event names, while
 * trackInteraction sends a generic event that is told apart by a Type value. Some events read
 * state from other singletons, such as PageNavigator, GameManager, NumberPuzzle and
 * RemoteConfigManager, at the moment of logging.
 */
package com.galvino.numbers;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    /**
     * Created eagerly; firebaseAnalytics is null until enable is called.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Checked only by logEventWithParams, and nothing sets it back to false.
     */
    private boolean enabled=false;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Adds Type to the caller's bundle; all such interactions share the single event name
     * "Interact", so only the Type text tells them apart.
     */
    private void trackInteraction(String action, Bundle params) {

        params.putString("Type", action);
        firebaseAnalytics.logEvent("Interact", params);
    }

    public void enable(FirebaseAnalytics firebaseAnalytics) {

        this.firebaseAnalytics=firebaseAnalytics;
        enabled=true;
    }

    /**
     * Sends the same bundle under three names. For example, set 1 and puzzle 23 give
     * "END_PUZZLE_1_2", then "END_PUZZLE_1", then "END_PUZZLE", where integer division groups
     * puzzles by tens.
     */
    public void logEndPuzzle(int set, int puzzle,int time,int stars,int eraseCount,int swipe,int usedDirectional) {

        Bundle params = new Bundle();

        params.putInt("PUZZLE", puzzle);
        params.putInt("NB_TIME", time);
        params.putInt("NB_STARS", stars);
        params.putInt("NB_ERASE", eraseCount);
        params.putInt("NB_SWIPE", swipe);
        params.putInt("NB_DIR_USE", usedDirectional);

        this.firebaseAnalytics.logEvent("END_PUZZLE_" + Integer.toString(set) + "_" + Integer.toString(puzzle / 10), params);
        this.firebaseAnalytics.logEvent("END_PUZZLE_" + Integer.toString(set), params);

        // The set id is put into the bundle at this point, between the set-specific events and the
        // generic END_PUZZLE event.
        params.putInt("SET",set);
        this.firebaseAnalytics.logEvent("END_PUZZLE",params);

        // Set 0, puzzles 0-3 get extra events named B1-B4, that is puzzle + 1. The suffix S marks
        // hintAllowed, P marks challengeMode and PS marks both, so with both flags B1 and B2 send
        // S, P and PS. Puzzles 2 and 3 have only the S variant.
        if(set==0 && puzzle==0) {


            this.firebaseAnalytics.logEvent("END_PUZZLE_B1",params);

            if(NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B1_S",params);


            if(NumberPuzzle.getInstance().challengeMode)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B1_P",params);


            if(NumberPuzzle.getInstance().challengeMode && NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B1_PS",params);


        } else if(set==0 && puzzle==1) {

            this.firebaseAnalytics.logEvent("END_PUZZLE_B2",params);

            if(NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B2_S",params);


            if(NumberPuzzle.getInstance().challengeMode)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B2_P",params);


            if(NumberPuzzle.getInstance().challengeMode && NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B2_PS",params);

        } else if(set==0 && puzzle==2) {

            this.firebaseAnalytics.logEvent("END_PUZZLE_B3",params);


            if(NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B3_S",params);


        } else if(set==0 && puzzle==3) {

            this.firebaseAnalytics.logEvent("END_PUZZLE_B4",params);


            if(NumberPuzzle.getInstance().hintAllowed)
                this.firebaseAnalytics.logEvent("END_PUZZLE_B4_S",params);


        }

        // Records the bundle's text form, including SET, as a breadcrumb.
        Crashlytics.log(0,"e",params.toString());
    }

    public void logEvent(int eventId) {
        // Starts from an empty bundle, so the event carries only the parameters its case adds.
        this.logEventWithParams(eventId,new Bundle());
    }

    public void logEventWithParams(int eventId,Bundle params) {

        if(!enabled)
            return;

        // Ids with no case, such as 2 or anything above 45, reach default and send nothing. Most
        // cases write a Crashlytics line before the Firebase event; case order does not matter,
        // which is why 27 sits between 12 and 13.
        switch(eventId) {

            case 0:

                Crashlytics.log(0,"v","cat");
                // The catalog number becomes part of the Type text, for example "View catalog 3".
                trackInteraction("View catalog "+PageNavigator.getInstance().getCatalog(),params);
                break;

            case 1:

                // Level and Puzzle are stored as strings, built by concatenation with the empty
                // string; the breadcrumb reads like "l2p15".
                params.putString("Level", "" + PageNavigator.getInstance().getCatalog());
                params.putString("Puzzle", "" + GameManager.getInstance().getSelectedPuzzle());
                Crashlytics.log(0,"start","l"+params.getString("Level")+
                        "p"+params.getString("Puzzle"));
                this.firebaseAnalytics.logEvent("START_PUZZLE", params);
                break;

            case 3:

                Crashlytics.log(0,"v","tut");
                this.firebaseAnalytics.logEvent("tutorial_begin", params);
                break;

            case 4:

                Crashlytics.log(0,"v","etu");
                this.firebaseAnalytics.logEvent("tutorial_complete", params);
                break;

            case 5:

                Crashlytics.log(0,"v","wat");
                this.firebaseAnalytics.logEvent("watch_video", params);
                break;

            case 6:

                Crashlytics.log(0,"r","sol");
                this.firebaseAnalytics.logEvent("Request_solution", params);
                break;

            case 7:
                Crashlytics.log(0,"v","rew");
                this.firebaseAnalytics.logEvent("Reward_after_video", params);
                break;

            case 8:
                Crashlytics.log(0,"v","sho");
                this.firebaseAnalytics.logEvent("Open_shop", params);
                break;

            case 9:
                // Attaches the total solved count from GameManager at the moment of purchase; this
                // case writes no Crashlytics line.
                params.putInt("NB_STARS",GameManager.getInstance().getTotalSolved());
                this.firebaseAnalytics.logEvent("Buy_IAP", params);
                break;

            case 10:
                // content_type and item_id are the parameters Firebase's standard share event
                // expects.
                params.putString("content_type","Image");
                params.putString("item_id","end_game");

                Crashlytics.log(0,"share","");

                this.firebaseAnalytics.logEvent("share", params);
                break;



            case 11:
                Crashlytics.log(0,"v","love");
                this.firebaseAnalytics.logEvent("Love", params);
                break;

            case 12:
                Crashlytics.log(0,"v","rat");
                this.firebaseAnalytics.logEvent("Rate_now", params);
                break;

            case 27:
                Crashlytics.log(0,"v","loveAd");
                // The event name depends on RemoteConfigManager.reviewEnabled when the event is
                // logged.
                if(RemoteConfigManager.reviewEnabled)
                    this.firebaseAnalytics.logEvent("LoveAdNew", params);
                else
                    this.firebaseAnalytics.logEvent("LoveAd", params);
                break;

            case 13:
                Crashlytics.log(0,"d","Don");
                this.firebaseAnalytics.logEvent("Dead_switch_ON", params);
                break;

            case 14:
                Crashlytics.log(0,"d","Dof");
                // Sent through trackInteraction, so it arrives as an "Interact" event whose Type
                // is this text.
                trackInteraction("Dead OFF ! ",params);
                break;

            case 15:
                Crashlytics.log(0,"r","hin");
                this.firebaseAnalytics.logEvent("request_hint", params);
                break;

            case 16:
                Crashlytics.log(0,"v","can");
                this.firebaseAnalytics.logEvent("Video_cancel", params);
                break;

            case 17:
                Crashlytics.log(0,"c","on");
                // Ids 17 and 18 send the same "Cloud_switch" event; only their breadcrumbs, on and
                // off, differ, unless the caller's bundle tells them apart.
                this.firebaseAnalytics.logEvent("Cloud_switch", params);
                break;

            case 18:
                Crashlytics.log(0,"c","off");
                this.firebaseAnalytics.logEvent("Cloud_switch", params);
                break;

            case 19:
                Crashlytics.log(0,"v","pau");
                // Ids 19-22 are interaction views reported under "Interact" rather than as named
                // events.
                trackInteraction("View pause",params);
                break;

            case 20:
                Crashlytics.log(0,"v","mai");
                trackInteraction("View main",params);
                break;

            case 21:
                Crashlytics.log(0,"v","set");
                trackInteraction("View settings",params);
                break;

            case 22:
                Crashlytics.log(0,"r","cle");
                trackInteraction("Clear all request",params);
                break;

            case 23:
                Crashlytics.log(0,"r","cleC");
                this.firebaseAnalytics.logEvent("Clear_All", params);
                break;

            case 24:
                Crashlytics.log(0,"v","llw");
                this.firebaseAnalytics.logEvent("Locked_level", params);
                break;

            case 25:
                Crashlytics.log(0,"v","lpw");
                this.firebaseAnalytics.logEvent("Locked_puzzle", params);
                break;

            case 26:
                Crashlytics.log(0,"c","con");
                this.firebaseAnalytics.logEvent("Cloud_conflict", params);
                break;

            case 28:
                Crashlytics.log(0,"unlock","2");
                this.firebaseAnalytics.logEvent("UNLOCK_LEVEL_2", params);
                break;

            case 29:
                Crashlytics.log(0,"unlock","3");
                this.firebaseAnalytics.logEvent("UNLOCK_LEVEL_3", params);
                break;

            case 30:
                Crashlytics.log(0,"unlock","4");
                this.firebaseAnalytics.logEvent("UNLOCK_LEVEL_4", params);
                break;

            case 31:
                Crashlytics.log(0,"v","shoA");
                this.firebaseAnalytics.logEvent("Open_shop_Ad", params);
                break;

            case 32:
                Crashlytics.log(0,"pepper","on");
                this.firebaseAnalytics.logEvent("PEPPER_ON", params);
                break;

            case 33:
                Crashlytics.log(0,"pepper","off");
                this.firebaseAnalytics.logEvent("PEPPER_OFF", params);
                break;

            case 34:
                // Ids 34 and 35 reuse the breadcrumb text of 32 and 33, so only the Firebase name
                // separates the end-of-game variants.
                Crashlytics.log(0,"pepper","on");
                this.firebaseAnalytics.logEvent("PEPPER_ON_END", params);
                break;

            case 35:
                Crashlytics.log(0,"pepper","off");
                this.firebaseAnalytics.logEvent("PEPPER_OFF_END", params);
                break;

            case 36:
                Crashlytics.log(0,"help","p");
                this.firebaseAnalytics.logEvent("HELP_PUZZLE", params);
                break;

            case 37:
                Crashlytics.log(0,"help","o");
                this.firebaseAnalytics.logEvent("HELP_OTHER", params);
                break;

            case 38:
                Crashlytics.log(0,"ach","o");
                this.firebaseAnalytics.logEvent("ACHIEVEMENTS", params);
                break;

            case 39:
                Crashlytics.log(0,"rep","r");
                this.firebaseAnalytics.logEvent("REPLAY", params);
                break;

            case 40:
                Crashlytics.log(0,"share_txt","");
                this.firebaseAnalytics.logEvent("SHARE_TXT", params);
                break;

            case 41:
                // Ids 41-45 form one group whose breadcrumbs share the "AI3" tag.
                Crashlytics.log(0,"AI3","ca");
                this.firebaseAnalytics.logEvent("AI3_CONSENT_A", params);
                break;

            case 42:
                Crashlytics.log(0,"AI3","cd");
                this.firebaseAnalytics.logEvent("AI3_CONSENT_D", params);
                break;

            case 43:
                Crashlytics.log(0,"AI3","ce");
                this.firebaseAnalytics.logEvent("AI3_CONSENT_E", params);
                break;

            case 44:
                Crashlytics.log(0,"AI3","int");
                this.firebaseAnalytics.logEvent("AI3_INT", params);
                break;

            case 45:
                Crashlytics.log(0,"AI3","rv");
                this.firebaseAnalytics.logEvent("AI3_RV", params);
                break;

            default:
                // Unknown ids are ignored without any log line.
                break;

        }
    }
}
