/*
 * Walks a user through a three-step password reset on one screen. Step one sends an email address
 * or an 8-character phone id, step two sends a 6-character code with that id, and step three sends
 * the new password twice, again with the same id. Each step validates its input, swaps its form
 * for a progress bar, posts from a new thread and handles the reply back on the UI thread. A 200
 * reply reveals the next step's layout, or after step three returns to LoginActivity; any other
 * code shows the reply's "data" text for 1500 ms. Steps must run in order because steps two and
 * three reuse the id kept from step one.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;

import org.json.JSONException;

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText idEditText,codeEditText,passwordEditText,passwordConfirmEditText;
    Button validateStepOne,validateStepTwo,validateStepThree,returnBtn,returnBtnStepTwo;
    TextView errorStepOne,errorStepTwo,errorStepThree;
    ProgressBar progressBarStepOne,progressBarStepTwo,progressBarStepThree;
    /**
     * The three step containers. moveStepTwo and moveStepThree hide the current container and show
     * the next; nothing switches back to an earlier step.
     */
    ConstraintLayout stepOne,stepTwo,stepThree;

    // permits everything on the threads that send the requests
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    /**
     * Values read from the form. id is set in stepOne and later sent by postStepTwo and
     * postStepThree through this.id, so it must hold the value that passed step one before the
     * later steps post.
     */
    private String  id = null,
            code = null,
            password = null,
            passwordConfirm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        stepOne=findViewById(R.id.step_one);
        stepTwo=findViewById(R.id.step_two);
        stepThree=findViewById(R.id.step_three);
        errorStepOne=findViewById(R.id.error_step_one);
        errorStepTwo=findViewById(R.id.error_step_two);
        errorStepThree=findViewById(R.id.error_step_three);
        idEditText=findViewById(R.id.id);
        codeEditText=findViewById(R.id.code);
        passwordEditText=findViewById(R.id.password);
        passwordConfirmEditText=findViewById(R.id.password_confirm);
        validateStepOne=findViewById(R.id.validate_step_one);
        validateStepTwo=findViewById(R.id.validate_step_two);
        validateStepThree=findViewById(R.id.validate_step_three);
        returnBtn=findViewById(R.id.return_btn);
        returnBtnStepTwo=findViewById(R.id.return_btn_step_two);
        progressBarStepOne=findViewById(R.id.progress_bar_step_one);
        progressBarStepTwo=findViewById(R.id.progress_bar_step_two);
        progressBarStepThree=findViewById(R.id.progress_bar_step_three);


        // Both return buttons leave the reset flow for LoginActivity; each validate button runs
        // its own step.
        returnBtn.setOnClickListener((v)->loginActivity());
        returnBtnStepTwo.setOnClickListener((v)->loginActivity());
        validateStepOne.setOnClickListener((v)->stepOne());
        validateStepTwo.setOnClickListener((v)->stepTwo());
        validateStepThree.setOnClickListener((v)->stepThree());
    }

    /**
     * Starts LoginActivity and finishes this one, so the reset screen is not left on the back
     * stack; also used after step three succeeds.
     */
    void loginActivity(){
        startActivity(new Intent(ForgetPasswordActivity.this,LoginActivity.class));
        finish();
    }


    /**
     * Step one reads the id and stops with a field error if it is invalid, otherwise posts it off
     * the UI thread. A null result means postStepOne already caught an IOException and showed a
     * toast, so only the form is restored.
     */
    void stepOne(){
        id=idEditText.getText().toString();
        if(!validateData(id)) return;
        onProgress(true);
        // The request runs on its own thread, and every view change is posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(() -> {
            apiData data = postStepOne(id);
            runOnUiThread(() -> {
                if(data == null){
                    onProgress(false);
                    return;
                }

                // Only 200 advances; every other code goes to the error handler, which shows the
                // server's message.
                if(data.getCode().equals(200)){
                    moveStepTwo();
                }else {
                    handleStepOneError(data);
                }
            });
        }).start();
    }

    /**
     * Mirrors step one with the 6-character code; the id sent along is the one stored by step one.
     */
    void stepTwo(){
        code=codeEditText.getText().toString();
        if(!validateDataTwo(code)) return;
        onProgressTwo(true);
        new Thread(() -> {
            apiData data = postStepTwo(code);
            runOnUiThread(() -> {
                if(data == null){
                    onProgressTwo(false);
                    return;
                }

                if(data.getCode().equals(200)){
                    moveStepThree();
                }else {
                    handleStepTwoError(data);
                }
            });
        }).start();

    }
    /**
     * Checks the password length and match, then posts both values; on 200 the user is sent back
     * to LoginActivity.
     */
    void stepThree(){
        password=passwordEditText.getText().toString();
        passwordConfirm=passwordConfirmEditText.getText().toString();
        if(!validateDataThree(password,passwordConfirm)) return;
        onProgressThree(true);
        new Thread(() -> {
            apiData data = postStepThree(password,passwordConfirm);
            runOnUiThread(() -> {
                if(data == null){
                    onProgressThree(false);
                    return;
                }

                if(data.getCode().equals(200)){
                    loginActivity();
                }else {
                    handleStepThreeError(data);
                }
            });
        }).start();
    }



    /**
     * Toggles step one between its form and its progress bar: true hides the id field and both
     * buttons and shows the spinner, false does the reverse.
     */
    void onProgress(Boolean starting){
        if(starting){
            idEditText.setVisibility(View.GONE);
            validateStepOne.setVisibility(View.GONE);
            returnBtn.setVisibility(View.GONE);
            progressBarStepOne.setVisibility(View.VISIBLE);
        }
        else {
            idEditText.setVisibility(View.VISIBLE);
            validateStepOne.setVisibility(View.VISIBLE);
            returnBtn.setVisibility(View.VISIBLE);
            progressBarStepOne.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle for step two's code field and buttons.
     */
    void onProgressTwo(Boolean starting){
        if(starting){
            codeEditText.setVisibility(View.GONE);
            validateStepTwo.setVisibility(View.GONE);
            returnBtnStepTwo.setVisibility(View.GONE);
            progressBarStepTwo.setVisibility(View.VISIBLE);
        }
        else {
            codeEditText.setVisibility(View.VISIBLE);
            validateStepTwo.setVisibility(View.VISIBLE);
            returnBtnStepTwo.setVisibility(View.VISIBLE);
            progressBarStepTwo.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle for step three, which has no return button, so only the two password fields and
     * the validate button are swapped.
     */
    void onProgressThree(Boolean starting){
        if(starting){
            passwordEditText.setVisibility(View.GONE);
            passwordConfirmEditText.setVisibility(View.GONE);
            validateStepThree.setVisibility(View.GONE);
            progressBarStepThree.setVisibility(View.VISIBLE);
        }
        else {
            passwordEditText.setVisibility(View.VISIBLE);
            passwordConfirmEditText.setVisibility(View.VISIBLE);
            validateStepThree.setVisibility(View.VISIBLE);
            progressBarStepThree.setVisibility(View.GONE);
        }
    }
    boolean validateData(String id){
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(id).matches() && id.length()!=8){
            idEditText.setError("Téléphone / Adresse e-mail non valide");
            return false;
        }
        return true;
    }
    /**
     * Length is checked first, so a 3-character password reports the length error even when the
     * confirmation differs; 4 or more characters with an exact match pass.
     */
    boolean validateDataThree(String password,String passwordConfirm){
        if (password.length() < 4){
            passwordEditText.setError("Ce champ contient au minimum 4 caractères !");
            return false;
        }
        if (!password.equals(passwordConfirm)){
            passwordConfirmEditText.setError("Les mots de passe ne correspondent pas !");
            return false;
        }
        return true;
    }
    /**
     * Only length is checked: any 6 characters pass, while "12345" fails.
     */
    boolean validateDataTwo(String code){
        if (code.length() != 6){
            codeEditText.setError("Code non valide");
            return false;
        }
        return true;
    }
    /**
     * Runs on the worker thread and posts the id to the forget-password path. On IOException it
     * toasts through the UI thread and returns null, which callers treat as already reported.
     */
    protected apiData postStepOne(String id){
        StrictMode.setThreadPolicy(policy);
        postRequest post = new postRequest();
        try {
            return post.forgetPassword("moba/forget-password",id);

        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
            return null;
        }
    }

    /**
     * Sends the id kept from step one together with the entered passcode.
     */
    protected apiData postStepTwo(String passcode){
        StrictMode.setThreadPolicy(policy);
        postRequest post = new postRequest();
        try {
            return post.verifPasscode("moba/verif-passcode",this.id,passcode);

        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
            return null;
        }
    }
    /**
     * Sends the stored id with both password values, so the server receives the confirmation as
     * well.
     */
    protected apiData postStepThree(String newPassword,String newPasswordConfirm){
        StrictMode.setThreadPolicy(policy);
        postRequest post = new postRequest();
        try {
            return post.changePassword("moba/change-password",this.id,newPassword,newPasswordConfirm);

        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show());
            return null;
        }
    }
    /**
     * Restores step one's form, shows the reply's "data" string and schedules the error view to
     * hide after 1500 ms. If the reply has no "data" string, a toast appears instead and the hide
     * is still scheduled.
     */
    void handleStepOneError( apiData data){
        onProgress(false);
        try {
            String error = data.getData().getString("data");
            errorStepOne.setVisibility(View.VISIBLE);
            errorStepOne.setText(error);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
        }
        // Handler() binds to the calling thread's looper; this method is only reached from
        // runOnUiThread, so the hide runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorStepOne.setVisibility(View.GONE);
            }
        }, 1500);

    }
    /**
     * Same as handleStepOneError, for step two's form and error view.
     */
    void handleStepTwoError( apiData data){
        onProgressTwo(false);
        try {
            String error = data.getData().getString("data");
            errorStepTwo.setVisibility(View.VISIBLE);
            errorStepTwo.setText(error);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorStepTwo.setVisibility(View.GONE);
            }
        }, 1500);

    }
    /**
     * Same as handleStepOneError, for step three's form and error view.
     */
    void handleStepThreeError(apiData data){
        onProgressThree(false);
        try {
            String error = data.getData().getString("data");
            errorStepThree.setVisibility(View.VISIBLE);
            errorStepThree.setText(error);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Un erreur s'est produite. veuillez réessayer plus tard!",Toast.LENGTH_SHORT).show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorStepThree.setVisibility(View.GONE);
            }
        }, 1500);

    }
    /**
     * Hides step one's container and shows step two's. onProgress(false) is not called, so step
     * one's inner views keep their hidden state.
     */
    void moveStepTwo(){
        stepOne.setVisibility(View.GONE);
        stepTwo.setVisibility(View.VISIBLE);
    }
    /**
     * Hides step two's container and shows step three's.
     */
    void moveStepThree(){
        stepTwo.setVisibility(View.GONE);
        stepThree.setVisibility(View.VISIBLE);
    }
}
