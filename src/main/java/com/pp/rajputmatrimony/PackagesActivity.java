package com.pp.rajputmatrimony;

import androidx.appcompat.app.AppCompatActivity;

// PENDING: placeholder so the callers compile; the screen is written with its issue.
public class PackagesActivity extends AppCompatActivity {
}
