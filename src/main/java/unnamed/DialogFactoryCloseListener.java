/*
 * Click handler that finishes the given activity, whichever dialog button was pressed.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogFactoryCloseListener
  implements DialogInterface.OnClickListener
{
  private Activity activity;
  private DialogFactory factory;
  
  DialogFactoryCloseListener(DialogFactory paramDialogFactory, Activity paramActivity)
  {
    this.factory = paramDialogFactory;
    this.activity = paramActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
