/*
 * Base for the app's dialog fragments. onCreateView inflates the layout named by getLayoutId and
 * passes the root to bindViews, so subclasses only supply a layout and wire its views.
 * showInActivity shows the dialog only when the activity is a FragmentActivity that is not
 * destroyed.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.utils.ActivityStateUtils;
import com.calbera.pocketfitness.widget.FitBaseDialog;

public abstract class DialogAbstract extends FitBaseDialog {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        return view;
    }

    public void showInActivity(Activity activity) {
        if (ActivityStateUtils.isDestroyed(activity)) {
            return;
        }

        if (activity instanceof FragmentActivity) {
            // The tag joins the activity's class name with this instance's hash code, so separate
            // dialog instances get separate tags.
            super.show(
                    ((FragmentActivity) activity).getSupportFragmentManager(),
                    activity.getClass().getSimpleName() + hashCode());
        }
    }

    @LayoutRes
    abstract int getLayoutId();

    abstract void bindViews(View view);

    public interface ActionListener {
        void action();
    }
}
