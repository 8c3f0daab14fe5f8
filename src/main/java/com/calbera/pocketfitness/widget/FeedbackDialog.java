/*
 * Feedback dialog with three rating buttons. Each button calls the same onFeedback, which does not
 * say which one was pressed, and the dialog then dismisses itself.
 */
package com.calbera.pocketfitness.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

public class FeedbackDialog extends FitBaseDialog implements View.OnClickListener {
    public static FeedbackDialog newInstance() {
        FeedbackDialog dialog = new FeedbackDialog();
        return dialog;
    }

    private FeedbackListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_feedback, container, false);
        v.findViewById(R.id.btn_great).setOnClickListener(this);
        v.findViewById(R.id.btn_not_bad).setOnClickListener(this);
        v.findViewById(R.id.btn_hard).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not looked at, so the choice between the three buttons is not passed
        // on.
        if (listener != null) listener.onFeedback();
        dismissAllowingStateLoss();
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public interface FeedbackListener {
        void onFeedback();
    }
}
