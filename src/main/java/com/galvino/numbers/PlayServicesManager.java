/*
 * Keeps one shared object that links the game to Google Play Games. It signs the player in and
 * out, mirrors game progress to a single cloud snapshot, submits leaderboard times and unlocks
 * achievements. Silent sign-in (signInSilently) and interactive sign-in (startSignInIntent, then
 * onActivityResult) both end in onConnected or onDisconnected, which create or drop the snapshots
 * client and switch feature flag 2. Loads and saves use snapshotBusy and changingConnection as a
 * lock. A save asked for while busy waits in saveWhenDone until a load finishes, and a sign-out
 * asked for while busy waits in signOutPending until snapshot work ends. setActivity must come
 * before any sign-in or Play Games call.
 */
package com.galvino.numbers;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

/**
 * A singleton: the one instance is created when the class loads and handed out by getInstance, and
 * all connection and snapshot state lives in its fields, shared by the public methods and the
 * asynchronous callbacks.
 */
class PlayServicesManager {

	private static final PlayServicesManager instance = new PlayServicesManager();
	/**
	 * Elapsed-realtime milliseconds of the last load that loadGameState actually started; the
	 * initial 0 lets the first call pass the 5-second throttle.
	 */
	private long lastLoadTime = 0;
    private MainActivity activity;
    /**
     * Both loads and saves open this one snapshot name, always with create set to true, so a
     * missing snapshot is created on first open.
     */
    private final String snapshotName = "galvinoData3";

    /**
     * Null until onAccountChanged builds it and again after onDisconnected; loadGameState and
     * saveGameState test it before any snapshot call, and saveSnapshot and loadSnapshotTask rely
     * on that test having passed.
     */
    private SnapshotsClient snapshotsClient = null;

    /**
     * Number of snapshot opens since the last open without a conflict; processOpenDataOrConflict
     * uses it to stop endless reloads.
     */
    private int openCount = 0;

    /**
     * True from the start of a load or save until its callbacks finish; while set, loadGameState
     * and saveGameState start nothing and signOut defers itself.
     */
    private boolean snapshotBusy = false;
    /**
     * A save request waiting for the current load to end; set by saveGameState when it cannot save
     * now, by onActivityResult and by conflict handling, and cleared when saveSnapshot starts.
     */
    private boolean saveWhenDone = false;
    /**
     * True while a silent sign-in, interactive sign-in or sign-out is outstanding; it blocks loads
     * and saves and makes isBusy true.
     */
    private boolean changingConnection = false;
    /**
     * A sign-out deferred because isBusy was true; signOutIfRequested runs it once a load or save
     * releases snapshotBusy.
     */
    private boolean signOutPending = false;
    /**
     * Set at the end of onConnected; the show, submit, unlock and check methods require it in
     * addition to isSignedIn.
     */
    private boolean connected = false;
    /**
     * isSignedIn returns false until onConnected sets this, whatever account the device has
     * stored.
     */
    private boolean googleConnected = false;
    /**
     * Set by startSignInIntent so that the next onConnected compares cloud achievements with local
     * ones once.
     */
    private boolean signInPending = false;
    /**
     * Time of the last signOut that dropped only local state; within 30 seconds after it, signOut
     * again drops only local state without calling the sign-in client.
     */
    private long lastDisconnectTime = 0;

    private long signedOutAt;
    /**
     * One slot per achievement index 0 to 24, the same numbering as achievementIdToIndex; a slot
     * is set when unlockAchievement runs while disconnected and cleared once
     * retryPendingAchievements sends it.
     */
    private boolean[] pendingAchievements = new boolean[25];
    /**
     * Rebuilt by createSignInClient on setActivity and before each sign-in or sign-out, so it
     * always uses the current activity.
     */
    private GoogleSignInClient signInClient;
    /**
     * Last account passed to onConnected; compared by reference there, so only a different account
     * object rebuilds the snapshots client and starts a load.
     */
    GoogleSignInAccount account = null;

    /**
     * Private so the static instance is the only one.
     */
    private PlayServicesManager() {
        clearPendingAchievements();
    }

    /**
     * The client must exist before loadGameState, which refuses to run while it is null. The load
     * can start here because onConnected has already set googleConnected and both callers clear
     * changingConnection before calling onConnected.
     */
    private void onAccountChanged(GoogleSignInAccount googleAccount) {
        snapshotsClient = Games.getSnapshotsClient(activity, googleAccount);
        SafeLog.log("PlayServicesManager", "onAccountChanged: Signed-in!");
        loadGameState();
    }

