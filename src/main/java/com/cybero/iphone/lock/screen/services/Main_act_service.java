package com.cybero.iphone.lock.screen.services;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybero.iphone.lock.screen.R;

/**
 * The root view is inflated once per fragment instance, and the same view is returned on later
 * onCreateView calls.
 */
public class Main_act_service extends Fragment {
    View rootview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview == null){
            rootview = inflater.inflate(R.layout.main_act_service,container,false);
        }
        return rootview;
    }
}
