/*
 * Connects the game to Google Play Games for sign-in, leaderboards and one cloud save slot named
 * by filename. Sign-in starts silently and falls back to the interactive sign-in activity; either
 * path ends in onConnected, which builds the leaderboard and snapshot clients and, for a newly
 * seen account, starts loadFromSnapshot. Loaded bytes are parsed by razobr into static staging
 * fields; needLoad compares them with local progress, loadDA applies them through slit and loadNET
 * drops them. Saving runs the other way: processSave serialises state with sobr and saveGameGPGS
 * writes it through saveSnapshotGame. The static flags inLogin, syncGPGSstate, inAsyProc and
 * needToLoadFromGPGS are shared across these asynchronous steps and gate what callers may do next.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"JavadocReference", "SpellCheckingInspection", "MismatchedReadAndWriteOfArray", "ConstantConditions", "SameParameterValue"})

public class GPGS implements Utils.ActivityResultListener {
    // Built in setup with the games sign-in options plus the Drive app-folder scope; used for
    // silent sign-in, interactive sign-in and sign-out.
    private GoogleSignInClient mGoogleSignInClient;
    // Set by onConnected and set to null by onDisconnected; every snapshot open, commit and
    // discard passes it to SnapshotCoordinator.
    private SnapshotsClient mSnapshotsClient = null;
    // Purpose codes stored in signFor: after a successful sign-in, FOR_LIDER opens a leaderboard,
    // and on the silent path any value other than FOR_LOGIN clears inLogin.
    private static final int FOR_NONE = 0;
    public static final int FOR_LOGIN = 1;
    private static final int FOR_RESUME = 2;
    public static final int FOR_LIDER = 3;
    // Static so the purpose survives until the asynchronous sign-in completes; each completion
    // path resets it to FOR_NONE.
    private static int signFor = FOR_NONE;
    // Set by setup before the first sign-in; while true, needWait reports that callers should
    // wait.
    public static boolean inLogin = false;
    // Leaderboard index 0 to 2 to open after sign-in, or -1 to open the list of all leaderboards.
    private static int liderNom = -1;
    // Leaderboard IDs indexed as sendScores uses them: 0 for questScore, 1 for puzzleScore, 2 for
    // endlessScore.
    private static final String[] LIDER_NAME = {
            "CgkIwdW1tcAREAIQAQ",
            "CgkIwdW1tcAREAIQAg",
            "CgkIwdW1tcAREAIQAw",
    };
    // Compared by reference in onConnected, so clients are rebuilt and a cloud load started only
    // when a different account object arrives.
    GoogleSignInAccount mSignedInAccount = null;
    private LeaderboardsClient mLeaderboardsClient;

    // onActivityResult acts only on RC_SIGN_IN; leaderboard screens are started with RC_UNUSED, so
    // their results are ignored.
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;

    // Raw bytes from the last snapshot read, parsed by razobr.
    private static byte[]   GPGSloadData = null;
    // True after razobr parsed cloud data; cleared when the data is applied, rejected by needLoad,
    // dropped or cancelled.
    private static boolean  needToLoadFromGPGS = false;
    // Bytes passed to saveGameGPGS and written by writeSnapshotGame.
    private static byte[]   GPGSsavedData = null;
    // Allows one save in flight at a time: set by saveGameGPGS and cleared on each completion path
    // of saveSnapshotGame; volatile makes the change visible across threads.
    private static volatile boolean inAsyProc = false;
    // Passed as requestCode to processOpenDataOrConflict.
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    // The single snapshot name used for waitForClosed, open and setClosed, so the cloud holds one
    // save slot.
    static final String filename = "SAVED_MONTI";
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;
    // First field written by sobr; razobr reads it back into fromVersion.
    static final int saveVersion = 1;



    public static long TIME_LOGIN = 5000;

    private static final boolean needLog = false;
    // The body is empty, so every debugPrint call outputs nothing; handleException is the only
    // path here that writes to the log.
    private static void debugPrint(String message) {}

    private static final String TAG = "GPGS";
    // Written into each save; razobr reads it back as fromFree, which slit uses to decide whether
    // the ad flag may be cleared.
    static final boolean isFree = true;

    // Moves from STATE_NONE to STATE_IN_SYNC in loadFromSnapshot, then to STATE_READY when the
    // load fails, finds nothing, or is applied or rejected; processSave uploads only in
    // STATE_READY, and processLoadCancel and endWait can reset it to STATE_NONE.
    public static int syncGPGSstate = 0;
    private static final int STATE_NONE = 0;
    private static final int STATE_IN_SYNC = 1;
    private static final int STATE_READY = 2;
    // Construction starts a silent sign-in at once, so AppCtrl.context must already hold the
    // activity.
    public GPGS() {
        debugPrint("GPGS()");
        setup();
    }

    // inLogin is raised before sign-in so needWait reports a wait; if building the client throws,
    // it is cleared. The result listener is registered even after a failure, so interactive
    // sign-in results still reach onActivityResult.
    private void setup() {
        inLogin = true;
        try {
            mGoogleSignInClient = GoogleSignIn.getClient(AppCtrl.context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build());
            signInSilently(FOR_LOGIN, -1);
        } catch (Exception e ){
        	inLogin = false;
        	e.printStackTrace();
        }
        Utils.addActivityResultListener(this);
    }

    // Asks for the last signed-in account instead of reading mSignedInAccount, so this can be true
    // before onConnected has built the clients.
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(AppCtrl.context) != null;
    }

    // The purpose and leaderboard index are stored in statics because the listener runs later. On
    // success it sets up popups, calls onConnected, acts on the purpose and resets it, then loads
    // the cloud save if onConnected asked for it. On failure it drops the clients and hands the
    // same purpose to startSignInIntent, so the interactive sign-in completes the same request.
    public void signInSilently(final int _signFor, final int _liderNom) {
        debugPrint("signInSilently()");
        signFor = _signFor;
        liderNom = _liderNom;
        try {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(AppCtrl.context, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // Game popups are anchored bottom-left over the activity's content view.
                        Games.getGamesClient(AppCtrl.context, GoogleSignIn.getLastSignedInAccount(AppCtrl.context)).setGravityForPopups(Gravity.BOTTOM | Gravity.LEFT);
                        Games.getGamesClient(AppCtrl.context, GoogleSignIn.getLastSignedInAccount(AppCtrl.context)).setViewForPopups(AppCtrl.context.findViewById(android.R.id.content));
                        debugPrint("signInSilently(): success");
                        // True only when a different account object arrived and both clients were
                        // built.
                        boolean needLoad = onConnected(task.getResult());
                        debugPrint("signInSilently(): success  needToLoad = " + needLoad);

                        // With FOR_LOGIN, inLogin stays set here; loadDA, loadNET,
                        // processLoadCancel or endWait clear it later.
                        if (signFor != FOR_LOGIN) {
                            inLogin = false;
                        }
                        if (signFor == FOR_LIDER) {
                            // Only indices 0 to 2 exist in LIDER_NAME; -1 or any other value opens
                            // the list of all leaderboards.
                            if (liderNom>=0 && liderNom<=2) {
                                showLeaderboard(liderNom);
                            } else {
                                ShowLeaderboardsRequested();
                            }
                        }

                        // The purpose is reset before the load starts, so a later sign-in begins
                        // with clean state.
                        signFor = FOR_NONE;
                        liderNom = -1;

                        if (needLoad) {
                            loadFromSnapshot(null);
                        }
                    } else {
                        debugPrint("signInSilently(): failure" + task.getException());
                        onDisconnected();
                        // The statics are passed back in, so the purpose carries over into
                        // onActivityResult.
                        startSignInIntent(signFor, liderNom);
                    }
                }
            });
        } catch (Exception e) {
            // If the client is missing or the call throws, the purpose is dropped and inLogin
            // cleared so needWait stops reporting a wait.
            debugPrint("signInSilently(): catch " + e);
            signFor = FOR_NONE;
            liderNom = -1;
            inLogin = false;
        }
    }

    // When signed in, it first pushes all stored scores with sendScores(-1, 0) so the board shows
    // local bests, then opens board nomer. When not signed in, it signs in with FOR_LIDER and
    // nomer, and the sign-in completion calls this method again. nomer must be 0 to 2; other
    // values throw inside the try and are caught.
    public void showLeaderboard(final int nomer) {
        debugPrint("showLeaderboard(int "+nomer+")");
        if (isSignedIn()) {
            sendScores(-1, 0);
            try {
                mLeaderboardsClient.getLeaderboardIntent(LIDER_NAME[nomer]).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        AppCtrl.context.startActivityForResult(intent, RC_UNUSED);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        debugPrint("showLeaderboard() onFailure  " + e);
                    }
                });
            } catch (Exception e) {
                debugPrint("showLeaderboard() catch  " + e);
                signFor = FOR_NONE;
                liderNom = -1;
            }
        } else {
            signInSilently(FOR_LIDER, nomer);
        }
    }

    // Does nothing when no account is stored; the completion drops the clients whether or not
    // sign-out succeeded.
    public void signOut() {
        debugPrint("signOut()");

        if (!isSignedIn()) {
            debugPrint("signOut() called, but was not signed in!");
            return;
        }

        try {
            mGoogleSignInClient.signOut().addOnCompleteListener(AppCtrl.context,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            boolean successful = task.isSuccessful();
                            debugPrint("signOut(): " + (successful ? "success" : "failed"));
                            signFor = FOR_NONE;
                            liderNom = -1;

                            onDisconnected();
                        }
                    });
        } catch (Exception e) {
            debugPrint("signOut(): catch " + e);
            signFor = FOR_NONE;
            liderNom = -1;
        }
    }

    // Returns true only for a new account object whose clients were built; both sign-in paths use
    // that result to start a cloud load. If the same object comes back, nothing is rebuilt and no
    // load starts; mSignedInAccount is not cleared by onDisconnected.
    private boolean onConnected(GoogleSignInAccount googleSignInAccount) {
        debugPrint("onConnected(): connected to Google APIs");
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            try {
                mLeaderboardsClient = Games.getLeaderboardsClient(AppCtrl.context, googleSignInAccount);
                mSnapshotsClient = Games.getSnapshotsClient(AppCtrl.context, googleSignInAccount);
                debugPrint("onConnected() --->>  isSignedIn() = <" + isSignedIn() + ">");
                return true;
            } catch (Exception e) {
                debugPrint("onConnected(): catch " + e);
            }
        }

        return false;
    }

    // Starts the sign-in activity; its result returns through onActivityResult with RC_SIGN_IN,
    // where signFor and liderNom are read. Exceptions are ignored.
    public void startSignInIntent(int _signFor, int _liderNom) {
        debugPrint("startSignInIntent()");
        signFor = _signFor;
        liderNom = _liderNom;
        try {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            AppCtrl.context.startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception e){}
    }

    // Opens the screen listing all leaderboards; it needs mLeaderboardsClient from onConnected,
    // and any exception is ignored.
    public void ShowLeaderboardsRequested() {
        try {
            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    AppCtrl.context.startActivityForResult(intent, RC_UNUSED);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    debugPrint("ShowLeaderboardsRequested onFailure  " + e);
                }
            });
        } catch (Exception e){}
    }

    // nomer -1 submits all three stored Game scores, each only if above zero; any other nomer
    // submits score to that board only if above zero. For example, sendScores(1, 250) submits 250
    // to LIDER_NAME[1], while sendScores(1, 0) sends nothing. When not signed in, nothing is sent
    // or queued.
    public void sendScores(int nomer, int score) {
        debugPrint("sendScores("+nomer+", "+score+")");
        if (isSignedIn()) {
            try {
                if (nomer == -1) {
                    if (Game.questScore > 0) mLeaderboardsClient.submitScore(LIDER_NAME[0], Game.questScore);
                    if (Game.puzzleScore > 0) mLeaderboardsClient.submitScore(LIDER_NAME[1], Game.puzzleScore);
                    if (Game.endlessScore > 0) mLeaderboardsClient.submitScore(LIDER_NAME[2], Game.endlessScore);
                    return;
                }

                if (score > 0) mLeaderboardsClient.submitScore(LIDER_NAME[nomer], score);
            } catch (Exception e) {
                debugPrint("sendScores(): catch "+e);
            }
        }
    }

    // Handles only RC_SIGN_IN and mirrors the silent success path, but does not set popups or
    // clear inLogin. getResult(ApiException.class) throws for a cancelled or failed sign-in, which
    // drops the clients and the purpose.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        debugPrint("onActivityResult "+requestCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                boolean needLoad = onConnected(task.getResult(ApiException.class));

                if (signFor == FOR_LIDER) {
                    if (liderNom>=0 && liderNom<=2) {
                        showLeaderboard(liderNom);
                    } else {
                        ShowLeaderboardsRequested();
                    }
                }

                signFor = FOR_NONE;
                liderNom = -1;

                if (needLoad) loadFromSnapshot(null);

            } catch (ApiException apiException) {
                onDisconnected();
                signFor = FOR_NONE;
                liderNom = -1;
                debugPrint("onActivityResult(): catch " + apiException);
            }
        }
    }

    // Only the clients are dropped; mSignedInAccount keeps its value.
    private void onDisconnected() {
        debugPrint("onDisconnected()");
        mSnapshotsClient = null;
        mLeaderboardsClient = null;
    }

    // Applies the staged cloud data through slit, then saves the profile and game locally and
    // marks the sync ready, so processSave may upload again. razobr must have succeeded first,
    // because slit reads the staged arrays. Purchases are restored only when Market.mDetailsGo is
    // not empty, and errors there are ignored.
    public void loadDA() {
        slit();
        debugPrint("process !!! (zalili iz GPGS) syncGPGSstate = STATE_READY; !!!");
        syncGPGSstate = STATE_READY;
        Game.saveProfile_(Game.playerNum);
        Game.save();
        needToLoadFromGPGS = false;
        syncGPGSstate = STATE_READY;
        inLogin = false;

        try {
            if(!Market.mDetailsGo.isEmpty()) {
                Market.getInstance().restorePurchases();
            }
        } catch (Exception e){}
    }

    // Keeps the local data and drops the staged cloud copy by clearing the flag; STATE_READY lets
    // saves resume.
    public void loadNET() {
        needToLoadFromGPGS = false;
        syncGPGSstate = STATE_READY;
        inLogin = false;
    }

    // Returns to STATE_NONE, so processSave will not upload until a later load finishes.
    public static void  processLoadCancel() {
        needToLoadFromGPGS = false;
        syncGPGSstate = STATE_NONE;
        inLogin = false;
    }

    // Logs the ApiException status code, or 0 for other exception types, together with the details
    // text.
    private void handleException(Exception exception, String details) {
        int status = 0;
        if (exception instanceof ApiException) {
            status = ((ApiException) exception).getStatusCode();
        }
        String error = "!!! err<<" + ("<" +details+"> <"+status+"> <"+exception+">");
        Log.i(TAG, error);
    }

    // Chains a wait for the coordinator to release filename, then an open. The open uses the
    // metadata when it has a unique name, and otherwise opens filename with creation allowed, so a
    // first save creates the slot. The continuation never checks the wait result, so the open is
    // tried even if waiting failed. The failure listeners only log; a failure still reaches the
    // returned task.
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata snapshotMetadata, boolean create_isNotByMetadata) {
        final boolean useMetadata = (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null);
        return SnapshotCoordinator.getInstance()
                .waitForClosed(filename)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "There was a problem waiting for the file to close!");
                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
                        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask;
                        if (useMetadata) {
                            openTask =
                                    SnapshotCoordinator.getInstance()
                                            .open(mSnapshotsClient, snapshotMetadata);
                        } else {

                            openTask =
                                    SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
                        }
                        return openTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleException(e, useMetadata ? "error_opening_metadata" : "error_opening_filename");
                            }
                        });
                    }
                });
    }

    // Without a conflict it returns the opened data. With a conflict it keeps the snapshot with
    // the later last-modified time: for 1000 versus 2000 it returns the conflicting snapshot, and
    // on a tie it keeps getSnapshot. Any exception while reading the conflict returns null.
    Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        if (!result.isConflict()) {
            return result.getData();
        }

        // There was a conflict: keep the more recently modified snapshot.
        SnapshotsClient.SnapshotConflict conflict;
        Snapshot snapshot;
        Snapshot conflictSnapshot;
        try {
            conflict = result.getConflict();
            snapshot = conflict.getSnapshot();
            conflictSnapshot = conflict.getConflictingSnapshot();
            long modifiedTime     = snapshot.getMetadata().getLastModifiedTimestamp();
            long modifiedTime_con = conflictSnapshot.getMetadata().getLastModifiedTimestamp();
            if (modifiedTime < modifiedTime_con) {
                return conflictSnapshot;
            }
            return snapshot;
        }catch (Exception e) {
            return null;
        }
    }

    // True while sign-in is pending or a cloud load is still in progress.
    public boolean needWait (){
        return inLogin || syncGPGSstate == STATE_IN_SYNC;
    }

    // Always clears inLogin. STATE_READY is kept only when signed in; every other case drops to
    // STATE_NONE. For example, a signed-in player still in STATE_IN_SYNC ends in STATE_NONE.
    public void endWait (){
        if ( isSignedIn()) {
            inLogin = false;
            if (syncGPGSstate == STATE_READY) {

            } else {
                syncGPGSstate = STATE_NONE;
            }
        } else {
            inLogin = false;
            syncGPGSstate = STATE_NONE;
        }
    }
    // A request made while a save is in flight is dropped, not queued; null or empty data is
    // ignored. inAsyProc is raised before the asynchronous chain starts and lowered again if
    // starting it throws.
    public void saveGameGPGS(byte[] savedBytes) {
        if(inAsyProc)    {
            debugPrint(" kopirovat nizia inAsyProc = " + inAsyProc);
            return;
        }
        if(savedBytes != null && savedBytes.length > 0)   {
            inAsyProc = true;
            debugPrint(" inAsyProc = " + inAsyProc);
            GPGSsavedData = savedBytes;
            try {
                saveSnapshotGame(null);
            } catch (Exception e) {

                inAsyProc = false;
                debugPrint("  7777777777777777777777  " + e);
                debugPrint(" inAsyProc = " + inAsyProc);
                e.printStackTrace();
            }
        }else {
            debugPrint(" kopirovat netu");
        }
    }
    // inAsyProc is cleared on every outcome. When no snapshot could be opened, the file is marked
    // closed in the coordinator so the next waitForClosed does not block; otherwise the bytes are
    // written, committed and closed.
    void saveSnapshotGame(final SnapshotMetadata metadata) {
        waitForClosedAndOpen(metadata, true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                try {
                    // getResult throws if the open failed, which sends control to the catch below.
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    final Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);
                    if (snapshot == null) {
                        inAsyProc = false;
                        SnapshotCoordinator.getInstance().setClosed(filename);
                    } else
                    {
                        writeSnapshotGame(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(Task<SnapshotMetadata> task) {
                                inAsyProc = false;
                                if (task.isSuccessful()) {
                                } else {
                                    handleException(task.getException(), "write_snapshot_game_error");
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    inAsyProc = false;
                    SnapshotCoordinator.getInstance().setClosed(filename);
                }
            }
        });
    }

    // Writes the whole GPGSsavedData buffer and sets a description holding the current time;
    // commitAndClose both saves and releases the snapshot.
    private Task<SnapshotMetadata> writeSnapshotGame(Snapshot snapshot) {
        debugPrint("writeSnapshot GPGSsavedData.length = "+GPGSsavedData.length);
        snapshot.getSnapshotContents().writeBytes(GPGSsavedData);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();

        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    // The IN_SYNC check stops a second load from starting while one is running. Only success is
    // handled: the snapshot is read and parsed, then discarded, not committed, since reading
    // changes nothing. After razobr succeeds the state stays IN_SYNC, so needWait keeps returning
    // true until needLoad, loadDA, loadNET or processLoadCancel moves it on.
    public void loadFromSnapshot(final SnapshotMetadata metadata) {
        debugPrint("loadFromSnapshot !!! syncGPGSstate = STATE_IN_SYNC; !!!");
        if (syncGPGSstate == STATE_IN_SYNC) return;
        syncGPGSstate = STATE_IN_SYNC;
        waitForClosedAndOpen(metadata, true).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                final Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);

                if (snapshot == null) {

                    debugPrint("loadFromSnapshot !!! (snapshot == null) syncGPGSstate = STATE_READY; !!!");
                    syncGPGSstate = STATE_READY;
                } else {
                    try {
                        readSavedGamefromGPGS(snapshot);
                    } catch(IOException e) {
                        debugPrint("loadFromSnapshot !!! (IOException) syncGPGSstate = STATE_READY; !!!");
                        syncGPGSstate = STATE_READY;
                    }
                }
                // Discarding also tells the coordinator the file is closed, so a later save or
                // load can open it; a failure here sets STATE_READY.
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot, true).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        handleException(e, "There was a problem discarding the snapshot!");
                        debugPrint("loadFromSnapshot !!! (onFailure) syncGPGSstate = STATE_READY; !!!");
                        syncGPGSstate = STATE_READY;
                    }
                });
            }
        });
    }
    // Resets the staging flag and buffer before reading. If razobr succeeds, the state stays
    // IN_SYNC for needLoad to decide; if parsing or reading fails, the sync is marked ready with
    // nothing staged.
    private void readSavedGamefromGPGS(Snapshot snapshot) throws IOException {
        debugPrint("readSavedGame");
        needToLoadFromGPGS = false;
        GPGSloadData = null;
        try {
            GPGSloadData = snapshot.getSnapshotContents().readFully();
            needToLoadFromGPGS = razobr(GPGSloadData);
            if (needToLoadFromGPGS) {
            } else {
                syncGPGSstate = STATE_READY;
            }
        } catch (IOException e) {
            debugPrint("readSavedGame !!! (IOException) syncGPGSstate = STATE_READY; !!!");
            syncGPGSstate = STATE_READY;
        }
    }

    // Uploads only when signed in and in STATE_READY, so local state is not pushed before the
    // cloud copy has been read and compared.
    public void processSave() {
        if (!isSignedIn()) return;
        if (syncGPGSstate != STATE_READY) return;

        byte[] b = sobr();
        if (b != null){
            debugPrint(" processSave() --------------------> saveGameGPGS   1");
            saveGameGPGS(b);
        }
    }

    // The write order must match the read order in razobr field for field; adding, removing or
    // reordering a field here needs the same change there. Each int is read with readInt, each
    // boolean with readBoolean, the date with readString, boolean[] with readBoolArray, byte[] and
    // writeMy entries with readArray, and the town int[] with readIntArray.
    private static byte[] sobr() {
        debugPrint("!!!  savedata_toByteArray() ------------------------");
        DataBuffer db = new DataBuffer(2000);

        db.write(saveVersion);
        db.write(isFree);
        // The date uses a fixed format and Locale.US; razobr reads it back into kada.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        db.write(sdf.format(new Date()));

        db.write(Game.nadoReklamu);
        db.write(Game.pokupCntGold);
        db.write(Game.byePuzz);
        db.write(Game.byeEndl);
        db.write(Game.pokupPuzzleLevels);

        db.write((byte) Game.player.gameMode);
        // When awards are missing, null is written in their place.
        db.write(Game.awards != null ? Game.awards.getData() : null);
        db.write(Game.questScore);
        db.write(Game.puzzleScore);
        db.write(Game.greenMask);
        db.write(Game.yelloMask);
        db.write(Game.blueMask);
        db.write(Game.questLevel);
        db.write(Game.puzzleLevel);
        db.write(Game.questTime);
        db.write(Game.puzzleTime);
        db.write(Game.lessons);
        // Creates the quest map if it is missing, so its level and times can be written;
        // Game.quest is kept afterwards.
        if (Game.quest == null) {
            if (Game.questData != null) {
                Game.quest = new Mapa(Game.questData);
            } else {
                Game.quest = new Mapa(0);
            }
        }
        db.write((byte) Game.quest.level);
        db.writeMy(Game.quest.levelTime, 120);
        db.writeMy(Game.quest.bonusLevelTime, 5);

        // Creates the puzzle map if it is missing, the same way as the quest map above.
        if (Game.puzzle == null) {
            if (Game.puzzleData != null) {
                Game.puzzle = new Mapa(Game.puzzleData);
            } else {
                Game.puzzle = new Mapa(2);
            }
        }
        db.write((byte) Game.puzzle.level);
        db.writeMy(Game.puzzle.levelTime, 40);

        // pack the level into the high nibble while writing, then strip it again
        for (int i = 0; i < 7; i++)    Game.town.totem[i] = Game.town.totem[i] | (Game.town.totemLevel[i] << 4);
        for (int i = 0; i < 6; i++)    Game.town.bonus[i] = Game.town.bonus[i] | (Game.town.bonusLevel[i] << 4);
        for (int i = 0; i < 3; i++)    Game.town.upgrade[i] = Game.town.upgrade[i] | (Game.town.upgradeLevel[i] << 4);

        db.write(Town.gold);
        db.write(Game.town.level);
        db.write(Game.town.totem);
        db.write(Game.town.bonus);
        db.write(Game.town.upgrade);

        // Restoring with & 15 assumes each value was 0 to 15 before packing. For example, totem 3
        // with level 5 is written as 3 | 5 << 4 = 83, then set back to 83 & 15 = 3.
        for (int i = 0; i < 7; i++)    Game.town.totem[i] = Game.town.totem[i] & 15;
        for (int i = 0; i < 6; i++)    Game.town.bonus[i] = Game.town.bonus[i] & 15;
        for (int i = 0; i < 3; i++)    Game.town.upgrade[i] = Game.town.upgrade[i] & 15;

        return db.getData();
    }

    // True only when the cloud is ahead in at least one mode and behind in neither. Cloud quest 10
    // and puzzle 5 against local 9 and 5 gives true. Cloud 10 and 4 against local 9 and 5 gives
    // false, and equal levels also give false; in those cases the staged data is dropped and the
    // sync marked ready.
    public  boolean needLoad() {
        if (needToLoadFromGPGS) {
            if ((questLevel_ > Game.questLevel || puzzleLevel_ > Game.puzzleLevel)
                    && questLevel_ >= Game.questLevel && puzzleLevel_ >= Game.puzzleLevel) {
                return true;
            }
            debugPrint("process !!! (Локальная версия старше) syncGPGSstate = STATE_READY; !!!");
            syncGPGSstate = STATE_READY;
            needToLoadFromGPGS = false;
        }
        return false;
    }

    // Staging fields filled by razobr and read by needLoad and slit; the names without a suffix
    // follow the Game fields they replace.
    public static int fromVersion = 0;
    public static boolean fromFree = false;
    public static String kada = "";
    private static byte nadoReklamu_;

    public static int pokupCntGold_;
    private static boolean byePuzz_;
    private static boolean byeEndl_;
    private static boolean pokupPuzzleLevels_[];


    private static byte gameMode_;
    private static byte awards_[];
    public static int gold_t;

    private static int questScore_;
    private static int puzzleScore_;
    private static int greenMask_;
    private static int yelloMask_;
    private static int blueMask_;
    public static int questLevel_;
    public static int puzzleLevel_;
    private static int questTime_;
    private static int puzzleTime_;
    private static byte lessons_[];

    private static int level_quest;
    private static byte levelTime_quest[];
    private static byte bonusLevelTime_quest[];
    private static int level_puzzle;
    private static byte levelTime_puzzle[];
    private static int level_t;
    private static int totem_t[];
    private static int bonus_t[];
    private static int upgrade_t[];

    private static int totemLevel_t[];
    private static int bonusLevel_t[];
    private static int upgradeLevel_t[];

    // Reads the fields in the same order sobr wrote them. Any exception, such as data that ends
    // early, returns false and leaves the staging fields partly filled. A negative packed value is
    // clamped to 0, and a level is never left below its value.
    private static boolean razobr(byte []data) {
        try {
            DataBuffer db = new DataBuffer(data);

            fromVersion = db.readInt();
            fromFree = db.readBoolean();
            kada = db.readString();

            nadoReklamu_ = db.readByte();
            pokupCntGold_ = db.readInt();
            byePuzz_ = db.readBoolean();
            byeEndl_ = db.readBoolean();
            pokupPuzzleLevels_ = db.readBoolArray();

            gameMode_ = db.readByte();
            awards_ = db.readArray();
            questScore_ = db.readInt();
            puzzleScore_ = db.readInt();
            greenMask_ = db.readInt();
            yelloMask_ = db.readInt();
            blueMask_ = db.readInt();
            questLevel_ = db.readInt();
            puzzleLevel_ = db.readInt();
            questTime_ = db.readInt();
            puzzleTime_ = db.readInt();
            lessons_ = db.readArray();

            level_quest = db.read();
            levelTime_quest = db.readArray();
            bonusLevelTime_quest = db.readArray();
            level_puzzle = db.read();
            levelTime_puzzle = db.readArray();

            gold_t = db.readInt();
            level_t = db.readInt();

            totem_t = db.readIntArray();
            bonus_t = db.readIntArray();
            upgrade_t = db.readIntArray();
            totemLevel_t = new int[7];
            bonusLevel_t = new int[6];
            upgradeLevel_t = new int[3];
            // split the packed values: high nibble is the level, low nibble the current value
            for (int i = 0; i < 7; i++)  {if (totem_t[i] < 0) totem_t[i] = 0; totemLevel_t[i] = totem_t[i] >> 4; totem_t[i] = totem_t[i] & 15; if (totemLevel_t[i] < totem_t[i]) totemLevel_t[i] = totem_t[i];}
            // For example, packed 83 gives level 83 >> 4 = 5 and value 83 & 15 = 3, while a plain
            // 3 without level bits gives level 0, which is raised to 3.
            for (int i = 0; i < 6; i++)  {if (bonus_t[i] < 0) bonus_t[i] = 0; bonusLevel_t[i] = bonus_t[i] >> 4; bonus_t[i] = bonus_t[i] & 15; if (bonusLevel_t[i] < bonus_t[i]) bonusLevel_t[i] = bonus_t[i];}
            for (int i = 0; i < 3; i++)  {if (upgrade_t[i] < 0) upgrade_t[i] = 0; upgradeLevel_t[i] = upgrade_t[i] >> 4; upgrade_t[i] = upgrade_t[i] & 15; if (upgradeLevel_t[i] < upgrade_t[i]) upgradeLevel_t[i] = upgrade_t[i];}

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Merges by field: the ad flag can only be cleared, purchase flags are ORed, and lessons and
    // town arrays take the larger value. The gold purchase count, scores, masks, levels, times,
    // gold and town level are replaced by the cloud values.
    private static void slit(){

        // The ad flag is cleared when the cloud copy says 0 or came from a non-free build; it is
        // never set back on.
        if (nadoReklamu_ == 0 || !fromFree) {
            Game.nadoReklamu = 0;
        }

        Game.pokupCntGold = pokupCntGold_;
        Game.byePuzz = byePuzz_ || Game.byePuzz;
        Game.byeEndl = byeEndl_ || Game.byeEndl;
        {
            // Only the shorter length is copied, so arrays of different sizes cannot overrun.
            int tlen = Math.min((Game.pokupPuzzleLevels.length), pokupPuzzleLevels_.length);
            for (int i = 0; i < tlen; i++) {
                if(Game.pokupPuzzleLevels[i] || pokupPuzzleLevels_[i])    Game.pokupPuzzleLevels[i] = true;
            }
        }

        Game.player.gameMode = gameMode_;
        Game.awards = new Awards(awards_);
        Game.questScore = questScore_;
        Game.puzzleScore = puzzleScore_;
        Game.greenMask = greenMask_;
        Game.yelloMask = yelloMask_;
        Game.blueMask = blueMask_;
        Game.questLevel = questLevel_;
        Game.puzzleLevel = puzzleLevel_;
        Game.questTime = questTime_;
        Game.puzzleTime = puzzleTime_;

        {
            int tlen = Math.min((Game.lessons.length), lessons_.length);
            // From quest level 18, every lesson is set to 1 whatever the saved lessons say.
            if (Game.questLevel >= 18)
            {
                for (int i = 0; i < Game.lessons.length; i++) Game.lessons[i] = 1;
            }else {
                for (int i = 0; i < tlen; i++) Game.lessons[i] = (byte) Math.max(Game.lessons[i], lessons_[i]);
            }
        }

        if (Game.quest == null) {
            if (Game.questData != null) {
                Game.quest = new Mapa(Game.questData);
            } else {
                Game.quest = new Mapa(0);
            }
        }
        Game.quest.level = level_quest;
        Game.quest.killGame();
        // The whole saved array is copied, so Game.quest.levelTime must be at least as long as
        // levelTime_quest.
        for (int i = 0,len = levelTime_quest.length; i < len; i++) Game.quest.levelTime[i] = levelTime_quest[i];
        for (int i = 0,len = Math.min((Game.quest.bonusLevelTime.length), bonusLevelTime_quest.length); i < len; i++) Game.quest.bonusLevelTime[i] = bonusLevelTime_quest[i];
        // Bonus slots 0 to 4 belong to quest levels 8, 16, 24, 32 and 40; a slot's time is zeroed
        // once that level is passed, or reached while isBonusEnable is false. For example,
        // questLevel 17 zeroes slots 0 and 1 and keeps slot 2.
        if (Game.questLevel > 8  || (Game.questLevel == 8  && !Game.isBonusEnable)) Game.quest.bonusLevelTime[0] = 0;
        if (Game.questLevel > 16 || (Game.questLevel == 16 && !Game.isBonusEnable)) Game.quest.bonusLevelTime[1] = 0;
        if (Game.questLevel > 24 || (Game.questLevel == 24 && !Game.isBonusEnable)) Game.quest.bonusLevelTime[2] = 0;
        if (Game.questLevel > 32 || (Game.questLevel == 32 && !Game.isBonusEnable)) Game.quest.bonusLevelTime[3] = 0;
        if (Game.questLevel > 40 || (Game.questLevel == 40 && !Game.isBonusEnable)) Game.quest.bonusLevelTime[4] = 0;
        if (Game.puzzle == null) {
            if (Game.puzzleData != null) {
                Game.puzzle = new Mapa(Game.puzzleData);
            } else {
                Game.puzzle = new Mapa(2);
            }
        }
        Game.puzzle.level = level_puzzle;
        Game.puzzle.killGame();
        // As with the quest map, the whole saved array is copied, so Game.puzzle.levelTime must be
        // at least as long.
        for (int i = 0, len = levelTime_puzzle.length; i < len; i++) Game.puzzle.levelTime[i] = levelTime_puzzle[i];
        Town.gold = gold_t;
        Game.town.level = level_t;
        // Taking the maximum means a cloud copy can raise totem, bonus and upgrade values and
        // levels but never lower them.
        for (int i = 0; i < 7; i++) {
            Game.town.totem[i] = Math.max(Game.town.totem[i], totem_t[i]);
            Game.town.totemLevel[i] = Math.max(Game.town.totemLevel[i], totemLevel_t[i]);
        }
        for (int i = 0; i < 6; i++) {
            Game.town.bonus[i] = Math.max(Game.town.bonus[i], bonus_t[i]);
            Game.town.bonusLevel[i] = Math.max(Game.town.bonusLevel[i], bonusLevel_t[i]);
        }
        for (int i = 0; i < 3; i++) {
            Game.town.upgrade[i] = Math.max(Game.town.upgrade[i], upgrade_t[i]);
            Game.town.upgradeLevel[i] = Math.max(Game.town.upgradeLevel[i], upgradeLevel_t[i]);
        }
    }
}
