package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import app.base.BaseActivity;

/**
 * Base of the Welcome screens: the AppCompat action bar they hide, startWithTransition and
 * registerForActivityResult all come from BaseActivity, whose checks run here as on any screen.
 */
public abstract class OnboardingActivity extends BaseActivity {
}
