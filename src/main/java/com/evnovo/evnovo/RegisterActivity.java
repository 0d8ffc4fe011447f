/*
 * Runs the signup screen: it checks an e-mail and a password entered twice, then sends them as a
 * signup request and switches the layout on the answer. createAccount reads the fields into the
 * shared id and password fields and checks them with validateData. It then runs postData on a
 * worker thread and hands the result back to the UI thread. A response with code 200 swaps the
 * form for a success screen, then opens LoginActivity after 2.5 s. Any other code shows the
 * server's message for 1.5 s and clears the e-mail field. onProgress toggles the buttons against
 * the progress bar while the request is pending.
 */
package com.evnovo.evnovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;

import org.json.JSONException;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Allows every operation on the thread that applies it: the thread that runs the blocking
     * signup request in postData.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    /**
     * Sent with every signup and not reassigned here; handleSuccess fills the success text only
     * when it equals "mail".
     */
    private String type = "mail";
    /**
     * Holds the entered e-mail. It is written on the UI thread in createAccount and read later by
     * the worker thread and by handleSuccess.
     */
    private String id = null;
    private String password = null;
    private String passwordConfirm = null;

    EditText emailEditText, passwordEditText, passwordConfirmEditText;
    Button createAccountBtn,returnBtn;
    ProgressBar progressBar;
    TextView errorMsg,successMsg;
    ConstraintLayout registerForm, successSreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        registerForm = findViewById(R.id.register_form);
        successSreen = findViewById(R.id.success_sreen);

        emailEditText = findViewById(R.id.email);
        passwordEditText = findViewById(R.id.password);
        passwordConfirmEditText = findViewById(R.id.password_confirm);
        createAccountBtn = findViewById(R.id.create_account_btn);
        returnBtn = findViewById(R.id.return_btn);
        progressBar = findViewById(R.id.progress_bar);
        errorMsg = findViewById(R.id.error);
        successMsg = findViewById(R.id.success_msg);

        createAccountBtn.setOnClickListener((v)-> createAccount() );
        returnBtn.setOnClickListener((v)-> loginActivity() );

    }

    /**
     * Reads the three fields and validates them. It then sends the signup request on another
     * thread, and handles the response on the UI thread once it returns.
     */
    void createAccount(){
        id = emailEditText.getText().toString();
        password = passwordEditText.getText().toString();
        passwordConfirm = passwordConfirmEditText.getText().toString();

        // validateData stops at the first failing check and marks only that field, so at most one
        // error shows at a time.
        boolean isValidated = validateData(id,password,passwordConfirm);
        if(!isValidated){
            return;
        }
        // Hiding both buttons before the thread starts keeps a second request from being sent
        // while one is pending.
        onProgress(true);
        new Thread(() -> {
            apiData resp = postData(id,type,password);
            // View changes must happen on the UI thread, so the worker posts the result back
            // instead of touching views itself.
            runOnUiThread(() -> {
                // A null result means postData caught an IOException and already queued a toast,
                // so only the buttons are restored here.
                if (resp == null){
                    onProgress(false);
                    return;
                }
                // 200 is boxed to an Integer, so only an Integer code of 200 counts as success.
                if (resp.getCode().equals(200)){
                    handleSuccess();
                }else {
                    handleError(resp);
                }
            });
        }).start();

    }
    /**
     * The progress state is not reset here because the whole form is hidden and the screen closes
     * soon after.
     */
    void handleSuccess(){
        registerForm.setVisibility(View.GONE);
        successSreen.setVisibility(View.VISIBLE);
        if (type.equals("mail")){
            successMsg.setText("Nous vous avons envoyé un lien de validation sur votre adresse e-mail "+id);
        }

       // A Handler built with no arguments uses the looper of the calling thread, which is the UI
       // thread when reached through runOnUiThread.
       new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginActivity();
            }
        },2500);
    }
    /**
     * Expects the response's data object to carry the error text under the key "data". If it does
     * not, a generic toast replaces the inline message.
     */
    void handleError(apiData data){
     onProgress(false);
        try {
            String error = data.getData().getString("data");
            errorMsg.setVisibility(View.VISIBLE);
            errorMsg.setText(error);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!", Toast.LENGTH_SHORT).show();
        }
        // After 1.5 s only the error and the e-mail are cleared; both password fields keep their
        // text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorMsg.setVisibility(View.GONE);
                emailEditText.setText("");
            }
        },1500);

    }

    void onProgress(Boolean starting){
       if (starting){
           createAccountBtn.setVisibility(View.GONE);
           returnBtn.setVisibility(View.GONE);
           progressBar.setVisibility(View.VISIBLE);
       }else {
           createAccountBtn.setVisibility(View.VISIBLE);
           returnBtn.setVisibility(View.VISIBLE);
           progressBar.setVisibility(View.GONE);

       }
    }

    /**
     * finish() removes this screen, so going back from the login screen does not return here.
     */
    void loginActivity(){
        startActivity(new Intent(RegisterActivity.this,LoginActivity.class) );
        finish();
    }


    boolean validateData(String id,String password,String passwordConfirm){


        if (!Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
            emailEditText.setError("Adresse e-mail non valide");
            return false;
        }
        if (password.length() < 4) {
            passwordEditText.setError("Ce champ contient au minimum 4 caractères !");
            return false;
        }
        if (!password.equals(passwordConfirm)) {
            passwordConfirmEditText.setError("Mot de passe non identique !");
            return false;

        }
        return true;
    }

    /**
     * Blocks the calling thread until the request ends; returns null if an IOException occurs.
     */
    protected apiData postData(String id , String type,String  password) {
        // StrictMode thread policies are per thread, so this relaxes only the worker thread that
        // calls postData.
        StrictMode.setThreadPolicy(policy);
        postRequest req = new postRequest();
        apiData resp = null;
        try {
            resp = req.register("moba/signup",id,type,password);

        }
        catch (IOException e) {
            // A toast must be shown from the UI thread, so the worker posts it there.
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!", Toast.LENGTH_SHORT).show());

        }
        return resp;
    }
}
