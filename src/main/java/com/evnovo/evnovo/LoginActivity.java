/*
 * Signs a user in by one of three routes: an email or 8-character id with a password, a Google
 * account, or a Facebook account. Each route hides the form behind a progress bar, posts to a
 * server path on a new thread and handles the reply on the UI thread. On code 200 the token in the
 * reply's "data" field is saved through storage and handed to MainActivity. Otherwise the "data"
 * text is shown for 1500 ms, and a 401 also reveals a link that asks the server to resend
 * validation with the last id and password tried. Google results arrive through onActivityResult
 * under request code 1000, and all other results go to the Facebook callback manager.
 */
package com.evnovo.evnovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText idEditText,passwordEditText;
    Button loginBtn,registerBtn,googleBtn,facebookBtn;
    TextView errorMsg,forgetPasswordBtn,resendVerfification,continueMsg;
    ProgressBar progressBar;

    // permits everything on the threads that send the requests
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    /**
     * Last id and password sent by any route. resendVerfification posts these, so they hold
     * whatever the most recent form, Google or Facebook attempt stored, or null if none ran.
     */
    private String  id = null,
                    password = null;
    // Google
    GoogleSignInClient gsc;
    /**
     * Options that request the account's email, which loginWithGoogle later reads as the id.
     */
    GoogleSignInOptions gso;
    // facebook
    CallbackManager callbackManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        idEditText=findViewById(R.id.id);
        passwordEditText=findViewById(R.id.password);
        loginBtn=findViewById(R.id.login_btn);
        registerBtn=findViewById(R.id.register_btn);
        googleBtn=findViewById(R.id.google_btn);
        facebookBtn=findViewById(R.id.facebook_btn);
        errorMsg=findViewById(R.id.error);
        forgetPasswordBtn=findViewById(R.id.forget_password_btn);
        resendVerfification=findViewById(R.id.resend_verfification);
        continueMsg=findViewById(R.id.continue_msg);
        progressBar=findViewById(R.id.progress_bar);

        // Configure Google Sign In
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // The client built from these options supplies the sign-in intent that googleLogin starts.
        gsc = GoogleSignIn.getClient(this, gso);

        // facebook
        callbackManager = CallbackManager.Factory.create();
        // Register the Facebook login callback
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
              // Facebook login finished, so the profile is fetched and posted to the server.
              @Override
              public void onSuccess(LoginResult loginResult) {
                  loginWithFacebook();
              }

              @Override
              public void onCancel() {
                  onProgress(false);
              }

              // For an authorization error while a session is still open, logs out first so the
              // next facebookLogin starts without it. Every error restores the form and shows a
              // toast.
              @Override
              public void onError(FacebookException error) {
                  if (error instanceof FacebookAuthorizationException) {
                      if (AccessToken.getCurrentAccessToken() != null) {
                          LoginManager.getInstance().logOut();
                      }
                  }
                  onProgress(false);
                  Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
              }
          });


        // The register and forgot-password buttons replace this activity; the others start a
        // sign-in route.
        registerBtn.setOnClickListener((v)->registerActivity());
        forgetPasswordBtn.setOnClickListener((v)->forgetPasswordActivity());
        resendVerfification.setOnClickListener((v)->resendVerfification());
        loginBtn.setOnClickListener((v)->login());
        googleBtn.setOnClickListener((v)->googleLogin());
        facebookBtn.setOnClickListener((v)->facebookLogin());

    }

    /**
     * Both navigation helpers finish this activity after starting the next one, so it is not left
     * on the back stack.
     */
    void registerActivity(){
        startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
        finish();
    }
    void forgetPasswordActivity(){
        startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
        finish();
    }

    /**
     * Asks the server to resend validation using the id and password stored by the last attempt,
     * without reading the form again. A 200 only restores the form, and the link stays hidden
     * because onProgress(false) never shows it again.
     */
    void resendVerfification(){
        onProgress(true);
        new Thread(() -> {
            apiData data = postResendData(id,password);
            runOnUiThread(() -> {
                if(data == null){
                    onProgress(false);
                    return;
                }

                if(data.getCode().equals(200)){
                    onProgress(false);

                }else {
                    handleError(data);
                }
            });
        }).start();
    }

    /**
     * Reads and validates the form, then posts the credentials off the UI thread; a null reply
     * means postData already toasted an IOException.
     */
    void login(){
        id=idEditText.getText().toString();
        password=passwordEditText.getText().toString();
        if(!validateData(id,password)) return;
        onProgress(true);
        new Thread(() -> {
            apiData data = postData(id,password);
            runOnUiThread(() -> {
                if(data == null){
                    onProgress(false);
                    return;
                }

                if(data.getCode().equals(200)){
                    handleSuccess(data);
                }else {
                    handleError(data);
                }
            });
        }).start();
    }
    /**
     * Runs after onActivityResult confirms Google sign-in. Reads the cached account and sends its
     * email as id and its account id as password, under provider "google".
     */
    void loginWithGoogle(){

          GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
          if (acct != null) {
              this.id=acct.getEmail();
              this.password=acct.getId();
              onProgress(true);
              new Thread(() -> {
                  apiData data = postSocialData(id,password,"google");
                  runOnUiThread(() -> {
                      if(data == null){
                          onProgress(false);
                          return;
                      }

                      if(data.getCode().equals(200)){
                          handleSuccess(data);
                      }else {
                          handleError(data);
                      }
                  });
              }).start();
        }
    }

    /**
     * Requests the current Facebook user's profile with the id, name and link fields. The callback
     * runs when the Graph reply arrives and sends the profile id as both id and password, under
     * provider "facebook".
     */
    void loginWithFacebook() {

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted( JSONObject object,  GraphResponse response) {
                        try {
                            // A null object means the Graph request failed. Throwing JSONException
                            // routes that case into the same catch as a missing id field, which
                            // restores the form and shows a toast.
                            if (object == null) throw new JSONException("Graph: " + response.getError());
                            id=object.getString("id");
                            password=object.getString("id");
                            onProgress(true);
                            new Thread(() -> {
                                apiData data = postSocialData(id,password,"facebook");
                                runOnUiThread(() -> {
                                    if(data == null){
                                        onProgress(false);
                                        return;
                                    }

                                    if(data.getCode().equals(200)){
                                        handleSuccess(data);
                                    }else {
                                        handleError(data);
                                    }
                                });
                            }).start();
                        } catch (JSONException e) {
                            onProgress(false);
                            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows the spinner before the Google screen opens; the result comes back to onActivityResult
     * with request code 1000.
     */
    void googleLogin(){
        onProgress(true);
        Intent signInIntent = gsc.getSignInIntent();
        startActivityForResult(signInIntent, 1000);
    }

    /**
     * Shows the spinner and starts Facebook login for the public profile only. The outcome reaches
     * the callback registered in onCreate once onActivityResult forwards it.
     */
    void facebookLogin(){
        onProgress(true);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the code googleLogin uses. Every other code is forwarded to Facebook's callback
        // manager, which is how the registered callback gets called.
        if(requestCode == 1000){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed, so loginWithGoogle
                // only runs for a signed-in account.
                task.getResult(ApiException.class);
                // save user and redirect
                loginWithGoogle();
            } catch (ApiException e) {
                // the user left the sign-in screen, or it failed
                onProgress(false);
            }
        }else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }
    /**
     * Same id rule as the reset screen (an email, or exactly 8 characters), and the password only
     * has to be non-empty.
     */
    boolean validateData(String id,String password){
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(id).matches() && id.length()!=8){
            idEditText.setError("Téléphone / Adresse e-mail non valide");
            return false;
        }
        if(password.length() <=0){
            passwordEditText.setError("Mot de passe non valide");
            return false;
        }
        return true;
    }

    /**
     * Swaps the whole form for the progress bar. The reverse branch shows everything again except
     * resendVerfification, which only handleError shows, on a 401.
     */
    void onProgress(Boolean starting){
        if(starting){
            idEditText.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
            loginBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            googleBtn.setVisibility(View.GONE);
            facebookBtn.setVisibility(View.GONE);
            forgetPasswordBtn.setVisibility(View.GONE);
            resendVerfification.setVisibility(View.GONE);
            continueMsg.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            idEditText.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.VISIBLE);
            googleBtn.setVisibility(View.VISIBLE);
            facebookBtn.setVisibility(View.VISIBLE);
            forgetPasswordBtn.setVisibility(View.VISIBLE);
            continueMsg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    // Api
    protected apiData postData(String id,String password){
            // Posts the credentials to the sign-in path. On IOException a toast is posted to the
            // UI thread and null is returned for the caller to handle.
            StrictMode.setThreadPolicy(policy);
            postRequest post = new postRequest();
            try {
             return post.login("moba/signin",id,password);

            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
                return null;
            }
    }
    /**
     * Same pattern for social sign-in, with the provider name sent along.
     */
    protected apiData postSocialData(String id,String password,String provider){
        StrictMode.setThreadPolicy(policy);
        postRequest post = new postRequest();
        try {
            return post.sociallogin("moba/social-signin",id,password,provider);

        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
            return null;
        }
    }

    /**
     * Reuses the login request with the resend-validation path, so it sends the same id and
     * password fields.
     */
    protected apiData postResendData(String id,String password){
        StrictMode.setThreadPolicy(policy);
        postRequest post = new postRequest();
        try {
            return post.login("moba/resend-validation",id,password);

        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
            return null;
        }
    }
    /**
     * Takes the token from the reply's "data" field, saves it through storage, and passes it to
     * MainActivity as the "token" extra before finishing. If "data" is not a string, only a toast
     * appears.
     */
    void handleSuccess( apiData data){
        try {
            String token = data.getData().getString("data");
            storage.setAccessToken(LoginActivity.this,token);
            // move to main activity
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("token", token);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Restores the form, shows the server's message and, on code 401, also reveals the resend
     * link. The message hides after 1500 ms while the link stays visible.
     */
    void handleError( apiData data){
        onProgress(false);
        try {
            String error = data.getData().getString("data");
            errorMsg.setVisibility(View.VISIBLE);
            errorMsg.setText(error);
            if(data.getCode().equals(401)) resendVerfification.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
        }
        // Handler() binds to this thread's looper, which is the UI thread here because handleError
        // is only called from runOnUiThread blocks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorMsg.setVisibility(View.GONE);
            }
        }, 1500);
    }
}
