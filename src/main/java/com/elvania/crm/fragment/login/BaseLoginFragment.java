/*
 * Logs the Fragment lifecycle for login screens: each callback overridden here first runs the
 * Fragment superclass version and then, when isDebug is set, writes a debug line with the callback
 * name and the fragment's toString(). Subclasses must implement refreshData, through which a
 * Bundle of new values is handed to a fragment whose views may already exist.
 */
package com.elvania.crm.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLoginFragment extends Fragment {

    /**
     * Built from getClass() for each instance, so log lines carry the concrete subclass name
     * rather than this base class.
     */
    final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Static, so one flag governs every instance; when false, the string concatenation and
     * toString() calls below are skipped entirely.
     */
    private static boolean isDebug = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (isDebug) {
            logger.debug("hemf onAttach: " + toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDebug) {
            logger.debug("hemf onCreate: " + toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (isDebug) {
            logger.debug("hemf onCreateView: " + toString());
        }
        // Returns Fragment's default result unchanged; subclasses that show a layout override this
        // method and inflate their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isDebug) {
            logger.debug("hemf onActivityCreated: " + toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isDebug) {
            logger.debug("hemf onStart: " + toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDebug) {
            logger.debug("hemf onResume: " + toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isDebug) {
            logger.debug("hemf onPause: " + toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isDebug) {
            logger.debug("hemf onStop: " + toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isDebug) {
            logger.debug("hemf onDestroyView: " + toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isDebug) {
            logger.debug("hemf onDestroy: " + toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isDebug) {
            logger.debug("hemf onDetach: " + toString());
        }
    }

    /**
     * Implementations read values from the bundle and apply them to their views;
     * PasswordRegetFragment reads the key account.
     */
    public abstract void refreshData(Bundle bundle);
}
