/*
 * Connects the game to Google Play Games sign-in, achievements and cloud saved games, and to the
 * Play in-app review flow. setup must run first, since it creates the sign-in client and review
 * manager other methods use and starts fetching review info. Silent sign-in and the sign-in UI,
 * whose results with request codes 9001 and 9002 arrive in onActivityResult, both end in
 * onConnected, which stores the account, creates the snapshots client on an account change and
 * starts loading the saveGame snapshot. isLoggedIn gates achievements, saving and loading.
 * Listener callbacks are posted to the libGDX thread with Gdx.app.postRunnable.
 */
package com.miriro.chroma.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.miriro.chroma.R;
import com.miriro.chroma.managers.GamePreferences;
import com.miriro.chroma.managers.listeners.PlatformEventsListener;
import com.miriro.chroma.managers.services.PlatformServices;

import java.io.IOException;

public class PlatformManager implements PlatformServices {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();

    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private AndroidLauncher activity;

    /**
     * Anchor for Play Games popups after sign-in through the UI; null until setGameView is called.
     */
    private View gameView;

    /**
     * The account survives onDisconnected, so isLoggedIn relies on mSnapshotsClient being null to
     * report a logged-out state.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Set only in onAccountChanged, cleared only in onDisconnected and read only by isLoggedIn;
     * save and load build their own clients.
     */
    private SnapshotsClient mSnapshotsClient = null;

    private PlatformEventsListener platformEventsListener;

    private ReviewManager reviewManager;
    /**
     * Null until a fetch succeeds; tryToRequestReview refuses to launch without it.
     */
    private ReviewInfo reviewInfo;
    /**
     * Limits failed fetches to one extra attempt for the lifetime of this object.
     */
    private boolean reviewInfoRetried;

    /**
     * Save and load both open this one name, so there is a single cloud slot.
     */
    private String currentSaveName = "saveGame";
    /**
     * Last bytes read from the cloud; null until a load succeeds and replaced by each later load.
     */
    private byte[] saveData;

    /**
     * Status flags set by triggerLoad and onActivityResult; nothing in this class resets them to
     * false.
     */
    private boolean finishedFirstLoad = false;
    private boolean failedFirstLoad = false;
    private boolean failedInitialLogin = false;

    public PlatformManager(AndroidLauncher activity) {
        this.activity = activity;
    }

    /**
     * Handles only the two sign-in request codes; the achievements screen started with 9003 also
     * returns here but is only logged. Success connects, anchors popups, notifies the listener
     * and, for 9002, opens achievements; failure reports the status, shows a dialog and
     * disconnects.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOGGER.log(TAG, String.format("On activity result (requestCode, resultCode, intent): (%s, %s, %s)\n", requestCode, resultCode, intent));
        // 9001: plain login, 9002: login followed by the achievements view
        if (requestCode == 9001 || requestCode == 9002) {
            GoogleSignInResult gsResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (gsResult != null && gsResult.isSuccess()) {
                onConnected(gsResult.getSignInAccount());
                // onConnected has already stored the new account, so these clients are built for
                // it; popups show at the top centre of gameView.
                Games.getGamesClient(activity, mSignedInAccount).setViewForPopups(gameView);
                Games.getGamesClient(activity, mSignedInAccount).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                if (platformEventsListener != null) {
                    Gdx.app.postRunnable(() -> platformEventsListener.onSucceededToLogIn());
                }
                if (requestCode == 9002) {
                    showAchievements();
                }
            } else {
                // No result gives status -1; an absent or empty status message is replaced by the
                // signin_other_error string, so the dialog never shows blank text.
                int statusCode = gsResult == null ? -1 : gsResult.getStatus().getStatusCode();
                String message = gsResult == null ? null : gsResult.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }
                if (platformEventsListener != null) {
                    // message is reassigned above, so it is not effectively final and cannot be
                    // captured by the lambda directly; these copies can.
                    int finalStatusCode = statusCode;
                    String finalMessage = message;
                    Gdx.app.postRunnable(() -> platformEventsListener.onFailedToLogIn(finalStatusCode, finalMessage));
                }
                new AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
                failedInitialLogin = true;
                onDisconnected();
            }
        }
    }

    /**
     * Must run before login, loginSilently and showAchievementsView, which use the client created
     * here. The Drive app-folder scope is added to the default games sign-in because saved games
     * are stored there.
     */
    public void setup() {
        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
        reviewManager = ReviewManagerFactory.create(activity);
        fetchReviewInfo();
    }