    /**
     * Finishes every successful sign-in. It marks the Google connection, sends Play Games popups
     * to the activity's decor view and turns on flag 2, and for a new account it builds the
     * snapshot client and loads. connected is set only after that. The achievement check and the
     * retry of pending unlocks both require connected, so they run last.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        SafeLog.log("PlayServicesManager", "onConnected(): connected to Google APIs");
        googleConnected = true;
        //feature cloudScores nur nach Anmelden aktiviert
        Games.getGamesClient(activity, googleSignInAccount).setViewForPopups(activity.decorView);
        FeatureFlags.getInstance().setFlag(2, true);
        PageNavigator.getInstance().isBusy();
        // Reference comparison: any new account object counts as a change, even for the same
        // player.
        if (account!= googleSignInAccount) {
            account=googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }
        connected = true;
        // Runs only after a sign-in started by startSignInIntent, once per such sign-in, because
        // the flag is cleared right after.
        if (signInPending) {
            checkAchievements();
            signInPending = false;
        }
        // Now that connected is true, each pending unlock is sent and its slot cleared.
        retryPendingAchievements();
    }

    /**
     * Resets connection state after a failed sign-in, a sign-out, or an account that isSignedIn no
     * longer finds. account, the pending achievements and the pending save and sign-out requests
     * stay as they are.
     */
    private void onDisconnected() {
        SafeLog.log("PlayServicesManager", "onDisconnected()");

        if (FeatureFlags.getInstance().isFlagSet(2)) {
            FeatureFlags.getInstance().setFlag(2, false);
        }
        // Without a client, loadGameState and saveGameState stop at their gates until a new
        // account is connected.
        snapshotsClient = null;
        connected = false;
        googleConnected = false;
    }

    /**
     * Called only for the two sides of a snapshot conflict, and only while flag 2 is on. A null
     * snap then throws a NullPointerException from getSnapshotContents, which
     * processOpenDataOrConflict catches, and the second side is not read.
     */
    private void readSavedGame(Snapshot snap) throws IOException {
        // Cloud data is merged only while feature flag 2 is on, and signOut and onDisconnected
        // turn it off.
        if (FeatureFlags.getInstance().isFlagSet(2)) {
            if (snap.getSnapshotContents() != null) {
                SafeLog.log("PlayServicesManager", "readSavedGame ");
                GameManager.getInstance().loadFromCloud(snap.getSnapshotContents().readFully());
            } else SafeLog.log("PlayServicesManager", "readSavedGame snap null");
        }
    }

    /**
     * Runs the sign-out that signOut deferred; callers first release snapshotBusy so signOut does
     * not defer itself again.
     */
    private void signOutIfRequested() {
        if (signOutPending) {
            SafeLog.log("PlayServicesManager", "Call signout onRequest after loading");
            signOut();
        }
    }

