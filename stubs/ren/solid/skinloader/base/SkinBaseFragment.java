// Stand-in for the skin loader library's fragment base: a small replacement written for this app.
package ren.solid.skinloader.base;

import android.app.Fragment;

/**
 * Base of the skinned tab fragments, hosted through the platform FragmentManager. The app
 * re-skins its views itself (SkinManager), so nothing is added to the platform Fragment.
 */
public class SkinBaseFragment extends Fragment {
}
