/*
 * Maps dialog keys to functions that build the options for each dialog when it is shown. Almost
 * every key shares one builder whose positive button finishes the host activity through
 * DialogFactoryCloseListener. The no-auth dialog also carries a helpdesk message with linked web
 * addresses. getDialogInfo runs the matching builder on each request and returns
 * DialogOptions.EMPTY for keys it does not know.
 */
package unnamed;

import android.app.Activity;
import android.text.SpannableString;
import android.text.util.Linkify;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.ui.dialog.ConnectionProblemDialog;
import net.brasaro.android.ui.dialog.DestinationNotFoundDialog;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.NoAuthDialog;
import net.brasaro.android.ui.dialog.NoSearchResultsDialog;
import net.brasaro.android.ui.dialog.ObsoleteVersionDialog;
import net.brasaro.android.ui.dialog.PoorConnectionDialog;
import net.brasaro.android.ui.dialog.RouteBrowseNoDataDialog;
import net.brasaro.android.ui.dialog.SearchErrorDialog;
import net.brasaro.android.ui.dialog.SearchErrorDialog2;
import net.brasaro.android.ui.dialog.SearchErrorMessageDialog;
import net.brasaro.android.ui.dialog.SearchPastDialog;
import net.brasaro.android.ui.dialog.ServerErrorDialog;
import net.brasaro.android.ui.dialog.SearchServerErrorDialog;

public final class DialogFactory
  implements DialogInfoProvider
{
  /**
   * Keyed by each dialog class's key object under HashMap equality; if two keys were equal, the
   * later put would replace the earlier builder.
   */
  private Map<Object, Func0<DialogOptions>> dialogBuilders = new HashMap<Object, Func0<DialogOptions>>();
  
  public DialogFactory(final Activity activity)
  {
    // One function object serves many keys, but each call builds new options and a new close
    // listener, so no DialogOptions instance is shared between dialogs.
    Func0 closeOptions = new Func0()
    {
      @Override
      public final Object call()
      {
        return new DialogOptions.Builder().setPositiveListener(new DialogFactoryCloseListener(DialogFactory.this, activity)).build();
      }
    };
    this.dialogBuilders.put(SearchPastDialog.key, closeOptions);
    this.dialogBuilders.put(SearchServerErrorDialog.key, closeOptions);
    this.dialogBuilders.put(ConnectionProblemDialog.key, closeOptions);
    this.dialogBuilders.put(NoSearchResultsDialog.key, closeOptions);
    this.dialogBuilders.put(NoAuthDialog.key, new Func0()
    {
      @Override
      public final Object call()
      {
        SpannableString message = new SpannableString(activity.getString(R.string.application_noauth_message_helpdesk));
        // Only web addresses in the helpdesk message become links.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        return new DialogOptions.Builder().setItems(message).setPositiveListener(new DialogFactoryCloseListener(DialogFactory.this, activity)).build();
      }
    });
    this.dialogBuilders.put(ObsoleteVersionDialog.key, closeOptions);
    this.dialogBuilders.put(SearchErrorDialog.key, closeOptions);
    this.dialogBuilders.put(DestinationNotFoundDialog.key, closeOptions);
    this.dialogBuilders.put(SearchErrorMessageDialog.key, closeOptions);
    this.dialogBuilders.put(ServerErrorDialog.key, closeOptions);
    this.dialogBuilders.put(SearchErrorDialog2.key, closeOptions);
    this.dialogBuilders.put(PoorConnectionDialog.key, closeOptions);
    this.dialogBuilders.put(RouteBrowseNoDataDialog.key, closeOptions);
  }
  
  @Override
  public final DialogOptions getDialogInfo(Object key)
  {
    // Each registered value is a non-null builder, so containsKey tells a known key from an
    // unknown one; every lookup runs the builder again rather than returning a cached result.
    if (this.dialogBuilders.containsKey(key)) {
      return (DialogOptions)((Func0)this.dialogBuilders.get(key)).call();
    }
    return DialogOptions.EMPTY;
  }
}
