/*
 * Shows a toolbar screen titled with R.string.my over the act_my_layout content, and does nothing
 * more.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

public class MyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.my);
        setContentView(R.layout.act_my_layout);
    }
}
