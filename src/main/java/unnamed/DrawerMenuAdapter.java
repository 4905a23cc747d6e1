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

/**
 * Menu order is fixed: Search, Favourites, Recents, then the optional account item, Settings,
 * About.
 */
public final class DrawerMenuAdapter
  extends BaseListAdapter<DrawerMenuAdapter.MenuItem2>
{
  private MenuItem2 accountItem;
  private final Activity activity;
  private final List<MenuItem2> menuItems;
  private final int selectedId;
  
  public DrawerMenuAdapter(Activity paramActivity, int paramInt)
  {
    this.activity = paramActivity;
    this.selectedId = paramInt;
    this.menuItems = new ArrayList();
    this.menuItems.add(new MenuItem2(R.string.menu_search, R.drawable.ic_menu_drawer_search, new FinishActivityDelegate(paramActivity)));
    this.menuItems.add(new MenuItem2(R.string.menu_favourites, R.drawable.ic_menu_drawer_favourite, new FavouritesNavigationDelegate(paramActivity)));
    this.menuItems.add(new MenuItem2(R.string.menu_recents, R.drawable.ic_menu_drawer_recent, new RecentsNavigationDelegate(paramActivity)));
    addAccountItem(paramActivity, this.menuItems);
    this.menuItems.add(new MenuItem2(R.string.menu_settings, R.drawable.ic_menu_drawer_settings, new SettingsNavigationDelegate(paramActivity)));
    this.menuItems.add(new MenuItem2(R.string.menu_about, R.drawable.ic_menu_drawer_about, new AboutNavigationDelegate(paramActivity)));
    setItems(this.menuItems);
  }
  
  /**
   * Adds the account item only for non-Chinese builds with the session flag set. When logged in it
   * shows account management and starts a refresh task; otherwise it shows login.
   */
  private void addAccountItem(Activity paramActivity, List<MenuItem2> paramList)
  {
    if ((!AppConfiguration.chineseBuild) && (AppConfiguration.sessionFlag))
    {
      if (ServiceRegistry.getSearchApi().isLoggedIn())
      {
        this.accountItem = new MenuItem2(R.string.menu_my_account_manage, R.drawable.ic_menu_drawer_account, new ManageAccountDelegate(paramActivity));
        SocialLogoutHandler localSocialLogoutHandler = SearchSocialLauncher.create((Context)this.activity);
        AccountRefreshTask localAccountRefreshTask = new AccountRefreshTask(this, localSocialLogoutHandler);
        Void[] arrayOfVoid = new Void[0];
        // An AsyncTask goes through the New Relic instrumentation wrapper. Anything else is
        // executed directly.
        if (!(localAccountRefreshTask instanceof AsyncTask)) {
          localAccountRefreshTask.execute(arrayOfVoid);
        } else {
          AsyncTaskInstrumentation.execute((AsyncTask)localAccountRefreshTask, arrayOfVoid);
        }
      }
      else
      {
        this.accountItem = new MenuItem2(R.string.menu_my_account_login, R.drawable.ic_menu_drawer_account, new LoginMenuAction(paramActivity));
      }
      // Index 3 places the item after Recents. This relies on exactly three items coming first,
      // both in the constructor and after rebuild removes the old account item.
      paramList.add(3, this.accountItem);
    }
  }
  
  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LinearLayout localLinearLayout;
    if (paramView == null) {
      localLinearLayout = (LinearLayout)LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.cell_menu_row, null);
    } else {
      localLinearLayout = (LinearLayout)paramView;
    }
    MenuItem2 localMenuItem2 = (MenuItem2)getItem(paramInt);
    // selectedId is matched against the title string resource, not the row position.
    localLinearLayout.setEnabled(this.selectedId == localMenuItem2.titleRes);
    ((ImageView)localLinearLayout.findViewById(R.id.cell_menu_row_icon)).setImageResource(localMenuItem2.iconRes);
    ((TextView)localLinearLayout.findViewById(R.id.cell_menu_row_text)).setText(localMenuItem2.titleRes);
    return localLinearLayout;
  }
  
  /**
   * Drops the previous account item and re-adds one for the current login state. With the flags
   * off, no item is added back.
   */
  public final void rebuild()
  {
    this.menuItems.remove(this.accountItem);
    addAccountItem(this.activity, this.menuItems);
    setItems(this.menuItems);
  }
  
  /**
   * Inner class that holds a title string resource, an icon drawable resource and the action to
   * run.
   */
  public final class MenuItem2
  {
    public final int titleRes;
    public final int iconRes;
    public final Action0 listener;
    
    public MenuItem2(int paramInt1, int paramInt2, Action0 paramAction0)
    {
      this.titleRes = paramInt1;
      this.iconRes = paramInt2;
      this.listener = paramAction0;
    }
  }
}