    /**
     * Writes GameManager's progress bytes into the snapshot and commits it with a timestamp
     * description. Callers must have checked that snapshotsClient is set. loadFromSnapshot calls
     * it with snapshotBusy still true, so no other operation slips in between the load and the
     * save.
     */
    private void saveSnapshot() {

        saveWhenDone = false;
        snapshotBusy = true;
        SafeLog.log("PlayServicesManager", "saveSnapshot OnComplete");
        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
                snapshotsClient.open(snapshotName, true);
        // Only an open failure is handled here: the busy flag is released, and no retry is
        // scheduled.
        openTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SafeLog.log("PlayServicesManager", "Error while opening.");
                snapshotBusy = false;
            }
        });
        openTask.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // A conflict returns null here after scheduling its own resolve and reload, with
                // saveWhenDone set so that reload ends in a save. The writeBytes call below then
                // throws on the null snapshot, and the catch only releases the busy flag.
                Snapshot snapshot = processOpenDataOrConflict(task.getResult());
                try {
                    byte[] toSave = GameManager.getInstance().getProgressBytes();
                    snapshot.getSnapshotContents().writeBytes(toSave);
                    SafeLog.log("PlayServicesManager", "saveSnapshot continue");
                    SnapshotMetadataChange.Builder metadataBuilder = new SnapshotMetadataChange.Builder();
                    metadataBuilder.setDescription("Modified data at: " + Calendar.getInstance().getTime());
                    SnapshotMetadataChange metadataChange = metadataBuilder.build();
                    // Commit the operation
                    Task<SnapshotMetadata> commitTask = snapshotsClient
                            .commitAndClose(snapshot, metadataChange);
                            commitTask.addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                        @Override
                        public void onSuccess(SnapshotMetadata o) {
                            // The busy flag must drop before signOutIfRequested, because signOut
                            // defers itself again while isBusy() is true.
                            snapshotBusy = false;
                            signOutIfRequested();
                            SafeLog.log("PlayServicesManager", "saveSnapshot onSuccess");
                        }

                    });
                    commitTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            SafeLog.log("PlayServicesManager", "saveSnapshot onFailure");
                            // Any exception from discardAndClose is ignored so the flags below are
                            // always reset.
                            try {snapshotsClient.discardAndClose(snapshot);} catch (Exception e2){}
                            snapshotBusy = false;
                            signOutIfRequested();
                        }
                    });
                } catch (Exception ex) {SafeLog.log("PlayServicesManager","saveSnapshot E427");
                    snapshotBusy = false;
                }
                return null;
            }
        });
    }

    /**
     * Opens the snapshot through loadSnapshotTask, passes its bytes to GameManager.loadFromCloud
     * and closes it unchanged. Then it either saves, if saveWhenDone was set meanwhile, or
     * releases the busy flag and runs a deferred sign-out. Callers must have checked that
     * snapshotsClient is set.
     */
    private void loadFromSnapshot() {
        // Set before the task starts so overlapping calls from loadGameState or saveGameState are
        // held back.
        snapshotBusy = true;
        SafeLog.log("PlayServicesManager","loadFromSnapshot");
        Task<Snapshot> task = loadSnapshotTask();
        task.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
            @Override
            public void onSuccess(Snapshot snap) {
                // A null snap comes from a conflict, whose handler schedules a reload while
                // openCount is below 25. Only the flag is released here, and a deferred sign-out
                // waits.
                if (snap != null) {
                    SafeLog.log("PlayServicesManager","loadFromSnapshot loading");
                    try {
                        GameManager.getInstance().loadFromCloud(snap.getSnapshotContents().readFully());
                    } catch (java.io.IOException e) {
                        SafeLog.log("PlayServicesManager", "Error while reading Snapshot.");
                    }
                    // The loaded snapshot is discarded before a save opens it again. Exceptions
                    // from discardAndClose are swallowed so the busy flag is always released.
                    try {snapshotsClient.discardAndClose(snap);} catch (Exception e2){}
                    if (saveWhenDone) {
                        SafeLog.log("PlayServicesManager","done loading -> save");
                        saveSnapshot();
                    }
                    else //nur kein saveSnapshot, deshalb sind wir fertig
                    {
                        snapshotBusy = false;

                        signOutIfRequested();
                    }
                } else snapshotBusy = false;
            }
        });
        // Covers a failed open or continuation. The flag is released, while saveWhenDone and
        // signOutPending stay set for a later load.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                snapshotBusy=false;
                SafeLog.log("PlayServicesManager","loadFromSnapshot onFailure "+e.getMessage());
            }
        });
    }

    /**
     * False before setActivity or once the activity has no base context; isSignedIn checks it
     * before touching the activity.
     */
    private boolean hasActivity() {
        return activity != null && activity.getBaseContext()!=null;
    }

    // always allows signing in; isSignedIn() is still evaluated for its side effect
    private boolean canSignIn() {
        if (isSignedIn()) {
            boolean alreadyConnected = connected;
        }
        return true;
    }

    /**
     * Compares one cloud achievement with local state. When the cloud reports state 1 and
     * AchievementManager has the same index unlocked, the unlock is sent again. An unknown id maps
     * to -1 and is skipped, as is a null achievement.
     */
    private void checkIfConsistent(Achievement achi) {

        if (achi != null) {
            int i = achievementIdToIndex(achi.getAchievementId());
            SafeLog.log("PlayServicesManager", "checkIfConsistent " + achi.getName()+" state "+achi.getState());
            if (i != -1) {
                if (achi.getState() == 1) {
                    if (AchievementManager.getInstance().isUnlocked(i)) {
                        //seems to be unlocked localy, but not in the cloud, hmpf: fix now
                        unlockAchievement(i);
                    }
                }
            }
        }
    }

    /**
     * Maps a Play Games achievement id to the local index by comparing it with string resources in
     * turn; the first match wins and an unknown id gives -1. The numbering does not follow the
     * order of the checks: antelope ids take 20 to 23 and finisher ids 16 to 19. unlockAchievement
     * uses the same indices, so the two tables must change together.
     */
    private int achievementIdToIndex(String id) {
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_rookie))) return 0;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_advanced))) return 1;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_expert))) return 2;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_galvino_master))) return 3;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_untouchable_1))) return 4;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_untouchable_2))) return 5;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_untouchable_3))) return 6;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_untouchable_4))) return 7;

        if (id.equals(activity.getBaseContext().getString(R.string.achievement_survivor_1))) return 8;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_survivor_2))) return 9;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_survivor_3))) return 10;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_survivor_4))) return 11;

        if (id.equals(activity.getBaseContext().getString(R.string.achievement_hero_1))) return 12;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_hero_2))) return 13;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_hero_3))) return 14;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_hero_4))) return 15;

        if (id.equals(activity.getBaseContext().getString(R.string.achievement_antelope_1))) return 20;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_antelope_2))) return 21;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_antelope_3))) return 22;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_antelope_4))) return 23;

        if (id.equals(activity.getBaseContext().getString(R.string.achievement_finisher_1))) return 16;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_finisher_2))) return 17;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_finisher_3))) return 18;
        if (id.equals(activity.getBaseContext().getString(R.string.achievement_finisher_4))) return 19;

        if (id.equals(activity.getBaseContext().getString(R.string.achievement_challenge_master))) return 24;

        return -1;
    }

    static PlayServicesManager getInstance() {
        return instance;
    }

    /**
     * The leaderboard for the catalog PageNavigator reports as current; an empty string means it
     * has none.
     */
    private String currentLeaderboardId() {
        int catalog = PageNavigator.getInstance().getCatalog();
        return getLeaderboardId(catalog);
    }

    /**
     * Catalogs 0 to 3 map to the four best-time leaderboards, and any other value returns the
     * empty string. For example, catalog 2 gives the 92-cell leaderboard id, while catalog 4 gives
     * "" and makes showLeaderboard fall back to all leaderboards.
     */
    private String getLeaderboardId(int catalog) {
        String id = "";
        if (catalog == 0) {
            id = activity.getApplicationContext().getString(R.string.leaderboard_best_time__36_cells);
        } else if (catalog == 1) {
            id = activity.getApplicationContext().getString(R.string.leaderboard_best_time__60_cells);
        } else if (catalog == 2) {
            id = activity.getApplicationContext().getString(R.string.leaderboard_best_time__92_cells);
        } else if (catalog == 3) {
            id = activity.getApplicationContext().getString(R.string.leaderboard_best_time__110_cells);
        }
        return id;
    }

    /**
     * Logs a readable message for three ApiException status codes and nothing for any other code.
     * An exception that is not an ApiException keeps status 0 and also logs nothing.
     */
    private void logSnapshotError(Exception e, String info) {
        int statusCode = 0;
        if (e instanceof ApiException) {
            statusCode = ((ApiException) e).getStatusCode();
        }
        String msg = "";
        if (statusCode == 26570) {
            msg = "Error: Snapshot not found";
        } else if (statusCode == 26572) {
            msg = "Error: Snapshot contents unavailable";
        } else if (statusCode == 26575) {
            msg = "Error: Snapshot folder unavailable";
        }
        if (!msg.equals("")) {
            SafeLog.log("PlayServicesManager", msg);
        }
    }

    /**
     * Public entry for a cloud load. A blocked call is dropped, unlike saveGameState, which queues
     * its request. Example: with lastLoadTime at 10000, calls at 14000 and 15000 are skipped and a
     * call at 15001 starts a load.
     */
    public void loadGameState() {
        // All four gates must pass: no snapshot operation running, signed in, a client present
        // (set in onAccountChanged, cleared in onDisconnected), and no sign-in or sign-out in
        // flight.
        if (!snapshotBusy && isSignedIn() && snapshotsClient != null && !changingConnection) {
            long now = SystemClock.elapsedRealtime();
            if (now -lastLoadTime >5000) //at most one load every 5 seconds
          {
                SafeLog.log("PlayServicesManager", "loadGameState");
                // The stamp is taken only when a load really starts, so skipped calls do not move
                // the 5-second window forward.
                lastLoadTime = SystemClock.elapsedRealtime();
                loadFromSnapshot();
            }
        }
    }

    /**
     * Opens the snapshot and turns the open result into a Task<Snapshot>. The result is the
     * snapshot itself, or null after a conflict was handed to processOpenDataOrConflict. The
     * caller owns a returned snapshot and must close it, as loadFromSnapshot does with
     * discardAndClose. snapshotsClient must be non-null when this is called.
     */
    Task<Snapshot> loadSnapshotTask() {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
                snapshotsClient.open(snapshotName, true);
        openTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SafeLog.log("PlayServicesManager", "loadSnap Error");
            }
        });
        Task<Snapshot> commitTask = openTask.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Snapshot>() {
            @Override
            public Snapshot then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                Snapshot snap = processOpenDataOrConflict(task.getResult());
                if (snap != null) {
                    SafeLog.log("PlayServicesManager", "loadSnapshot loading");
                    return snap;
                } else {
                    SafeLog.log("PlayServicesManager","loadSnapshot snap null");
                }
                return null;
            }
        });
        commitTask.addOnCompleteListener(new OnCompleteListener<Snapshot>() {
            @Override
            public void onComplete(Task<Snapshot> task) {
                SafeLog.log("PlayServicesManager", "loadSnapshot completed");
            }
        });
        return commitTask;
    }

    /**
     * Handles only request code 9001, the interactive sign-in that startSignInIntent launches;
     * results for the codes used by the show methods pass through untouched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // Cleared first because the load started inside onConnected is skipped while
            // changingConnection is true.
            changingConnection = false;
            // On failure signInPending, set by startSignInIntent, stays set and takes effect at
            // the next successful onConnected.
            if (result.isSuccess()) {
                SafeLog.log("PlayServicesManager", "RC_SIGN_IN success");
                GoogleSignInAccount signedInAccount = result.getSignInAccount();

                // Set before onConnected so the load it starts for a new account is followed by a
                // save of local progress.
                saveWhenDone = true;
                onConnected(signedInAccount);
            } else {
                SafeLog.log("PlayServicesManager", "RC_SIGN_IN fail");
                onDisconnected();
            }
        }
    }

    /**
     * Without a conflict it returns the opened snapshot and resets openCount. With a conflict it
     * reads both versions into GameManager, resolves with the version from getSnapshot, requests a
     * save through saveWhenDone and returns null, so every caller must handle null.
     */
    Snapshot processOpenDataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> data) {
        // openCount counts the opens since the last one without a conflict. For example, once 25
        // opens in a row have met a conflict, a conflict no longer schedules a reload.
        openCount++;
        if (!data.isConflict()) {
            SafeLog.log("PlayServicesManager", "processOpenDataOrConflict: No conflict!");
            openCount = 0;
            return data.getData();
        } else {
            SafeLog.log("PlayServicesManager", "processOpenDataOrConflict: Conflict!");

            SnapshotsClient.SnapshotConflict conflict = data.getConflict();
            Snapshot snapshot=null;
            Snapshot snapshot2=null;
            // If getConflictingSnapshot() throws a NullPointerException, snapshot2 stays null. If
            // getSnapshot() throws one, both stay null.
            try {
                snapshot = conflict.getSnapshot();
                snapshot2 = conflict.getConflictingSnapshot();
            } catch (NullPointerException ex) {

            }
            //trotzdem mal beide laden
            try {
                readSavedGame(snapshot);
                readSavedGame(snapshot2);
            } catch (Exception e) {
                SafeLog.log("PlayServicesManager", "processOpenDataOrConflict: exception");
            }
            // Set before the resolve so the reload started in the listener ends with saveSnapshot
            // writing GameManager's progress back.
            saveWhenDone=true;
            Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveTask =
                    snapshotsClient.resolveConflict(conflict.getConflictId(), snapshot);
            resolveTask.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    String msg=task.isSuccessful()?"resolveConflict Successful":"resolveConflict NOT SuccessFull";

                    SafeLog.log("PlayServicesManager", msg);
                    //limits how often a conflict triggers another load
                    if (openCount < 25) {
                        loadFromSnapshot();
                    }
                }
            });
            return null;

        }
    }

    /**
     * Saves now when nothing blocks; otherwise it records saveWhenDone. Only the end of a
     * successful load acts on that request. A save blocked while signed out therefore waits until
     * a later load finishes, such as the one onAccountChanged starts.
     */
    public void saveGameState() {
        if (!snapshotBusy && isSignedIn() && snapshotsClient != null && !changingConnection) {
            SafeLog.log("PlayServicesManager", "saveGameState() call saveGS");
            saveSnapshot();
        } else {
            SafeLog.log("PlayServicesManager", "saveGameState() saveWhenDoneLoading=true");
            saveWhenDone = true;
        }
    }

    /**
     * Opens the Play Games achievements screen when connected and marks the dialog as shown in
     * PageNavigator. Otherwise it starts signIn, which falls back to the interactive screen if the
     * silent attempt fails.
     */
    public void showAchievements() {
        if (isSignedIn() && connected)
        {
            PageNavigator.getInstance().dialogShown = true;
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 9003);
                        }
                    });
        } else {
            signIn();
        }
    }

    /**
     * Same pattern as showAchievements, for the list of all leaderboards.
     */
    public void showAllLeaderboards() {
        if (isSignedIn() && connected) {
            PageNavigator.getInstance().dialogShown = true;
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 9004);
                        }
                    });
        } else {
            signIn();
        }
    }

    /**
     * Shows the current catalog's leaderboard, or all leaderboards when getLeaderboardId returns
     * "" for that catalog; it starts a sign-in when not connected.
     */
    public void showLeaderboard() {
        if (isSignedIn() && connected)
                {
        String leaderboardId = currentLeaderboardId();
        if (leaderboardId.equals("")) showAllLeaderboards();
        else {
            PageNavigator.getInstance().dialogShown = true;
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 9004);
                        }
                    });
        }
        } else signIn();
    }

    /**
     * A silent sign-in that opens the interactive sign-in screen if the silent attempt fails.
     */
    public void signIn() {
        signInSilently(true);
    }


    /**
     * Rebuilds the client, marks the connection as changing and not connected, then tries a silent
     * sign-in. The outcome goes to onConnected or onDisconnected, and with showSignIn true a
     * failure continues with startSignInIntent. The completion listener is tied to the activity
     * passed in.
     */
    public void signInSilently(boolean showSignIn) {
        SafeLog.log("PlayServicesManager", "signInSilently()"+canSignIn()+"  isSignedIn "+isSignedIn() +
                "  onConnectedCalled "+connected+" isChangingConnectionState " + changingConnection);
        createSignInClient();
        if (canSignIn()) {
            changingConnection = true;
            connected=false;
            SafeLog.log("PlayServicesManager", "signInSilently(): start");
            signInClient.silentSignIn().addOnCompleteListener(activity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            // Cleared before onConnected, whose load loadGameState would otherwise
                            // refuse.
                            changingConnection = false;
                            if (task.isSuccessful()) {
                                SafeLog.log("PlayServicesManager", "signInSilently(): success, isSignedIn: " + isSignedIn() + " isBusy: " + isBusy());
                                onConnected(task.getResult());
                            } else {
                                SafeLog.log("PlayServicesManager", "signInSilently(): failure ");
                                onDisconnected();
                                if (showSignIn) {
                                    startSignInIntent();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * While a load, save or connection change runs, the sign-out is deferred and flag 2 goes off
     * at once, so readSavedGame stops merging. Otherwise it calls the client only when signed in,
     * connected and more than 30 seconds past lastDisconnectTime. Signed in but not connected, it
     * does nothing. In every other case it drops local state and restarts the window. Example:
     * with lastDisconnectTime at 100000, a call at 120000 disconnects only locally and moves the
     * stamp to 120000.
     */
    public void signOut() {
        SafeLog.log("PlayServicesManager", "signOut()");
        if (isBusy()) {
            SafeLog.log("PlayServicesManager", "signOut() busy["+changingConnection+"/"+snapshotBusy+"] -> later");
            signOutPending = true;
            if (FeatureFlags.getInstance().isFlagSet(2)) {
                FeatureFlags.getInstance().setFlag(2, false);
            }
        } else {
            signOutPending = false;
            createSignInClient();
            if (isSignedIn() && SystemClock.elapsedRealtime() - lastDisconnectTime > 30000)
            {
                if (connected) {

                    SafeLog.log("PlayServicesManager", "signOut()... proceed");
                    changingConnection = true;
                    signInClient.signOut()
                            .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        signedOutAt = 0;
                                        SafeLog.log("PlayServicesManager", "signOut(): success");
                                    } else {
                                        SafeLog.log("PlayServicesManager", "signOut(): failed");
                                        logSnapshotError(task.getException(), "signOut() failed!");
                                    }
                                    // changingConnection is cleared whatever the outcome, then the
                                    // local state is dropped through onDisconnected.
                                    changingConnection = false;
                                    PageNavigator.getInstance().isBusy();
                                    onDisconnected();
                                }
                            });
                }
            } else {
                lastDisconnectTime = SystemClock.elapsedRealtime();
                SafeLog.log("PlayServicesManager", "signOut() not signed in call onDisconnected");
                PageNavigator.getInstance().isBusy();
                onDisconnected();
            }
        }
    }

    /**
     * Launches the interactive Google sign-in screen with request code 9001; onActivityResult
     * handles that code and clears changingConnection. signInPending makes the following
     * onConnected check achievements.
     */
    public void startSignInIntent() {
        if (canSignIn()) {
            signInPending = true;
            changingConnection = true;

            createSignInClient();
            Intent intent = signInClient.getSignInIntent();
            activity.startActivityForResult(intent, 9001);
        }
    }

    /**
     * Walks catalogs 0 to 3, the same range getLeaderboardId maps. submitScore also drops times of
     * 3000 or less, so only best times from 3001 to 3599999 reach a leaderboard.
     */
    public void submitBestTimes() {
        for (int catalog=0;catalog<4;catalog++) {
            long time = GameManager.getInstance().getBestTime(catalog);
            if (time<3600000) submitScore(time,catalog); //times of one hour or more are not submitted
        }
    }

    /**
     * Submits the given time to the leaderboard of the catalog PageNavigator reports as current.
     */
    public void submitBestTime(long additionalTime ) {
        submitScore(additionalTime, PageNavigator.getInstance().getCatalog());
    }

    /**
     * Sends a time only when connected, the time exceeds 3000 and the catalog has a leaderboard.
     * Unlike achievements, nothing is kept for later while disconnected.
     */
    public void submitScore(long additionalTime,int catalog) {
        if (isSignedIn() && connected) {
            String leaderboardId=getLeaderboardId(catalog);
            if (additionalTime >3000 && !leaderboardId.equals("")) {
                Games.getLeaderboardsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                        .submitScore(leaderboardId, additionalTime);
            }
        }
    }

    /**
     * When connected it sends the unlock for index i and returns true, even for an index with no
     * matching branch. Indices 8 to 15 return from their own branch; the others log their message
     * at the end. When not connected it records i in pendingAchievements and returns false, so
     * retryPendingAchievements clears a slot only after a real send.
     */
    public boolean unlockAchievement(int i) {
        if (isSignedIn() && connected) {
        String msg="";
			if (i==0) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_rookie));
				msg="Unlock rookie";
			}
			if (i==1) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_advanced));
				msg="Unlock advanced";
			}
			if (i==2) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_expert));
				msg="Unlock expert";
			}
			if (i==3) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_galvino_master));
				msg="Unlock r master";
			}
			if (i==20) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_antelope_1));
				msg="Unlock antilope 1";
			}
			if (i==21) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_antelope_2));
				msg="Unlock antilope 2";
			}
			if (i==22) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_antelope_3));
				msg="Unlock antilope 3";
			}
			if (i==23) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_antelope_4));
				msg="Unlock antilope 4";
			}

			if (i==16) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_finisher_1));
				msg="Unlock finisher 1";
			}
			if (i==17) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_finisher_2));
				msg="Unlock finisher 2";
			}
			if (i==18) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_finisher_3));
				msg="Unlock finisher 3";
			}
			if (i==19) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_finisher_4));
				msg="Unlock finisher 4";
			}

			if (i==4) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_untouchable_1));
				msg="Unlock untouchable 1";
			}
			if (i==5) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_untouchable_2));
				msg="Unlock untouchable 2";
			}
			if (i==6) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_untouchable_3));
				msg="Unlock untouchable 3";
			}
			if (i==7) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_untouchable_4));
				msg="Unlock untouchable 4";
			}

			if (i==8) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_survivor_1));
				SafeLog.log("PlayServicesManager", "Unlock survivor 1");
                return true;
			}
			if (i==9) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_survivor_2));
                SafeLog.log("PlayServicesManager", "Unlock survivor 2");
                return true;
			}
			if (i==10) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_survivor_3));
                SafeLog.log("PlayServicesManager", "Unlock survivor 3");
                return true;
			}
			if (i==11) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_survivor_4));
                SafeLog.log("PlayServicesManager", "Unlock survivor 4");
                return true;
			}
			if (i==12) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_hero_1));
                SafeLog.log("PlayServicesManager", "Unlock survivor 1");
                return true;
			}
			if (i==13) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_hero_2));
                SafeLog.log("PlayServicesManager", "Unlock survivor 2");
                return true;
			}			
			if (i==14) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_hero_3));
                SafeLog.log("PlayServicesManager", "Unlock survivor 3");
                return true;
			}
			if (i==15) {
				Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
						.unlock(activity.getApplicationContext().getString(R.string.achievement_hero_4));
                SafeLog.log("PlayServicesManager", "Unlock survivor 4");
                return true;
			}
            if (i==24) {
                Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                        .unlock(activity.getApplicationContext().getString(R.string.achievement_challenge_master));
                msg="Unlock challenge master";
            }

        if (!msg.equals("")) {
            SafeLog.log("PlayServicesManager", msg);
        }
        return true;
        } else {
        // Out-of-range indices are dropped. Valid ones wait in pendingAchievements until the next
        // onConnected.
        if (i >= 0 && i<pendingAchievements.length) {
            pendingAchievements[i] = true;
        }
        }
        return false;
        }



