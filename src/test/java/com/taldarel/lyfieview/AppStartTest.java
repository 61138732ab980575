/*
 * With no one signed in, starting from the launcher and following each screen it starts must end
 * on LoginActivity. Each test begins from Device.freshProcess, and LazyApplication creates the
 * application only when it is first asked for.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;

import com.taldarel.lyfieview.ui.screens.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Before
    public void setUp() {
        Device.freshProcess();
    }

    @Test
    public void firstStartWithNobodySignedInReachesLogin() {
        assertEquals(LoginActivity.class, AppStart.startFromLauncher().getClass());
    }
}
