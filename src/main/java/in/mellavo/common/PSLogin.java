/*
 * Starts Google or Play Games sign-in from an activity stored by init and interprets the activity
 * results. Google sign-in requests an ID token and email; Play Games sign-in requests a server
 * auth code; both use the client ID from GameSpecific and launch with distinct request codes. The
 * activity must pass its results to handleSignInResult, which routes by request code. A Play Games
 * success is exchanged for a Firebase credential, while a Google success is only logged. init must
 * run before any sign-in call because every method uses the stored activity.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;

import in.mellavo.GameSpecific;

public class PSLogin {

    /**
     * Set by init and used to build sign-in clients, launch sign-in intents and scope the Firebase
     * completion listener; being static, it holds the last activity passed.
     */
    private static Activity activity;
    /**
     * handleSignInResult returns false for any other request code, so callers can pass every
     * activity result through it.
     */
    private static final int GOOGLE_SIGN_IN = 10001;
    private static final int GOOGLE_PLAY_GAMES_SIGN_IN = 10002;

    /**
     * Signs in to Firebase asynchronously and returns at once; the listener is bound to the
     * activity, so it is removed when the activity stops, and the outcome is only logged.
     */
    public static void firebaseAuthWithPlayGames(final GoogleSignInAccount acct) {
        Log.d("WordBliss","firebaseAuthWithPlayGames:" + acct.getId());

        // Initialize Firebase Auth
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The server auth code exists only because signInWithPlayGames requested it in its
        // options.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("WordBliss", "signInWithCredential:success");
                            mAuth.getCurrentUser();
                        } else {
                            // Sign in failed, only logged.
                            Log.w("WordBliss", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Success is decided only from the intent data: true when it yields an account, whose email,
     * display name and photo URL are logged, false when an ApiException is thrown.
     */
    private static boolean handleGmailSignInResult(int requestCode,int resultCode,Intent data){
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        String msg = "";
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            msg+="Google login results: - ";
            msg+=account.getEmail() + " - ";
            msg+=account.getDisplayName() + " - ";
            msg+=account.getPhotoUrl();

            Log.i("WordBliss",msg);
            return true;
        }

        catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            msg = "Google sign in failed" + e.getStatusCode() + " - " + e.getMessage();
            Log.w("WordBliss", msg, e);

            return false;
        }

    }
    /**
     * Returning true means Google Play Games sign-in succeeded, not that the Firebase sign-in did,
     * which finishes later in firebaseAuthWithPlayGames.
     */
    private static boolean handlePlayGamesSignInResult(int reqCode,int resultCode,Intent data){
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if (result.isSuccess()) {
            Log.d("WordBliss","result success google play games sign in ");
            GoogleSignInAccount acct = result.getSignInAccount();

            firebaseAuthWithPlayGames(acct);
            return true;
        } else {
            // Google sign in failed
            Log.d("WordBliss","result fail google play games sign in ");
            result.getStatus().getStatusMessage();
            return false;
        }
    }

    /**
     * Dispatches by request code to the matching handler; unknown codes return false without
     * reading the intent.
     */
    public static boolean handleSignInResult(int reqCode,int resultCode,Intent data) {

        if (reqCode == GOOGLE_SIGN_IN)
            return handleGmailSignInResult(reqCode,resultCode,data);
        else if (reqCode == GOOGLE_PLAY_GAMES_SIGN_IN)
            return handlePlayGamesSignInResult(reqCode,resultCode,data);
        else
            return false;
    }

    public static void init(Activity parentActivity) {

        // Must be called before any sign-in method, since each one builds its client and launches
        // through this activity.
        activity = parentActivity;
    }

    public static void signInWithGoogle() {

        // Asks for an ID token issued for the client ID from GameSpecific and for the account
        // email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameSpecific.getGoogleSignInClient())
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    public static void signInWithPlayGames() {
        Log.d("WordBliss","signinwithgooglePlaygames" );
        // Games sign-in options with a server auth code, which firebaseAuthWithPlayGames later
        // exchanges for a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(GameSpecific.getGoogleSignInClient())
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
    }
}
