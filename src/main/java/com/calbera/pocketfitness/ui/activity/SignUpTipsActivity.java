/*
 * Shows the sign-up description page: a fixed layout with a title set from a string resource.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;

import com.calbera.pocketfitness.R;

public class SignUpTipsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_tips);
        showTitle(R.string.txt_sign_up_desc);
    }
}
