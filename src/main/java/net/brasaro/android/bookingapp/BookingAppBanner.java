/*
 * Holds a booking-app ad shown beside an itinerary: texts, target package, click URL, icon bitmap
 * and a ready flag. load fetches ad data on a background job; its result handler then starts an
 * icon download and a background install check. The banner is ready only once the check sets the
 * flag and the icon has decoded, and bindView fills the view only then. The job's result handler
 * and the icon callback compare their itinerary with currentItinerary by reference and drop
 * results from superseded loads. As a Parcelable, it writes and reads its fields in matching
 * order.
 */
package net.brasaro.android.bookingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

import net.brasaro.android.AppNavigator;
import net.brasaro.android.AppSettings;
import net.brasaro.android.R;
import net.brasaro.android.ads.AdTextProvider;
import net.brasaro.android.ads.StringDownloadResult;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.utility.ConditionalStringDownloader;

import org.codehaus.jackson.map.ObjectMapper;

import unnamed.AppInfo;
import unnamed.AppInfoParser;
import unnamed.DisplayUtils;
import unnamed.DownloadListener;
import unnamed.HttpConnectionFactory;
import unnamed.ImageDownloader;
import unnamed.InputProcessor;
import unnamed.Job;

public class BookingAppBanner implements Parcelable {
    public static final Parcelable.Creator<BookingAppBanner> CREATOR;
    public static final String TAG;

    static {
        TAG = Logger.buildTag("skyscanner", BookingAppBanner.class);
        CREATOR = new BookingAppBannerCreator();
    }

    String description;
    String packageName;
    /**
     * Seeded from the current time at construction; each load draws the c parameter of its ad
     * request from it.
     */
    final Random random;
    String clickUrl;
    String title;
    String buttonLabel;
    boolean openInStore;
    /**
     * Set only by the install check in load; isReady also needs image, which arrives separately
     * and in either order.
     */
    boolean ready;
    Bitmap image;
    /**
     * Not written to the parcel, so a restored banner holds null here and its next load never
     * matches and always refetches.
     */
    private ItineraryOption currentItinerary;

    BookingAppBanner(Parcel in) {
        this(in, (byte) 0);
    }

    public BookingAppBanner() {
        random = new Random(new Date().getTime());
        packageName = "";
        clickUrl = "";
        title = "";
        description = "";
        buttonLabel = "";
        openInStore = false;
        ready = false;
        image = null;
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, two flag bytes, then the
     * bitmap; changing one side without the other shifts every later field.
     */
    private BookingAppBanner(Parcel in, byte b) {
        random = new Random(new Date().getTime());
        packageName = "";
        clickUrl = "";
        title = "";
        description = "";
        buttonLabel = "";
        openInStore = false;
        ready = false;
        image = null;
        packageName = in.readString();
        clickUrl = in.readString();
        title = in.readString();
        description = in.readString();
        buttonLabel = in.readString();
        openInStore = in.readByte() != 0;
        ready = in.readByte() != 0;
        image = (Bitmap) in.readParcelable(ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(clickUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(buttonLabel);
        // Booleans go out as byte 1 or 0 and are read back as true for any non-zero byte.
        dest.writeByte((byte) (openInStore ? 1 : 0));
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeParcelable(image, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing unless the banner is ready. A ViewStub can be inflated only once, so this runs
     * once per stub, filling the image, title, description and button text from the current
     * fields.
     */
    public final void bindView(ViewStub viewToStub, final Context context, final AppNavigator navigation) {
        if (isReady()) {
            View view = viewToStub.inflate();
            ImageView imageView = (ImageView) view.findViewById(R.id.booking_image);
            AutoResizeTextView autoresizeTitle = (AutoResizeTextView) view.findViewById(R.id.booking_name);
            TextView descriptionLabel = (TextView) view.findViewById(R.id.booking_description);
            TextView installButton = (TextView) view.findViewById(R.id.booking_install_button);

            imageView.setImageBitmap(image);
            autoresizeTitle.setText(title);
            descriptionLabel.setText(description);
            installButton.setText(buttonLabel);

            final BookingAppBanner banner = this;

            // The listener reads the banner fields at click time, not at bind time. With
            // openInStore it opens the store page for packageName; otherwise it views clickUrl
            // through an ACTION_VIEW intent.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (banner.openInStore) {
                        navigation.openAppStore(banner.packageName);
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(banner.clickUrl));
                        context.startActivity(myIntent);
                    }
                }
            });

            autoresizeTitle.getResizer().resizeText();
            autoresizeTitle.getResizer().setMinTextSize(DisplayUtils.dpToPx(10, context));
        }
    }

    public final boolean isReady() {
        return ready && image != null;
    }