/**
 * Walks all 25 slots. unlockAchievement returns true whenever it is connected, so after
 * onConnected every set slot is sent and cleared in one pass; while disconnected each slot is
 * simply set again.
 */
private void retryPendingAchievements() {
        for (int i=0;i<pendingAchievements.length;i++) {
            if (pendingAchievements[i]) {
                if (unlockAchievement(i)) {
                    pendingAchievements[i] = false;
                }
            }
        }
    }
	
	/**
	 * Sets all 25 slots back to false.
	 */
	private void clearPendingAchievements() {
        for (int i=0;i<pendingAchievements.length;i++) {
            pendingAchievements[i] = false;
        }
    }
    
    /**
     * Loads the player's achievements without forcing a reload, passes each one to
     * checkIfConsistent and releases the buffer. An exception while walking the buffer is
     * swallowed. Nothing happens when not connected.
     */
    public void checkAchievements() {
        if (isSignedIn() && connected) {
            Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()))
                    .load(false)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<AchievementBuffer> data) {
                            try {
                                AchievementBuffer achievements = data.get();
                                int count = achievements.getCount();
                                for (int i = 0; i < count; i++) {
                                    Achievement achievement = achievements.get(i);
                                    checkIfConsistent(achievement);
                                }
                                achievements.release();
                            } catch (Exception ex) {

                            }
                        }
                    });
        }
    }

    /**
     * True during a snapshot operation or a connection change; signOut defers itself while this
     * holds.
     */
    private boolean isBusy() {return snapshotBusy || changingConnection;}

    /**
     * Besides answering, this drops the whole connection state through onDisconnected when no
     * account is returned. canSignIn and the log line in signInSilently call it for that effect.
     */
    public boolean isSignedIn() {
        // googleConnected guards the check, so this is false before the first onConnected even if
        // the device has a stored account.
        if (hasActivity() && googleConnected) {
            boolean res = GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()) != null;
            if (!res) onDisconnected();
            return res;
        }
        return false;
    }

    /**
     * Builds the client from the default games sign-in options plus the Drive app-folder scope,
     * bound to the current activity, which must already be set.
     */
    public void createSignInClient() {
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        builder.requestScopes(Drive.SCOPE_APPFOLDER);

        signInClient = GoogleSignIn.getClient(activity, builder.build());
    }

    /**
     * Must be called before sign-in or any Play Games call, because clients, string resources and
     * activity starts all come from this activity; the sign-in client is rebuilt for it.
     */
    public void setActivity(MainActivity c) {
        activity = c;
        createSignInClient();
    }

    /**
     * Lets other code see whether a sign-in or sign-out is still outstanding.
     */
    public boolean isChangingConnection() {
        return changingConnection;
    }
}
