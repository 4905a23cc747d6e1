/*
 * Builds the navigation drawer list: Search, Favourites, Recents, an optional account row,
 * Settings and About, each with a title, an icon and an action. The account row appears only when
 * the build is not the Chinese one and the session flag is set. It reads as manage-account when
 * the search API reports a login, which also starts a background account refresh, and as login
 * otherwise. rebuild swaps that row to match the current login state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.R;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.api.socialskyscanner.SocialLogoutHandler;

public final class DrawerMenuAdapter
  extends BaseListAdapter<DrawerMenuAdapter.DrawerItem>
{
  private DrawerItem accountItem;
  private final Activity activity;
  private final List<DrawerItem> menuItems;
  private final int selectedId;
  
  public DrawerMenuAdapter(Activity activity, int selectedId)
  {
    this.activity = activity;
    this.selectedId = selectedId;
    // Kept as a field so rebuild can edit this same list in place.
    this.menuItems = new ArrayList();
    this.menuItems.add(new DrawerItem(R.string.menu_search, R.drawable.ic_menu_drawer_search, new FinishActivityDelegate(activity)));
    this.menuItems.add(new DrawerItem(R.string.menu_favourites, R.drawable.ic_menu_drawer_favourite, new FavouritesNavigationDelegate(activity)));
    this.menuItems.add(new DrawerItem(R.string.menu_recents, R.drawable.ic_menu_drawer_recent, new RecentsNavigationDelegate(activity)));
    // Called between Recents and Settings because the account row is inserted at index 3, which
    // needs the first three items already present.
    addAccountItem(activity, this.menuItems);
    this.menuItems.add(new DrawerItem(R.string.menu_settings, R.drawable.ic_menu_drawer_settings, new SettingsNavigationDelegate(activity)));
    this.menuItems.add(new DrawerItem(R.string.menu_about, R.drawable.ic_menu_drawer_about, new AboutNavigationDelegate(activity)));
    setItems(this.menuItems);
  }
  
  private void addAccountItem(Activity activity, List<DrawerItem> items)
  {
    if ((!AppConfiguration.chineseBuild) && (AppConfiguration.sessionFlag))
    {
      if (ServiceRegistry.getSearchApi().isLoggedIn())
      {
        this.accountItem = new DrawerItem(R.string.menu_my_account_manage, R.drawable.ic_menu_drawer_account, new ManageAccountDelegate(activity));
        SocialLogoutHandler logoutHandler = SearchSocialLauncher.create((Context)this.activity);
        AccountRefreshTask refreshTask = new AccountRefreshTask(this, logoutHandler);
        Void[] noParams = new Void[0];
        // An AsyncTask is launched through New Relic's AsyncTaskInstrumentation.execute so it is
        // tracked; any other type is executed directly.
        if (!(refreshTask instanceof AsyncTask)) {
          refreshTask.execute(noParams);
        } else {
          AsyncTaskInstrumentation.execute((AsyncTask)refreshTask, noParams);
        }
      }
      else
      {
        this.accountItem = new DrawerItem(R.string.menu_my_account_login, R.drawable.ic_menu_drawer_account, new LoginMenuAction(activity));
      }
      // Index 3 puts the row right after Search, Favourites and Recents, for example ahead of
      // Settings at index 4.
      items.add(3, this.accountItem);
    }
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LinearLayout row;
    if (convertView == null) {
      row = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_row, null);
    } else {
      row = (LinearLayout)convertView;
    }
    DrawerItem item = (DrawerItem)getItem(position);
    // Only the row whose title resource equals selectedId is enabled, so selectedId must be one of
    // the menu title string ids for any row to be marked.
    row.setEnabled(this.selectedId == item.titleRes);
    ((ImageView)row.findViewById(R.id.cell_menu_row_icon)).setImageResource(item.iconRes);
    ((TextView)row.findViewById(R.id.cell_menu_row_text)).setText(item.titleRes);
    return row;
  }
  
  public final void rebuild()
  {
    // If the account row is not added on this pass, accountItem keeps the old row, so a later
    // remove just finds nothing to take out.
    this.menuItems.remove(this.accountItem);
    addAccountItem(this.activity, this.menuItems);
    setItems(this.menuItems);
  }
  
  public final class DrawerItem
  {
    public final int titleRes;
    public final int iconRes;
    public final Action0 listener;
    
    public DrawerItem(int titleRes, int iconRes, Action0 listener)
    {
      this.titleRes = titleRes;
      this.iconRes = iconRes;
      this.listener = listener;
    }
  }
}
