/*
 * Shows a screen with three switches that choose how the next breast is picked, and stores the
 * choice in the default shared preferences as two booleans plus a minimum-time string. onCreate
 * binds the views, loads the stored values, then attaches listeners. Every switch or text change
 * leads to saveSettings, where turning one switch on turns the other two off. The third method has
 * no flag of its own and counts as chosen when both booleans are false.
 */
package com.raltarix.babyfeedtimer.viewcontrollers

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.preference.PreferenceManager
import app.base.BaseActivity
import com.raltarix.babyfeedtimer.R
import com.google.android.material.materialswitch.MaterialSwitch

class SettingsActivityNextBreast : BaseActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var switchMethod1: MaterialSwitch
    private lateinit var switchMethod2: MaterialSwitch
    private lateinit var switchMethod3: MaterialSwitch
    private lateinit var method3MinimumTime: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_next_breast)

        setSupportActionBar(findViewById(R.id.toolbar))
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        supportActionBar?.apply {
            title = "Next Breast Method"
            setDisplayHomeAsUpEnabled(true)
        }

        bindViews()
        // Values are loaded before any listener is attached, so setting the switches and the text
        // here does not start a save.
        loadSettings()
        setListeners()
    }

    private fun bindViews() {
        switchMethod1 = findViewById(R.id.alwaysSwitchSwitch)
        switchMethod2 = findViewById(R.id.alwaysSameSwitch)
        switchMethod3 = findViewById(R.id.afterTimeSwitch)
        method3MinimumTime = findViewById(R.id.minimumTimeInput)
    }

    private fun loadSettings() {
        switchMethod1.isChecked = sharedPreferences.getBoolean("pref_whichbreast_always_switch", false)
        switchMethod2.isChecked = sharedPreferences.getBoolean("pref_whichbreast_always_same", false)
        // The third method is active when neither of the other two is set
        switchMethod3.isChecked = !sharedPreferences.getBoolean("pref_whichbreast_always_switch", false) &&
                !sharedPreferences.getBoolean("pref_whichbreast_always_same", false)
        // Uses "10" when no time is stored; the value stays as raw text and is never parsed or
        // checked here.
        method3MinimumTime.setText(sharedPreferences.getString("pref_whichbreast_after_time", "10"))
    }

    private fun setListeners() {
        // Unchecking the other switches fires their listeners too, so one tap on method 1 can call
        // saveSettings up to three times, and each call writes the same result.
        switchMethod1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchMethod2.isChecked = false
                switchMethod3.isChecked = false
            }
            saveSettings()
        }

        switchMethod2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchMethod1.isChecked = false
                switchMethod3.isChecked = false
            }
            saveSettings()
        }

        switchMethod3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchMethod1.isChecked = false
                switchMethod2.isChecked = false
            }
            saveSettings()
        }

        method3MinimumTime.doAfterTextChanged { saveSettings() }
    }

    /**
     * The branch is chosen by the first checked switch, in the order 1, 2, then 3, so if two
     * switches were loaded as on, the earlier one wins.
     */
    private fun saveSettings() {
        if (switchMethod1.isChecked) {
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_same", false).apply()
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_switch", true).apply()
        } else if (switchMethod2.isChecked) {
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_same", true).apply()
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_switch", false).apply()
        } else {
            // Example: the user turns method 2 off while method 1 is off. This line turns method 3
            // back on, its listener calls saveSettings again, and both flags are written as false.
            switchMethod3.isChecked = true
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_same", false).apply()
            sharedPreferences.edit().putBoolean("pref_whichbreast_always_switch", false).apply()
            // The minimum time is written on a switch or field change that ends with method 3
            // selected.
            sharedPreferences.edit().putString("pref_whichbreast_after_time", method3MinimumTime.text.toString()).apply()
        }
    }

    /**
     * The toolbar's up arrow is handled as a back press, which leaves this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
