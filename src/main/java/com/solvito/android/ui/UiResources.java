/*
 * Groups the app's generated resource ids into nested constant holders by resource kind: view ids,
 * layouts, drawables, strings, attributes, text styles and one styleable array. Each field is a
 * plain copy of an R field, so a resource renamed or removed in the app breaks compilation here
 * rather than at run time. Library code reads these holders instead of R.
 */
package com.solvito.android.ui;

import net.brasaro.android.R;

/**
 * The UI library's resource ids, taken from the app's resources (the library ships no resources
 * of its own).
 */
public final class UiResources {
    /**
     * Never instantiated; only the nested classes hold values.
     */
    private UiResources() {
    }

    /**
     * Ids looked up with findViewById inside the layouts listed in LayoutIds. The six numbered
     * week ids are separate constants, so code that walks the rows by index has to list all six
     * itself.
     */
    public static final class ViewIds {
        public static final int actionbar_center_container = R.id.actionbar_center_container;
        public static final int actionbar_left_container = R.id.actionbar_left_container;
        public static final int actionbar_right_container = R.id.actionbar_right_container;
        public static final int actionbar_title = R.id.actionbar_title;
        public static final int any_text = R.id.any_text;
        public static final int button_withimage_image = R.id.button_withimage_image;
        public static final int button_withimage_text = R.id.button_withimage_text;
        public static final int calendar_current_date = R.id.calendar_current_date;
        public static final int calendar_go_left = R.id.calendar_go_left;
        public static final int calendar_go_right = R.id.calendar_go_right;
        public static final int checkable_list_item_check = R.id.checkable_list_item_check;
        public static final int checkable_list_item_text = R.id.checkable_list_item_text;
        public static final int date_picker_day_name_text = R.id.date_picker_day_name_text;
        public static final int date_picker_day_number_text = R.id.date_picker_day_number_text;
        public static final int date_picker_daymonth_wheel = R.id.date_picker_daymonth_wheel;
        public static final int date_picker_hour_wheel = R.id.date_picker_hour_wheel;
        public static final int date_picker_minute_wheel = R.id.date_picker_minute_wheel;
        public static final int date_picker_month_text = R.id.date_picker_month_text;
        public static final int date_picker_time_text = R.id.date_picker_time_text;
        public static final int day_wheel = R.id.day_wheel;
        public static final int itemLoading = R.id.itemLoading;
        public static final int month_text = R.id.month_text;
        public static final int month_year_wheel = R.id.month_year_wheel;
        public static final int toolbar_done = R.id.toolbar_done;
        public static final int toolbar_icon = R.id.toolbar_icon;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int week_1 = R.id.week_1;
        public static final int week_2 = R.id.week_2;
        public static final int week_3 = R.id.week_3;
        public static final int week_4 = R.id.week_4;
        public static final int week_5 = R.id.week_5;
        public static final int week_6 = R.id.week_6;
        public static final int year_text = R.id.year_text;
    }

    /**
     * Layout resources for inflation. Unlike the view ids, these are passed to LayoutInflater or
     * setContentView.
     */
    public static final class LayoutIds {
        public static final int about_solvito = R.layout.about_solvito;
        public static final int actionbar = R.layout.actionbar;
        public static final int button_withimage = R.layout.button_withimage;
        public static final int calendar = R.layout.calendar;
        public static final int checkable_list_item = R.layout.checkable_list_item;
        public static final int date_picker_day_item = R.layout.date_picker_day_item;
        public static final int date_picker_daymonth_item = R.layout.date_picker_daymonth_item;
        public static final int date_picker_month_year_item = R.layout.date_picker_month_year_item;
        public static final int date_picker_time_item = R.layout.date_picker_time_item;
        public static final int datetime_picker_wheels = R.layout.datetime_picker_wheels;
        public static final int day_month_picker = R.layout.day_month_picker;
        public static final int simple_list_activity = R.layout.simple_list_activity;
        public static final int toolbar = R.layout.toolbar;
    }

