/*
 * Opens MainActivity with Vip mode on and checks that each of the four home buttons starts its
 * calculator screen. Afterwards the shared reset in LauncherActivityTest restores the static ad
 * settings.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void restoreAds() {
        LauncherActivityTest.resetAdConfig();
    }

    @Test
    public void homeButtonsOpenTheFourCalculators() {
        // Vip mode on, as after a launch whose answer turns ads off.
        AdConfig.isVip = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays pair by index, so buttons[i] must start screens[i]. Each intent is taken
        // off the queue before the next click.
        int[] buttons = {ViewIds.btnMortgageCalculator, ViewIds.btnIncomeTaxCalculator, ViewIds.btnFlCalculator, ViewIds.btnCalculator};
        Class<?>[] screens = {MortgageCalculatorActivity.class, IncomeTaxCalculatorActivity.class, FLCalculatorActivity.class, CalculatorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
