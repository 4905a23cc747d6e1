/*
 * Groups static integer identifiers in the nested IntegerIds class; every field is public and
 * non-final, so any code can reassign the value that later readers see.
 */
package net.brasaro.android.api.model;

public final class ResourceIds {

	public final static class IntegerIds {

		public static int abs__action_bar_embed_tabs = 2131230720;
		public static int abs__action_bar_expanded_action_views_exclusive = 2131230722;
		public static int abs__config_actionMenuItemAllCaps = 2131230724;
		public static int abs__config_allowActionMenuItemTextWithIcon = 2131230725;
		public static int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131230723;
		public static int abs__split_action_bar_is_narrow = 2131230721;
		public static int is_phone = 2131230726;
		public static int is_sw600dp = 2131230727;
		public static int is_sw720dp = 2131230728;
		
	}
}
