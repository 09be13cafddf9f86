package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.NavGraphNavigator;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationGraphTest {

    @Test
    public void graphStartsAtHomeAndNamesEachScreen() {
        Context context = RuntimeEnvironment.getApplication();
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        provider.addNavigator(new FragmentNavigator(context, Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), 0));
        NavGraph graph = new NavInflater(context, provider).inflate(R.xml.mobile_navigation);
        assertEquals(R.id.id_home, graph.getStartDestination());
        FragmentNavigator.Destination home = (FragmentNavigator.Destination) graph.findNode(R.id.id_home);
        assertEquals("com.cysaren.cz.columns.HomeFragment", home.getClassName());
        assertNotNull(graph.findNode(R.id.id_wordunit));
    }
}
