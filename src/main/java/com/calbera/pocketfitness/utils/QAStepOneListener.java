/*
 * Callbacks a question step uses to report that the given step's option was chosen or skipped.
 */
package com.calbera.pocketfitness.utils;

import com.calbera.pocketfitness.ui.fragment.QAStepOneFragment;

public interface QAStepOneListener {
  void onOptionSelected(QAStepOneFragment.BaseStep optionStep);
  void onOptionSkipped(QAStepOneFragment.BaseStep optionStep);
}
