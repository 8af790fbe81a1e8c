package com.dalraria.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void withAStoredUserTheLauncherShowsBothFeedsAsTabs() {
        logIn(1, "bob", "bob@mail.fr");
        NewsfeedsContainer container = Robolectric.buildActivity(NewsfeedsContainer.class).setup().get();

        assertNull(shadowOf(container).getNextStartedActivity());
        TabLayout tabs = (TabLayout) container.findViewById(R.id.tabsNewsfeeds);
        assertEquals("Paks", tabs.getTabAt(0).getText());
        assertEquals("Derniers posts", tabs.getTabAt(1).getText());
        ViewPager pager = (ViewPager) container.findViewById(R.id.vpNewsfeeds);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof PaksNewsfeed);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof PostsNewsfeed);
    }
}
