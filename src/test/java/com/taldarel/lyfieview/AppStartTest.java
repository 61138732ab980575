package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;

import com.taldarel.lyfieview.ui.screens.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartWithNobodySignedInReachesLogin() {
        assertEquals(LoginActivity.class, AppStart.startFromLauncher().getClass());
    }
}
