/*
 * Contract for screens that show and hide a loading indicator.
 */
package com.branevia.ipbroadcastitc.fragment.base;

public interface BaseView {
    void showLoading();

    void hideLoading();
}
