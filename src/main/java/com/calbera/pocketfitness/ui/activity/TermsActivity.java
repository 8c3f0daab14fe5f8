/*
 * Shows the static terms layout under a toolbar titled with the terms string; it loads no data and
 * handles no input of its own.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;

@Route(path = "/app/terms")
public class TermsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_layout);
        showTitle(R.string.terms_title);
    }
}
