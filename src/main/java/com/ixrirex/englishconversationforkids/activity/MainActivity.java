/*
 * Hosts the home and favorite fragments declared in its layout and passes updates between them.
 * Each callback looks its target fragment up by id at the time of the call rather than holding a
 * reference, so it reaches whichever fragment instance is currently attached.
 */
package com.ixrirex.englishconversationforkids.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixrirex.englishconversationforkids.R;
import com.ixrirex.englishconversationforkids.fragment.FavoriteFragment;
import com.ixrirex.englishconversationforkids.fragment.HomeFragment;

/**
 * The launcher: its layout holds both fragments, and it relays each one's callback to the other.
 */
public class MainActivity extends FragmentActivity implements HomeFragment.OnFragmentInteractionListener,
        FavoriteFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onUpdateFavorite() {
        ((FavoriteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_favorite)).updateFavoriteFragment();
    }

    @Override
    public void onUpdateHomeFragment(String playlistId) {
        ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_home)).updateHomeFragment(playlistId);
    }
}
