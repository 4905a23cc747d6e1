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

/**
 * Maps dialog keys to builders of dialog options. Most keys share one builder whose positive
 * button finishes the activity.
 */
public final class DialogFactory
  implements DialogInfoProvider
{
  private Map<Object, Func0<DialogOptions>> dialogBuilders = new HashMap<Object, Func0<DialogOptions>>();
  
  public DialogFactory(final Activity paramActivity)
  {
    // Options are built fresh on each request, so every dialog gets its own close listener.
    Func0 local1 = new Func0()
    {
      @Override
      public final Object call()
      {
        return new DialogOptions.Builder().setPositiveListener(new DialogFactoryCloseListener(DialogFactory.this, paramActivity)).build();
      }
    };
    this.dialogBuilders.put(SearchPastDialog.key, local1);
    this.dialogBuilders.put(SearchServerErrorDialog.key, local1);
    this.dialogBuilders.put(ConnectionProblemDialog.key, local1);
    this.dialogBuilders.put(NoSearchResultsDialog.key, local1);
    this.dialogBuilders.put(NoAuthDialog.key, new Func0()
    {
      @Override
      public final Object call()
      {
        SpannableString localSpannableString = new SpannableString(paramActivity.getString(R.string.application_noauth_message_helpdesk));
        // 1 is Linkify.WEB_URLS, so only web addresses in the helpdesk message become links.
        Linkify.addLinks(localSpannableString, 1);
        return new DialogOptions.Builder().setItems(localSpannableString).setPositiveListener(new DialogFactoryCloseListener(DialogFactory.this, paramActivity)).build();
      }
    });
    this.dialogBuilders.put(ObsoleteVersionDialog.key, local1);
    this.dialogBuilders.put(SearchErrorDialog.key, local1);
    this.dialogBuilders.put(DestinationNotFoundDialog.key, local1);
    this.dialogBuilders.put(SearchErrorMessageDialog.key, local1);
    this.dialogBuilders.put(ServerErrorDialog.key, local1);
    this.dialogBuilders.put(SearchErrorDialog2.key, local1);
    this.dialogBuilders.put(PoorConnectionDialog.key, local1);
    this.dialogBuilders.put(RouteBrowseNoDataDialog.key, local1);
  }
  
  @Override
  public final DialogOptions getDialogInfo(Object paramObject)
  {
    // Unknown keys get DialogOptions.EMPTY, never null.
    if (this.dialogBuilders.containsKey(paramObject)) {
      return (DialogOptions)((Func0)this.dialogBuilders.get(paramObject)).call();
    }
    return DialogOptions.EMPTY;
  }
}
