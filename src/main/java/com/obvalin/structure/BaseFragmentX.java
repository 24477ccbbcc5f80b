package com.obvalin.structure;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (AndroidX).
 */
public class BaseFragmentX extends Fragment {
}
