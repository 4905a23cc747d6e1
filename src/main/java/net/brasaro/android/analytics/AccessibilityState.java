/*
 * Wraps the system AccessibilityManager, looked up once from the given context at construction,
 * and reports whether accessibility is currently enabled on the device.
 */
package net.brasaro.android.analytics;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityState
{ 
	private final AccessibilityManager accessibilityManager; 
	
	public AccessibilityState(Context context)
	{ 
		accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE); 
	}
	
	public boolean isAccessibilityEnabled()
	{
		return accessibilityManager.isEnabled();
	}
}
