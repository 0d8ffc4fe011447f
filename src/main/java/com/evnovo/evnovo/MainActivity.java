package com.evnovo.evnovo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that sign-in opens, with the access token in the extra "token".
 */
public class MainActivity extends AppCompatActivity {
}
