package com.JallaVex.StudentVUE;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void savedDistrictGoesStraightToSignIn() {
        AppDriver.saveDistrict();
        AppDriver app = new AppDriver().start();
        System.out.println(app.top().getClass().getSimpleName() + " " + app.texts());
        assertEquals(LoginActivity.class, app.top().getClass());
    }
}
