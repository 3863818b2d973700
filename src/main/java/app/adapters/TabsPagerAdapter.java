package app.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belranix.appvectorgps.R;

import app.maps.search.FleetListFragment;
import app.maps.search.VehicleListFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class TabsPagerAdapter extends FragmentPagerAdapter {
    @NonNull
    public final String[] titles;

    @NonNull
    public final Fragment[] fragments;

    public TabsPagerAdapter(@NonNull FragmentManager fm, @NonNull Context ctx) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // titles and fragments are parallel arrays: titles[i] names fragments[i]. The count comes
        // from fragments, so a shorter titles array makes getPageTitle() throw.
        titles = new String[]{ctx.getString(R.string.label_vehiculo), ctx.getString(R.string.label_flota)};
        // Each tab's fragment is created once, when the adapter is built.
        fragments = new Fragment[]{new VehicleListFragment(), new FleetListFragment()};
    }

    // Number of tabs
    @Override
    public int getCount() {
        return fragments.length;
    }

    // Title of the tab at the given position
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    // Fragment of the tab at the given position
    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
