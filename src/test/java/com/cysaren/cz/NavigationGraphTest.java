/*
 * Inflates the app's mobile_navigation graph on its own and checks three things: it starts at
 * id_home, each destination names a build class that extends Fragment, and there are 101
 * destinations. It runs with the plain Application class, so the app's start-up code is left out.
 */
package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavInflater;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationGraphTest {

    /** Every destination the code navigates to names a fragment class of the build. */
    @Test
    public void everyDestinationIsAFragmentOfTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        // FragmentNavigator needs a FragmentManager, taken from a set-up FragmentActivity.
        // Container id 0 is enough because nothing is navigated.
        provider.addNavigator(new FragmentNavigator(context, Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), 0));
        NavGraph graph = new NavInflater(context, provider).inflate(R.xml.mobile_navigation);
        assertEquals(R.id.id_home, graph.getStartDestination());
        int count = 0;
        for (NavDestination destination : graph) {
            String name = ((FragmentNavigator.Destination) destination).getClassName();
            assertTrue(name, Fragment.class.isAssignableFrom(Class.forName(name)));
            count++;
        }
        // Iterating a NavGraph visits its direct destinations only. The cast above fails on any
        // destination that is not a fragment destination.
        assertEquals(101, count);
    }
}
