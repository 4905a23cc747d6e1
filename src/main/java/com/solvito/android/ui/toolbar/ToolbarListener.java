package com.solvito.android.ui.toolbar;

/**
 * Receives the toolbar's events; the toolbar only stores it.
 */
public interface ToolbarListener {
}