    /**
     * Asynchronous: reviewInfo is filled in later. A failure retries once; the flag is set right
     * after the retry is queued, and the retry's listener only runs after this one returns, so a
     * second failure stops there.
     */
    private void fetchReviewInfo() {
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                LOGGER.log(TAG, "Successfully created review info.");
                reviewInfo = task.getResult();
            } else {
                LOGGER.error(TAG, "There was an error creating review info.");
                if (!reviewInfoRetried) {
                    fetchReviewInfo();
                    reviewInfoRetried = true;
                }
            }
        });
    }

    @Override
    public void gameLoopCallback() {

    }

    /**
     * Returns false while review info has not arrived. True only means the flow was launched; Play
     * decides whether a dialog actually appears, and no outcome is reported back.
     */
    @Override
    public boolean tryToRequestReview() {
        if (reviewInfo == null) {
            return false;
        }
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(task -> {
            // Nothing to do once the flow has finished.
        });
        return true;
    }

    @Override
    public void loginSilently() {
        // The listener is tied to the activity, so it is dropped if the activity stops before
        // sign-in completes. Success connects and anchors popups to the activity's content view;
        // failure falls back to the sign-in UI, whose result comes back through onActivityResult.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
        new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // The signed in account is stored in the task's result.
                    onConnected(task.getResult());
                    GamesClient gamesClient = Games.getGamesClient(activity, mSignedInAccount);
                    gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
                    gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                } else {
                    // Player will need to sign in explicitly via the UI.
                    onDisconnected();
                    login();
                }
            }
        });
    }

    /**
     * The result comes back through onActivityResult under request code 9001.
     */
    @Override
    public void login() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, 9001);
    }

    /**
     * All three must hold: a snapshots client, a stored account, and an account the Google sign-in
     * library still remembers for this app.
     */
    @Override
    public boolean isLoggedIn() {
        return mSnapshotsClient != null && mSignedInAccount != null && GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /**
     * Does nothing before setup. Whatever the sign-out outcome, it clears the snapshots client and
     * tells the listener on the game thread, so a failed sign-out still ends logged out here.
     */
    @Override
    public void logout() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    LOGGER.log(TAG, "Logging out successful.");
                } else {
                    LOGGER.log(TAG, "Logging out failed.");
                }
                onDisconnected();
                if (platformEventsListener != null) {
                    Gdx.app.postRunnable(() -> platformEventsListener.onLoggedOut());
                }
            });
        }
    }

    /**
     * Compares by reference: a new account object, even for the same player, rebuilds the
     * snapshots client. A cloud load starts on every connect, not only on account changes.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        LOGGER.log(TAG, "Connected to Google APIs.");
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }

        // Load data from cloud
        triggerLoad();

    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        LOGGER.log(TAG, "Sign in successful, account changed.");
        mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
    }

    /**
     * Clearing the snapshots client alone makes isLoggedIn false while the account field keeps its
     * old value.
     */
    private void onDisconnected() {
        LOGGER.log(TAG, "Disconnected from google APIs.");
        mSnapshotsClient = null;
    }

    /**
     * Null is allowed; every callback checks for it before posting.
     */
    @Override
    public void setPlatformEventsListener(PlatformEventsListener platformEventsListener) {
        LOGGER.log(TAG, "Set platform events listener to: " + platformEventsListener);
        this.platformEventsListener = platformEventsListener;
    }

    /**
     * Scales pack achievements by 30/48 with truncating integer division: 48 becomes 30, 24
     * becomes 15, 10 becomes 6 (300 / 48). Other achievements pass through unchanged.
     */
    private int achievementStepsAdjuster(AchievementName achievementName, int steps) {
        int adjustedSteps = steps;
        switch (achievementName) {
            case COLOR_PACK:
            case VISION_PACK:
            case DISCOVERY_PACK: // Pack progress is scaled by 30/48.
                adjustedSteps = adjustedSteps * 30 / 48;
                break;
        }
        return adjustedSteps;
    }

    /**
     * Reports absolute progress after scaling, not an increment; while logged out the value is
     * dropped rather than queued.
     */
    @Override
    public void setStepsAchievement(AchievementName achievementName, int steps) {
        if (isLoggedIn()) {
            LOGGER.log(TAG, String.format("Reporting achievement [%s] with steps [%s]", achievementName, steps));
            Games.getAchievementsClient(activity, mSignedInAccount).setSteps(achievementName.ID, achievementStepsAdjuster(achievementName, steps));
        } else {
            LOGGER.log(TAG, "Cannot report achievement, user is not logged in.");
        }
    }

    @Override
    public void setStepsAchievements(ArrayMap<AchievementName, Integer> achievements) {
        // Each entry goes through setStepsAchievement, so the login check repeats for every
        // achievement.
        for (ObjectMap.Entry<AchievementName, Integer> entry : achievements) {
            setStepsAchievement(entry.key, entry.value);
        }
    }

    /**
     * When logged out it signs in first with request code 9002, and onActivityResult opens
     * achievements once sign-in succeeds.
     */
    @Override
    public void showAchievementsView() {
        if (!isLoggedIn()) {
            loginAndShowAchievements();
        } else {
            showAchievements();
        }
    }

    private void loginAndShowAchievements() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, 9002);
    }

    /**
     * The achievements screen starts with request code 9003. If getting its intent fails with a
     * message containing "The user must be signed in", it signs out and restarts the
     * sign-in-then-achievements flow; other failures are ignored.
     */
    private void showAchievements() {
        OnSuccessListener<Intent> onSuccessListener = new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                activity.startActivityForResult(intent, 9003);
            }
        };
        Games.getAchievementsClient(activity, mSignedInAccount).getAchievementsIntent()
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener((Exception e) -> {
                    if (e.getMessage() != null && e.getMessage().contains("The user must be signed in")) {
                        logout();
                        loginAndShowAchievements();
                    }
                });
    }

    @Override
    public boolean isInstant() {
        return InstantApps.isInstantApp(activity);
    }

    /**
     * Opens the saveGame snapshot, creating it if absent, with conflicts resolved toward the most
     * recently modified copy. The given bytes are merged with the current cloud contents by
     * GamePreferences.mergeBytes (local first, cloud second) and committed with the description
     * gameSave. Logged-out calls only log.
     */
    @Override
    public void save(byte[] data) {
        if (isLoggedIn()) {
            LOGGER.log(TAG, "Starting cloud saving process.");
            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);
            LOGGER.log(TAG, String.format("Looking for snapshot [%s]\n", currentSaveName));

            final Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshotsClient.open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            openTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    if (result == null) {
                        LOGGER.log(TAG, "Snapshot opening task result is empty. Cannot proceed.");
                        return;
                    }
                    // Declared outside the try so the catch block can discard a snapshot that was
                    // opened but not written.
                    Snapshot snapshot = null;
                    try {
                        // On a conflict the merge and write target the conflicting snapshot; a
                        // null conflict object ends the save with nothing written.
                        if (result.isConflict()) {
                            if (result.getConflict() != null) {
                                snapshot = result.getConflict().getConflictingSnapshot();
                            } else {
                                snapshot = null;
                            }
                        } else {
                            snapshot = result.getData();
                        }

                        if (snapshot == null) {
                            LOGGER.log(TAG, "Retrieved snapshot is null");
                            return;
                        } else {
                            byte[] mergedBytes = GamePreferences.mergeBytes(data, snapshot.getSnapshotContents().readFully());
                            LOGGER.log(TAG, "Snapshot found, writing to it.");

                            Task<SnapshotMetadata> commitTask = writeSnapshot(snapshot, mergedBytes, "gameSave");
                            commitTask.addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    LOGGER.log(TAG, "Snapshot written successfully to cloud.");
                                } else {
                                    LOGGER.log(TAG, "Error writing snapshot to cloud. " + task1.getException());
                                }
                            });
                        }
                    } catch (NullPointerException | IOException e) {
                        // readFully can throw IOException; on either exception the opened snapshot
                        // is handed to SnapshotCoordinator's discardAndClose.
                        LOGGER.log(TAG, "Error while reading snapshot content: " + e.getMessage());
                        if (snapshot != null) {
                            SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot);
                        }
                    }
                } else {
                    Exception exception = task.getException();
                    LOGGER.log(TAG, "Opening task during save is unsuccessful: " + exception);
                }
            });
        } else {
            LOGGER.log(TAG, "User is not logged in, cannot save to cloud.");
        }
    }

    /**
     * Replaces the snapshot's whole contents with data and commits them with the given
     * description; commitAndClose closes the snapshot, so it must not be used afterwards.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, String description) {

        // Set the data payload for the snapshot
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(description)
                .build();

        // A fresh client for the stored account; mSnapshotsClient is not used here.
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);

        // Commit the operation
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Returns what the last successful load stored, or null if none has; it does not start a load.
     */
    @Override
    public byte[] getLoadedData() {
        return saveData;
    }

    @Override
    public void dispose() {

    }

    /**
     * Public so the game can reload on demand; onConnected also calls it, and it runs only when
     * logged in. A successful read stores the bytes, marks the load finished, hands them to the
     * listener on the game thread and then discards the snapshot. Open, null and read failures set
     * failedFirstLoad.
     */
    public void triggerLoad() {
        if (isLoggedIn()) {
            LOGGER.log(TAG, "Starting cloud loading process.");
            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);

            LOGGER.log(TAG, String.format("Looking for snapshot [%s]\n", currentSaveName));

            final Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshotsClient.open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            openTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    if (result == null) {
                        LOGGER.log(TAG, "Snapshot opening task result is empty. Cannot proceed.");
                        failedFirstLoad = true;
                        return;
                    }
                    try {
                        Snapshot snapshot;
                        if (result.isConflict()) {
                            // A null conflict object throws NullPointerException here, which the
                            // outer catch turns into a failed load.
                            snapshot = result.getConflict().getConflictingSnapshot();
                        } else {
                            //The open call was successful.
                            snapshot = result.getData();
                        }
                        if (snapshot == null) {
                            LOGGER.log(TAG, "Retrieved snapshot is null");
                            failedFirstLoad = true;
                            return;
                        } else {
                            LOGGER.log(TAG, "Snapshot found, loading from it.");
                            try {
                                saveData = snapshot.getSnapshotContents().readFully();
                                finishedFirstLoad = true;
                                LOGGER.log(TAG, "Data loaded.");
                                if (platformEventsListener != null) {
                                    // The lambda reads the saveData field when it runs on the game
                                    // thread, not when it is posted.
                                    Gdx.app.postRunnable(() -> platformEventsListener.onDataLoaded(saveData));
                                }
                            } catch (IOException exception) {
                                LOGGER.log(TAG, "Error while reading snapshot content: " + exception.getMessage());
                                failedFirstLoad = true;
                                // The snapshot is discarded before returning so a read error does
                                // not leave it open.
                                SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot);
                                return;
                            }
                            //Discard snapshot and close.
                            LOGGER.log(TAG, "Discarding snapshot and closing.");
                            // Discarded rather than committed, since loading leaves the cloud copy
                            // unchanged; a discard failure is only logged and does not undo the
                            // loaded data.
                            SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot).addOnFailureListener(e -> {
                                //Error discarding snapshot
                                LOGGER.log(TAG, "There was a problem discarding the snapshot!");
                            });
                        }
                    } catch (NullPointerException e) {
                        LOGGER.log(TAG, "Error while reading snapshot content: " + e.getMessage());
                        failedFirstLoad = true;
                    }
                } else {
                    Exception exception = task.getException();
                    LOGGER.log(TAG, "Opening task during load is unsuccessful: " + exception);
                    failedFirstLoad = true;
                }
            });
        }
    }

    /**
     * Must be set before UI sign-in completes, because onActivityResult anchors popups to this
     * view.
     */
    public void setGameView(View gameView) {
        this.gameView = gameView;
    }
}