    /**
     * Drawables for backgrounds, icons and wheel highlights. The four calendar cell backgrounds
     * cover normal, selected, event, and selected-with-event cells.
     */
    public static final class DrawableIds {
        public static final int actionbar_action_center_background = R.drawable.actionbar_action_center_background;
        public static final int actionbar_action_left_background = R.drawable.actionbar_action_left_background;
        public static final int actionbar_action_right_background = R.drawable.actionbar_action_right_background;
        public static final int actionbar_background = R.drawable.actionbar_background;
        /**
         * The constant's name and the resource it reads differ: the drawable's resource name has
         * an extra prefix. A search of the resources for actionbar_home_icon will not find the
         * file.
         */
        public static final int actionbar_home_icon = R.drawable.skyscanner_actionbar_home_icon;
        public static final int calendar_cell_background_event = R.drawable.calendar_cell_background_event;
        public static final int calendar_cell_background_normal = R.drawable.calendar_cell_background_normal;
        public static final int calendar_cell_background_selected = R.drawable.calendar_cell_background_selected;
        public static final int calendar_cell_background_selected_event = R.drawable.calendar_cell_background_selected_event;
        public static final int checkable_item_tick = R.drawable.checkable_item_tick;
        public static final int image_placeholder = R.drawable.image_placeholder;
        public static final int toolbar_background_gradient = R.drawable.toolbar_background_gradient;
        public static final int wheel_highlight_leftarrow = R.drawable.wheel_highlight_leftarrow;
        public static final int wheel_highlight_none = R.drawable.wheel_highlight_none;
        public static final int wheel_highlight_rightarrow = R.drawable.wheel_highlight_rightarrow;
    }

    /**
     * String resource ids for the about screen, the checkable list dialog and the rate-app dialog.
     * These are ids, so they are resolved with getString on a Context.
     */
    public static final class StringIds {
        public static final int about_solvito_contact_email = R.string.about_solvito_contact_email;
        public static final int about_solvito_full_url = R.string.about_solvito_full_url;
        public static final int about_solvito_title = R.string.about_solvito_title;
        public static final int checkable_list_dialog_text = R.string.checkable_list_dialog_text;
        public static final int checkable_list_dialog_title = R.string.checkable_list_dialog_title;
        public static final int ok = R.string.ok;
        public static final int rate_app_dialog_description = R.string.rate_app_dialog_description;
        public static final int rate_app_dialog_later = R.string.rate_app_dialog_later;
        public static final int rate_app_dialog_title = R.string.rate_app_dialog_title;
        public static final int rate_app_dialog_yes = R.string.rate_app_dialog_yes;
    }

    /** Drawable state attributes of calendar cells. */
    public static final class StateIds {
        /**
         * Attribute ids, not values. They go into a view's drawable state array, where a selector
         * can match them the same way it matches the platform's own states.
         */
        public static final int state_current_date = R.attr.state_current_date;
        public static final int state_selected_date = R.attr.state_selected_date;
        public static final int state_weekend_date = R.attr.state_weekend_date;
    }

    public static final class TextAppearanceIds {
        /**
         * Style resource names use dots, which become underscores in R.
         * TextAppearance.CalendarCell.OtherMonth is read here as
         * TextAppearance_CalendarCell_OtherMonth.
         */
        public static final int text_appearance_calendar_cell = R.style.TextAppearance_CalendarCell;
        public static final int text_appearance_calendar_cell_other_month = R.style.TextAppearance_CalendarCell_OtherMonth;
        public static final int text_appearance_calendar_cell_selected = R.style.TextAppearance_CalendarCell_Selected;
    }

    public static final class StyleIds {
        /**
         * An int array of attribute ids, not a single id. It is passed to obtainStyledAttributes,
         * and the result is indexed with the matching R.styleable.ReorderListView_ constants.
         */
        public static final int[] ReorderListView = R.styleable.ReorderListView;
    }
}
