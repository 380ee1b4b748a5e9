package com.briberix;

import com.briberix.activity.ConnectBriberixActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LauncherSmokeTest extends DeviceTest {
    @Test
    public void launcherOpens() {
        ConnectBriberixActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.tv_other));
    }
}
