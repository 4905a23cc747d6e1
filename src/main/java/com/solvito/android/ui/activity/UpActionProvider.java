/*
 * Lets a context supply the Runnable that handleHomeItem runs for home-as-up navigation.
 */
package com.solvito.android.ui.activity;

public interface UpActionProvider
{
    Runnable getUpAction();
}
