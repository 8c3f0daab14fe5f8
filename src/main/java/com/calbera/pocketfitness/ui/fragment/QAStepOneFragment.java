/*
 * Runs a six-page fitness questionnaire inside one fragment, with every page an inner step object
 * that writes its answers into one shared PrivateTutorial. A page's click handler calls validate,
 * then reports to the fragment through QAStepOneListener, and onOptionSelected picks and shows the
 * next page. Shown pages are kept on a stack, so back and skip pop to the page before, and popping
 * the start page closes the activity. When the last page is answered, saveAndLaunch fills in
 * gender and birth-date preferences that are still unset and opens the month schedule for a
 * result. The weight page reads its ranges and defaults from the static ScaleConfig, in kg or lbs
 * depending on useImperial.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.ui.activity.QAActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.QAStepOneListener;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ScaleLayout;

import java.util.Stack;

public class QAStepOneFragment extends FitBaseFragment implements QAStepOneListener {
  // the fragment initialization parameters, e.g. ARG_STEP_NUM
  public static final String STEP_NUM_ARG = "ARG_STEP_NUM";

  /**
   * Simple class names of the step types, cached so onOptionSelected can tell which step reported
   * by comparing against step.getClass().getSimpleName().
   */
  private static final String startStepName = StartStep.class.getSimpleName();
  private static final String genderStepName = GenderAgeStep.class.getSimpleName();
  private static final String weightStepName = WeightStep.class.getSimpleName();
  private static final String goalStepName = GoalStep.class.getSimpleName();
  private static final String fitTypeStepName = FitTypeStep.class.getSimpleName();
  private static final String frequencyStepName = FrequencyStep.class.getSimpleName();
  /**
   * Shared static configuration, filled once by the static block below. The lbs bounds and
   * defaults are derived from the kg values through AppUtils.kgToLbs; the code reading scales back
   * in imperial mode uses AppUtils.lbsToKg.
   */
  public static ScaleConfig config = new ScaleConfig();

  static {
    // 当前体重，最小体重40kg，最大200kg
    config.currentWeightMinKg = 40;
    config.currentWeightMaxKg = 200;

    // 目标减重，最小0kg，最大30kg
    config.targetWeightMinKg = 0;
    config.targetWeightMaxKg = 30;

    // lbs默认值转换
    config.currentWeightMinLbs = AppUtils.kgToLbs(config.currentWeightMinKg);
    config.currentWeightMaxLbs = AppUtils.kgToLbs(config.currentWeightMaxKg);

    // Set straight to 0 instead of being converted, matching the kg minimum of 0, since a loss of
    // zero is zero in either unit.
    config.targetWeightMinLbs = 0;
    config.targetWeightMaxLbs = AppUtils.kgToLbs(config.targetWeightMaxKg);

    // 男默认80kg，目标减重默认5kg
    config.defaultMaleWeightKg = 80;
    config.defaultMaleWeightLbs = AppUtils.kgToLbs(config.defaultMaleWeightKg);

    config.defaultMaleTargetKg = 5;
    config.defaultMaleTargetLbs = AppUtils.kgToLbs(config.defaultMaleTargetKg);

    // 女默认60kg，目标减重默认5kg
    config.defaultFemaleWeightKg = 60;
    config.defaultFemaleWeightLbs = AppUtils.kgToLbs(config.defaultFemaleWeightKg);

    config.defaultFemaleTargetKg = 5;
    config.defaultFemaleTargetLbs = AppUtils.kgToLbs(config.defaultFemaleTargetKg);
  }

  /**
   * Builds a fresh fragment whose argument bundle holds the step number under STEP_NUM_ARG. It is
   * an instance method, so it needs an existing instance to be called on.
   */
  public QAStepOneFragment newInstance(int stepNum) {
    QAStepOneFragment fragment = new QAStepOneFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(STEP_NUM_ARG, stepNum);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Host callback, set in onAttach only when the context implements AttachListener; onStart calls
   * it, so the host activity must implement it.
   */
  private AttachListener attachListener;

  /**
   * The one answer object shared by every step. Each step's validate writes into it, and
   * saveAndLaunch hands it to the month schedule.
   */
  private PrivateTutorial tutorial;

  StartStep startStep;
  GenderAgeStep genderStep;
  WeightStep weightStep;
  GoalStep goalStep;
  FitTypeStep fitTypeStep;
  FrequencyStep frequencyStep;

  /**
   * Unit mode for the weight page; false means kg. The weight step toggles it and reads it when it
   * sets ranges, labels and saved values.
   */
  private boolean useImperial = false;

  private FrameLayout goalAdContainer;
  private FrameLayout experienceAdContainer;
  private FrameLayout frequencyAdContainer;
  /**
   * History of shown steps: the top is the visible page and the bottom is the start step.
   * onOptionSelected pushes and onOptionSkipped pops.
   */
  private Stack<BaseStep> stepStack = new Stack<BaseStep>();
  /**
   * Guards saveAndLaunch so a double tap cannot launch the month schedule twice; it is set after
   * launching and cleared in onStart.
   */
  boolean finished = false;

  public QAStepOneFragment() {
    // Required empty public constructor
  }

  /**
   * Creates a new PrivateTutorial for each created view, so answers are not kept across view
   * recreation. The uid is set before the steps are built, because each step holds a reference to
   * this same object.
   */
  @Override public
  @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragmnet_qa_step, container, false);

    tutorial = new PrivateTutorial();
    tutorial.setUid(UserPrefs.getUid(getActivity()));

    initSteps(view);

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Binds each step to its page layout within the inflated view, then hides every page but the
   * start page. The start step is pushed as the stack's base, so popping it means leaving the
   * questionnaire.
   */
  private void initSteps(View view) {
    View startLayout = view.findViewById(R.id.ll_step_1);
    View genderLayout = view.findViewById(R.id.ll_step_2);
    View weightLayout = view.findViewById(R.id.ll_step_3);
    View goalLayout = view.findViewById(R.id.ll_step_4);
    View fitTypeLayout = view.findViewById(R.id.ll_step_5);
    View frequencyLayout = view.findViewById(R.id.ll_step_6);

    goalAdContainer = (FrameLayout) view.findViewById(R.id.fl_goal_ad_container);
    experienceAdContainer = (FrameLayout) view.findViewById(R.id.fl_experience_ad_container);
    frequencyAdContainer = (FrameLayout) view.findViewById(R.id.fl_frequency_ad_container);

    startStep = new StartStep(startLayout, tutorial, this);
    genderStep = new GenderAgeStep(genderLayout, tutorial, this);
    weightStep = new WeightStep(weightLayout, tutorial, this);
    goalStep = new GoalStep(goalLayout, tutorial, this);
    fitTypeStep = new FitTypeStep(fitTypeLayout, tutorial, this);
    frequencyStep = new FrequencyStep(frequencyLayout, tutorial, this);

    genderStep.hide();
    weightStep.hide();
    goalStep.hide();
    genderStep.hide();
    fitTypeStep.hide();
    frequencyStep.hide();

    startStep.show();

    stepStack.push(startStep);
  }

  /**
   * Advances by the reporting step's class: start, gender/age, fit type, frequency, goal, then
   * weight only when goal 1 was chosen. Any other goal, or finishing the weight page, re-shows the
   * current page and calls saveAndLaunch without pushing anything. For example, goal 2 keeps the
   * goal page visible while the month schedule opens, and the stack stays at five entries. A null
   * step is ignored.
   */
  @Override public void onOptionSelected(BaseStep step) {
    if (step == null) {
      return;
    }

    step.hide();

    String stepName = step.getClass().getSimpleName();

    if (startStepName.equals(stepName)) {
      genderStep.show();
      stepStack.push(genderStep);
    } else if (genderStepName.equals(stepName)) {
      fitTypeStep.show();
      stepStack.push(fitTypeStep);
    } else if (fitTypeStepName.equals(stepName)) {
      frequencyStep.show();
      stepStack.push(frequencyStep);
    } else if (frequencyStepName.equals(stepName)) {
      goalStep.show();
      stepStack.push(goalStep);
    } else if (goalStepName.equals(stepName)) {
      if (tutorial.getGoals() == 1) {
        // 选择了减脂
        weightStep.show();
        stepStack.push(weightStep);
      } else {
        // The page was hidden above, so it is shown again and stays on screen behind the launched
        // schedule; back from there then works on a visible page.
        step.show();
        saveAndLaunch();
      }
    } else if (weightStepName.equals(stepName)) {
      step.show();
      saveAndLaunch();
    }
  }

  /**
   * The step argument is not used; the stack's top is always the page removed. For example, with
   * the stack [start, gender, fitType], this hides fitType and shows gender. If only start was on
   * the stack, popping empties it and the activity finishes.
   */
  @Override public void onOptionSkipped(BaseStep step) {
    if (stepStack.empty()) {
      finishActivity();
      return;
    }

    // 先出栈
    BaseStep curStep = stepStack.pop();
    curStep.hide();

    // 处于开始状态
    if (stepStack.empty()) {
      finishActivity();
      return;
    }

    stepStack.peek().show();
  }

  /**
   * Back press hook for the host: it returns true when the stack had a page to pop. That includes
   * popping the start page, which finishes the activity.
   */
  public boolean handleBack() {
    if (!stepStack.empty()) {
      onOptionSkipped(stepStack.peek());
      return true;
    }
    return false;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof AttachListener) {
      attachListener = (AttachListener) context;
    }
  }

  /**
   * Stores age as the birth date preference and tutorial gender as the gender preference only when
   * the stored value is 0, so earlier values are never overwritten. Then it launches the month
   * schedule for result with the tutorial and checks the grade dialog with 10. Setting finished
   * last blocks repeat launches until onStart clears it.
   */
  private void saveAndLaunch() {
    if (finished) {
      return;
    }
    int age = tutorial.getAge();
    int birth = UserPrefs.getBirthDate(getActivity());
    if (birth == 0) {
      UserPrefs.setBirthDate(getActivity(), age);
    }

    int gender = tutorial.getGender();
    int userGender = UserPrefs.getGender(getActivity());
    if (userGender == 0) {
      UserPrefs.setGender(getActivity(), gender);
    }

    AppRouter.navigateToMonthScheduleForResult(getActivity(), tutorial, MonthScheduleFragment.REQUEST_CODE_MONTH_SCHEDULE);
    GradeDialogManager.getInstance().canShowGrade(getActivity(), 10);
    finished = true;
  }

  /**
   * 结束Activity
   */
  public void finishActivity() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  /**
   * Notifies the host on every start, not only on the first attach, so the host gets the fragment
   * again after returning from another screen.
   */
  @Override public void onStart() {
    attachListener.onAttached(this);
    super.onStart();
    // Back from the month plan (a separate activity), it may be opened again.
    finished = false;
  }

  /**
   * Analytics page name: the class name, plus "_from_" and the source page when the host is a
   * QAActivity that has a non-empty source. For example, a source of "abc" gives
   * "QAStepOneFragment_from_abc".
   */
  @Override public String getPageName() {
    String name = getClass().getSimpleName();
    if (getActivity() instanceof QAActivity) {
      String from = ((QAActivity) getActivity()).getFromPage();
      if (!TextUtils.isEmpty(from)) {
        name += "_from_" + from;
      }
    }
    return name;
  }

  /**
   * Returns 0 for a missing scale; callers treat 0 or less as "no reading" and then skip storing
   * the value.
   */
  private int getScaleValue(ScaleLayout scaleLayout) {
    if (scaleLayout != null) {
      return scaleLayout.getCurrentScale();
    } else {
      return 0;
    }
  }

  /**
   * Holds scale bounds and gender defaults in kg and in lbs, filled once by the outer class's
   * static block; the two UNIT constants are the labels shown beside the scales.
   */
  private static class ScaleConfig {
    static final String UNIT_KG = "kg";
    static final String UNIT_LBS = "lbs";

    int currentWeightMinKg;
    int currentWeightMaxKg;
    int currentWeightMinLbs;
    int currentWeightMaxLbs;

    int targetWeightMinKg;
    int targetWeightMaxKg;
    int targetWeightMinLbs;
    int targetWeightMaxLbs;

    int defaultMaleWeightKg;
    int defaultMaleWeightLbs;
    int defaultMaleTargetKg;
    int defaultMaleTargetLbs;

    int defaultFemaleWeightKg;
    int defaultFemaleWeightLbs;
    int defaultFemaleTargetKg;
    int defaultFemaleTargetLbs;
  }

  /**
   * 问卷步骤
   */
  public abstract class BaseStep {
    /**
     * Steps are inner classes, so they read the fragment's useImperial, config and getActivity().
     * show and hide switch between VISIBLE and GONE, so a hidden step takes no layout space.
     */
    View view;
    /**
     * The fragment's shared tutorial, passed in by initSteps, not a copy.
     */
    PrivateTutorial tutorial;
    protected QAStepOneListener navigator;

    BaseStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      this.view = view;
      this.navigator = navigator;
      this.tutorial = tutorial;
    }

    public void show() {
      view.setVisibility(View.VISIBLE);
    }

    void hide() {
      view.setVisibility(View.GONE);
    }

    /**
     * Each step's validate writes its selection into tutorial as a side effect, and its return
     * value decides whether the step reports onOptionSelected.
     */
    abstract boolean validate();
  }

  /**
   * Intro page: go logs an event and advances, and back reports a skip. As the stack's base, a
   * skip here empties the stack and finishes the activity.
   */
  public class StartStep extends BaseStep implements View.OnClickListener {
    private View startView;
    private View backView;

    StartStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);
      backView = view.findViewById(R.id.img_back_step1);
      startView = view.findViewById(R.id.tv_go);

      backView.setOnClickListener(this);
      startView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_go:
          if (validate()) {
            UmengStatistics.getInstance().logEvent("CUSTOMIZED_START_BUTTON_CLICK");
            navigator.onOptionSelected(this);
          }
          break;
        case R.id.img_back_step1:
          navigator.onOptionSkipped(this);
          break;
      }
    }

    @Override public boolean validate() {
      return true;
    }
  }

  /**
   * Gender and age page. selectedGender is 0 until male (1) or female (2) is tapped, and next is
   * refused while it is 0.
   */
  public class GenderAgeStep extends BaseStep implements View.OnClickListener {
    private ViewGroup maleLayout;
    private ViewGroup femaleLayout;
    private ScaleLayout ageLayout;

    private int selectedGender;

    GenderAgeStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);

      maleLayout = (ViewGroup) view.findViewById(R.id.step_gender_male_layout);
      femaleLayout = (ViewGroup) view.findViewById(R.id.step_gender_female_layout);
      ageLayout = (ScaleLayout) view.findViewById(R.id.sl_age);

      View nextView = view.findViewById(R.id.tv_next_step2);
      View backView = view.findViewById(R.id.img_back_step2);

      nextView.setOnClickListener(this);
      backView.setOnClickListener(this);

      maleLayout.setOnClickListener(this);
      femaleLayout.setOnClickListener(this);

      // Both options start with their children disabled; a tap enables only the chosen option's
      // children, so the enabled state marks the selection.
      setGenderEnabled(false, false);
    }

    /**
     * Sets the enabled flag on each direct child of the two option layouts; the option layouts
     * themselves stay clickable.
     */
    private void setGenderEnabled(boolean maleEnabled, boolean femaleEnabled) {
      for (int i = 0; i < maleLayout.getChildCount(); i++) {
        View child = maleLayout.getChildAt(i);
        child.setEnabled(maleEnabled);
      }

      for (int i = 0; i < femaleLayout.getChildCount(); i++) {
        View child = femaleLayout.getChildAt(i);
        child.setEnabled(femaleEnabled);
      }
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_next_step2:
          if (validate()) {
            navigator.onOptionSelected(this);
          } else {
            if (getActivity() != null) {
              Toast.makeText(getActivity(), R.string.txt_select_a_gender, Toast.LENGTH_SHORT).show();
            }
          }
          break;
        case R.id.img_back_step2:
          navigator.onOptionSkipped(this);
          break;
        case R.id.step_gender_male_layout:
          setGenderEnabled(true, false);
          selectedGender = 1;
          UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_GENDER_BUTTON_CLICK", String.valueOf(selectedGender));
          break;
        case R.id.step_gender_female_layout:
          setGenderEnabled(false, true);
          selectedGender = 2;
          UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_GENDER_BUTTON_CLICK", String.valueOf(selectedGender));
          break;
      }
    }

    /**
     * Writes gender before reading age. Age is stored only when the scale gives more than 0, so a
     * missing age scale leaves the tutorial's previous age.
     */
    @Override public boolean validate() {
      if (selectedGender == 0) {
        return false;
      }

      tutorial.setGender(selectedGender);
      int age = getScaleValue(ageLayout);
      if (age > 0) {
        tutorial.setAge(age);
        UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_AGE", String.valueOf(age));
      }

      return true;
    }
  }

  /**
   * Current weight and weight-loss page, shown only for goal 1. The second scale holds the amount
   * to lose, not the final weight.
   */
  public class WeightStep extends BaseStep implements View.OnClickListener {
    private ScaleLayout currentWeightLayout;
    private ScaleLayout targetWeightLayout;
    private TextView unitSwitch;

    WeightStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);

      currentWeightLayout = (ScaleLayout) view.findViewById(R.id.sl_current_weight);
      targetWeightLayout = (ScaleLayout) view.findViewById(R.id.sl_target_weight);
      unitSwitch = (TextView) view.findViewById(R.id.switch_weight_unit);

      // The unit switch starts hidden, so useImperial keeps its value unless this view is made
      // visible elsewhere.
      unitSwitch.setVisibility(View.GONE);

      View nextView = view.findViewById(R.id.tv_next_step3);
      View backImg = view.findViewById(R.id.img_back_step3);

      backImg.setOnClickListener(this);
      nextView.setOnClickListener(this);
      unitSwitch.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.switch_weight_unit:
          // The flag flips first, so convertDisplayedWeights treats the readings as being in the
          // old unit and converts them to the new one.
          useImperial = !useImperial;
          updateUnitLabels();
          convertDisplayedWeights();
          break;
        case R.id.tv_next_step3:
          UmengStatistics.getInstance().logEvent("STAT_QA_CURR_TARG_WEIGHT_NEXT_CLICK");
          if (validate()) {
            navigator.onOptionSelected(this);
          }
          break;
        case R.id.img_back_step3:
          navigator.onOptionSkipped(this);
          break;
      }
    }

    /**
     * Always returns true. The current weight is saved before the target, and the target save
     * reads the current scale again itself.
     */
    @Override boolean validate() {
      saveCurrentWeight();
      saveTargetWeight();
      return true;
    }

    /**
     * Each show resets both scales to the unit's range and the gender defaults, so values picked
     * on an earlier visit are replaced.
     */
    @Override public void show() {
      super.show();
      updateUnitLabels();
      applyScaleRanges();
    }

    /**
     * Gender 1 picks the male defaults; any other value, including 0, picks the female ones. For
     * example, in kg mode a male starts at 80 current with 5 to lose, and a female starts at 60
     * with 5.
     */
    private void applyScaleRanges() {
      if (useImperial) {
        currentWeightLayout.setRange(config.currentWeightMinLbs, config.currentWeightMaxLbs);
        targetWeightLayout.setRange(config.targetWeightMinLbs, config.targetWeightMaxLbs);
        boolean isMale = tutorial.getGender() == 1;
        if (isMale) {
          currentWeightLayout.setSelectedValue(config.defaultMaleWeightLbs);
          targetWeightLayout.setSelectedValue(config.defaultMaleTargetLbs);
        } else {
          currentWeightLayout.setSelectedValue(config.defaultFemaleWeightLbs);
          targetWeightLayout.setSelectedValue(config.defaultFemaleTargetLbs);
        }
      } else {
        currentWeightLayout.setRange(config.currentWeightMinKg, config.currentWeightMaxKg);
        targetWeightLayout.setRange(config.targetWeightMinKg, config.targetWeightMaxKg);
        boolean isMale = tutorial.getGender() == 1;
        if (isMale) {
          currentWeightLayout.setSelectedValue(config.defaultMaleWeightKg);
          targetWeightLayout.setSelectedValue(config.defaultMaleTargetKg);
        } else {
          currentWeightLayout.setSelectedValue(config.defaultFemaleWeightKg);
          targetWeightLayout.setSelectedValue(config.defaultFemaleTargetKg);
        }
      }
    }

    /**
     * In imperial mode the reading is passed back through lbsToKg. It is stored only when above 0,
     * so an absent scale leaves the earlier value.
     */
    private void saveCurrentWeight() {
      if (tutorial == null || currentWeightLayout == null) {
        return;
      }
      int currentWeight = getScaleValue(currentWeightLayout);
      if (useImperial) {
        currentWeight = AppUtils.lbsToKg(currentWeight);
      }
      if (currentWeight > 0) {
        tutorial.setCurrWeight(currentWeight);
      }
    }

    /**
     * In kg mode the stored target is current minus loss. For example, 80 and 5 store 75. Nothing
     * is stored unless both the loss and the current reading are above 0, so a loss of 0 leaves
     * the tutorial's target unchanged.
     */
    private void saveTargetWeight() {
      if (tutorial == null || targetWeightLayout == null || currentWeightLayout == null) {
        return;
      }
      int targetWeight = getScaleValue(targetWeightLayout);
      int curWeight = getScaleValue(currentWeightLayout);
      if (useImperial) {
        targetWeight = AppUtils.lbsToKg(curWeight - targetWeight);
      }
      if (targetWeight > 0 && curWeight > 0) {
        tutorial.setTargetWeight(curWeight - targetWeight);
      }
    }

    /**
     * The switch text names the other unit, the one a tap would change to.
     */
    private void updateUnitLabels() {
      if (useImperial) {
        currentWeightLayout.setUnit(ScaleConfig.UNIT_LBS);
        targetWeightLayout.setUnit(ScaleConfig.UNIT_LBS);
        unitSwitch.setText(getString(R.string.convert_to_kg));
      } else {
        currentWeightLayout.setUnit(ScaleConfig.UNIT_KG);
        targetWeightLayout.setUnit(ScaleConfig.UNIT_KG);
        unitSwitch.setText(getString(R.string.convert_to_lbs));
      }
    }

    /**
     * Called after useImperial has flipped. Each scale gets the new unit's range, then its text
     * and selected value are set to the converted reading. For example, going to lbs turns a
     * current reading of 80 into kgToLbs(80).
     */
    private void convertDisplayedWeights() {
      int currentValue = getScaleValue(currentWeightLayout);
      int targetValue = getScaleValue(targetWeightLayout);

      if (useImperial) {
        int lbsCurrent = AppUtils.kgToLbs(currentValue);
        currentWeightLayout.setRange(config.currentWeightMinLbs, config.currentWeightMaxLbs);
        currentWeightLayout.setText(String.valueOf(lbsCurrent));
        currentWeightLayout.setSelectedValue(lbsCurrent);

        int lbsTarget = AppUtils.kgToLbs(targetValue);
        targetWeightLayout.setRange(config.targetWeightMinLbs, config.targetWeightMaxLbs);
        targetWeightLayout.setText(String.valueOf(lbsTarget));
        targetWeightLayout.setSelectedValue(lbsTarget);
      } else {
        int kgCurrent = AppUtils.lbsToKg(currentValue);
        currentWeightLayout.setRange(config.currentWeightMinKg, config.currentWeightMaxKg);
        currentWeightLayout.setText(String.valueOf(kgCurrent));
        currentWeightLayout.setSelectedValue(kgCurrent);

        int kgTarget = AppUtils.lbsToKg(targetValue);
        targetWeightLayout.setRange(config.targetWeightMinKg, config.targetWeightMaxKg);
        targetWeightLayout.setText(String.valueOf(kgTarget));
        targetWeightLayout.setSelectedValue(kgTarget);
      }
    }
  }

  /**
   * Goal page: any option tap advances at once, with no separate next button.
   */
  public class GoalStep extends BaseStep implements View.OnClickListener {
    private int selectedId;

    GoalStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);

      View fatBurn = view.findViewById(R.id.tv_fat_burning);
      View bodyShape = view.findViewById(R.id.tv_body_shape);
      View muscleGain = view.findViewById(R.id.tv_muscle_gaining);
      View sportsTherapy = view.findViewById(R.id.tv_sports_therapy);
      final View backImg = view.findViewById(R.id.img_back_step4);

      fatBurn.setOnClickListener(this);
      bodyShape.setOnClickListener(this);
      muscleGain.setOnClickListener(this);
      sportsTherapy.setOnClickListener(this);
      backImg.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      if (v.getId() == R.id.img_back_step4) {
        navigator.onOptionSkipped(this);
        return;
      }
      // The clicked view's id is stored before validate, which maps it to a goal code; the
      // analytics label is read afterwards, so it logs the new goal.
      selectedId = v.getId();
      if (validate()) {
        UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_TARGET_BUTTON_CLICK", String.valueOf(tutorial.getGoals()));
        navigator.onOptionSelected(this);
      }
    }

    /**
     * Maps fat burning to 1, body shape to 2, muscle gaining to 3 and sports therapy to 4. Goal 1
     * makes onOptionSelected show the weight page, and an unmatched id leaves goals unchanged. It
     * always returns true.
     */
    @Override boolean validate() {
      switch (selectedId) {
        case R.id.tv_fat_burning:
          tutorial.setGoals(1);
          break;
        case R.id.tv_body_shape:
          tutorial.setGoals(2);
          break;
        case R.id.tv_muscle_gaining:
          tutorial.setGoals(3);
          break;
        case R.id.tv_sports_therapy:
          tutorial.setGoals(4);
          break;
      }
      return true;
    }
  }

  /**
   * Fitness experience page: five options map to fit types 1 to 5, and a tap advances at once.
   */
  public class FitTypeStep extends BaseStep implements View.OnClickListener {
    private int selectedId;

    FitTypeStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);

      View rookie = view.findViewById(R.id.tv_ft_rookie);
      View oneToTwo = view.findViewById(R.id.tv_ft_few_experience);
      View zeroToOne = view.findViewById(R.id.tv_ft_no_experience);
      View morethanThree = view.findViewById(R.id.tv_ft_frequently);
      View professional = view.findViewById(R.id.tv_ft_professional);

      rookie.setOnClickListener(this);
      oneToTwo.setOnClickListener(this);
      zeroToOne.setOnClickListener(this);
      morethanThree.setOnClickListener(this);
      professional.setOnClickListener(this);

      view.findViewById(R.id.img_back_step5).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      if (v.getId() == R.id.img_back_step5) {
        navigator.onOptionSkipped(this);
        return;
      }
      selectedId = v.getId();
      if (validate()) {
        UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_BASICS_BUTTON_CLICK", String.valueOf(tutorial.getFitType()));
        navigator.onOptionSelected(this);
      }
    }

    /**
     * The codes follow the switch cases: rookie 1, few_experience 2, no_experience 3, frequently
     * 4, professional 5. An unmatched id keeps the previous fit type, and the method always
     * returns true.
     */
    @Override boolean validate() {
      switch (selectedId) {
        case R.id.tv_ft_rookie:
          tutorial.setFitType(1);
          break;
        case R.id.tv_ft_few_experience:
          tutorial.setFitType(2);
          break;
        case R.id.tv_ft_no_experience:
          tutorial.setFitType(3);
          break;
        case R.id.tv_ft_frequently:
          tutorial.setFitType(4);
          break;
        case R.id.tv_ft_professional:
          tutorial.setFitType(5);
          break;
      }
      return true;
    }
  }

  /**
   * Training frequency page: low, medium, high and no idea map to frequency codes 1 to 4, and a
   * tap advances to the goal page.
   */
  public class FrequencyStep extends BaseStep implements View.OnClickListener {
    private int selectedId;

    FrequencyStep(View view, PrivateTutorial tutorial, QAStepOneListener navigator) {
      super(view, tutorial, navigator);

      View backImg = view.findViewById(R.id.img_back_step6);

      View zeroToTwo = view.findViewById(R.id.tv_low);
      View twoToFive = view.findViewById(R.id.tv_medium);
      View moreFive = view.findViewById(R.id.tv_high);
      View ignore = view.findViewById(R.id.tv_no_idea);

      zeroToTwo.setOnClickListener(this);
      twoToFive.setOnClickListener(this);
      moreFive.setOnClickListener(this);
      ignore.setOnClickListener(this);
      backImg.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      if (v.getId() == R.id.img_back_step6) {
        navigator.onOptionSkipped(this);
        return;
      }
      selectedId = v.getId();
      if (validate()) {
        UmengStatistics.getInstance().logEventWithLabel("CUSTOMIZED_FREQUENCY_BUTTON_CLICK", String.valueOf(tutorial.getFrequency()));
        navigator.onOptionSelected(this);
      }
    }

    /**
     * An unmatched id leaves frequency unchanged; it always returns true, so a tap on any
     * registered option advances.
     */
    @Override boolean validate() {
      switch (selectedId) {
        case R.id.tv_low:
          tutorial.setFrequency(1);
          break;
        case R.id.tv_medium:
          tutorial.setFrequency(2);
          break;
        case R.id.tv_high:
          tutorial.setFrequency(3);
          break;
        case R.id.tv_no_idea:
          tutorial.setFrequency(4);
          break;
      }

      return true;
    }
  }

  /**
   * Implemented by the host activity to get the fragment each time it starts.
   */
  public interface AttachListener {
    void onAttached(QAStepOneFragment fragment);
  }
}
