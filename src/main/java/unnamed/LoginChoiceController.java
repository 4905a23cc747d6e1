/*
 * Drives the login-choice screen. The constructor registers the login and register button ids with
 * the view finder and maps each id to an action that records an analytics event and then starts
 * the matching social login or registration activity. onStart attaches this object as the click
 * listener for both buttons, onClick runs the action stored for the clicked id, and onCreate shows
 * the registration-success dialog when the launching intent carries EXTRA_EMAIL.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.SocialLoginActivity;
import net.brasaro.android.activity.social.SocialRegisterActivity;
import net.brasaro.android.analytics.RegOrLoginEvents;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.RegisterSuccessDialog;
import net.brasaro.android.utility.IntentFactory;

public final class LoginChoiceController
  extends EmptyActivityCallbacks
  implements View.OnClickListener
{
  private final DialogLifecycle dialogs;
  private final Map<Integer, Action0> listeners = new HashMap();
  private final RegisterViewFinder viewFinder;
  
  public LoginChoiceController(final Activity activity, DialogLifecycle dialogs, IntentFactory intentFactory, RegisterViewFinder viewFinder, final RegOrLoginEvents events)
  {
    this.dialogs = dialogs;
    this.viewFinder = viewFinder;
    // Registration happens here so the ids are known before onStart looks the buttons up.
    this.viewFinder.register(new int[] { R.id.activity_login_choice_btn_login, R.id.activity_login_choice_btn_register });
    this.listeners.put(R.id.activity_login_choice_btn_register, new Action0()
    {
      @Override
      public final void call()
      {
        // The event is recorded before the activity starts, so it is logged even if the start
        // fails.
        events.trackRegister();
        activity.startActivity(IntentFactory.createIntent(activity, SocialRegisterActivity.class));
      }
    });
    this.listeners.put(R.id.activity_login_choice_btn_login, new Action0()
    {
      @Override
      public final void call()
      {
        events.trackLogin();
        activity.startActivity(IntentFactory.createIntent(activity, SocialLoginActivity.class));
      }
    });
  }
  
  @Override
  public final void onClick(View view)
  {
    Action0 listener = this.listeners.get(view.getId());
    // Clicks on views with no stored action are ignored.
    if (listener != null) {
      listener.call();
    }
  }
  
  @Override
  public final void onCreate(BundleWrapper savedState, IntentWrapper intent)
  {
    // Only the presence of the extra matters; its value is not read.
    if (intent.getStringExtra("EXTRA_EMAIL") != null) {
      this.dialogs.onShow(RegisterSuccessDialog.key);
    }
  }
  
  @Override
  public final void onStart()
  {
    this.viewFinder.findView(R.id.activity_login_choice_btn_login).setOnClickListener(this);
    this.viewFinder.findView(R.id.activity_login_choice_btn_register).setOnClickListener(this);
  }
}
