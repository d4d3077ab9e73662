/*
 * Callback through which an adapter reports a click on an item's position.
 */
package com.branevia.ipbroadcastitc.interfaces;

import android.view.View;

public interface IAdapterClickListener {

    void adapterClick(View view, int position);
}
