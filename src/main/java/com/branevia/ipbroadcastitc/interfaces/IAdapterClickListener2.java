/*
 * Separates clicks on a child view from clicks on the whole item.
 */
package com.branevia.ipbroadcastitc.interfaces;

import android.view.View;

public interface IAdapterClickListener2 {

    void adapterViewClick(View view, int position);

    void adapterItemClick(View view, int position);

}