    public final void load(final ItineraryOption itinerary, final Activity activity, final AppNavigator navigation, AdTextProvider adTextProvider, InputProcessor<Void, AppInfo> appInfoGetter) {
        // Does nothing when the ad text provider is unavailable, or when the banner is already
        // ready for an equal itinerary. Otherwise readiness, links and image are cleared, while
        // title and description stay until replaced.
        if (adTextProvider.isAvailable() && !(isReady() && itinerary.equals(currentItinerary))) {
            ready = false;
            image = null;
            packageName = "";
            clickUrl = "";
            // Recorded before the job starts. The callbacks compare option with this field by
            // reference, so any later load that gets this far, even one with an equal itinerary
            // object, makes earlier results stale.
            currentItinerary = itinerary;

            appInfoGetter.process(new Job() {
                private String url;
                private ItineraryOption option;

                {
                    // Captures this load's itinerary so the job's callbacks can tell whether they
                    // still belong to the current load.
                    option = itinerary;
                }

                @Override
                public final Object doInBackground() {
                    String language = AppSettings.getRefreshedInstance().getTitle();
                    String country = AppSettings.getRefreshedInstance().getCountryCode();
                    Agent agent = option.getAgent();
                    String adsApiUrl = "http://pubads.g.doubleclick.net/gampad/adx?sz=175x175&iu=YOUR_AD_NETWORK_CODE/apps/android/flights/booking_panel";
                    // Provider is the agent id, or empty when the itinerary has no agent; the
                    // whole parameter string is URI-encoded into t.
                    String parameters = String.format("provider=%s&lang=%s&country=%s", agent != null ? agent.getId() : "", language, country);
                    // c is random.nextInt(900000000) + 100000000, a value from 100000000 to
                    // 999999999, so it always has nine digits; a draw of 5 gives 100000005. The
                    // URL is kept in a field for the failure analytics event.
                    url = adsApiUrl + String.format("&t=%s", new Object[]{Uri.encode(parameters)}) + String.format("&c=%d", new Object[]{Integer.valueOf(random.nextInt(900000000) + 100000000)});

                    ConditionalStringDownloader downloader = new ConditionalStringDownloader(new HttpConnectionFactory());
                    StringDownloadResult downloadResult = downloader.download(new Date(0), url);
                    return new AppInfoParser(new ObjectMapper().getJsonFactory()).parse(downloadResult.text);
                }

                @Override
                public final void onPrepare() {
                }

                @Override
                public final void onPostExecute(Object o) {
                    // Drops the result if another load has replaced currentItinerary since this
                    // job began.
                    if (option != currentItinerary) {
                        return;
                    }
                    AppInfo info = (AppInfo) o;

                    // AppInfo.EMPTY is compared by identity. An EMPTY result skips the icon and
                    // install steps, logs a failure event with the request URL, and leaves the
                    // banner not ready.
                    if (info != AppInfo.EMPTY) {
                        title = info.title;
                        description = info.description;
                        packageName = info.packageName;
                        clickUrl = info.clickUrl;
                        // Screens of 320 dpi or more, xhdpi and above, get the high-density icon;
                        // all others get the standard one.
                        Uri iconUrlToUse = DisplayUtils.getDisplayMetrics(activity).densityDpi >= 320 ? Uri.parse(info.highDensityIconUrl) : Uri.parse(info.iconUrl);
                        ImageDownloader.getInstance().download(iconUrlToUse, activity.getWindow().getDecorView().getHandler(), new DownloadListener() {
                            @Override
                            public final void onSuccess(InputStream stream) {
                                // Repeats the staleness check, since the icon can arrive after a
                                // newer load has begun.
                                if (option != currentItinerary) {
                                    return;
                                }
                                try {
                                    // Rewinds the stream before decoding; if reset is unsupported,
                                    // the IOException is ignored and decoding starts from the
                                    // current position.
                                    stream.reset();
                                } catch (IOException ignored) {
                                }

                                image = BitmapFactoryInstrumentation.decodeStream(stream);
                                // A null decode leaves image null, so isReady stays false even
                                // when the install check succeeds.
                                if (image == null) {
                                    Logger.log(TAG, "Failed to decode image stream into bitmap");
                                }
                            }

                            @Override
                            public final void onFailure(int statusCode) {
                                String.format("Failed to download booking app image: %s", new Object[]{statusCode});
                            }
                        });

                        // Checks installation off the main thread. An installed package sets ready
                        // with openInStore false, so a click views clickUrl. A missing package
                        // with a non-empty clickUrl sets ready with openInStore true, so a click
                        // opens the store. With neither, ready stays false.
                        AsyncTask<Void, Void, ItineraryOption> task = new AsyncTask<Void, Void, ItineraryOption>() {
                            @Override
                            public final ItineraryOption doInBackground(Void... params) {
                                if (navigation.isInstalled(packageName)) {
                                    ready = true;
                                    openInStore = false;
                                } else if (!clickUrl.isEmpty()) {
                                    ready = true;
                                    openInStore = true;
                                }

                                return null;
                            }
                        };
                        AsyncTaskInstrumentation.execute(task, new Void[0]);
                    } else {
                        AnalyticsLogger.logEvent("BookingApp", "Failure", url);
                    }
                }
            }, new Void[0]);
        }
    }


}
