package com.dalraria.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void withNobodyLoggedInTheLauncherOpensLoginAndItsChooserOpensTheForm() {
        NewsfeedsContainer container = Robolectric.buildActivity(NewsfeedsContainer.class).setup().get();

        Intent next = shadowOf(container).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(container.isFinishing());

        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals(View.VISIBLE, login.choicesContainer.getVisibility());
        login.loginChoice.performClick();
        assertEquals(View.GONE, login.choicesContainer.getVisibility());
        assertEquals(View.VISIBLE, login.loginContainer.getVisibility());
    }
}
