// Stand-in for the skin loader library's activity base: a small replacement written for this app.
package ren.solid.skinloader.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the skinned activities. The app re-skins its views itself (SkinManager), so nothing is
 * added to the support FragmentActivity.
 */
public class SkinBaseActivity extends FragmentActivity {
}
