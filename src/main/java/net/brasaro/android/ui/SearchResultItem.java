/*
 * Shows one itinerary as a horizontal result row: outbound and optional inbound legs, a formatted
 * price, an airline image and booking badges, all set by setItinerary. Invalid itineraries get a
 * struck-through price. In dispatchDraw they also get two translucent layers painted over the
 * whole row after the children are drawn. Rows can be rebound, so setItinerary sets the visibility
 * of each optional part on every call.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.CachedImageView;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;

import unnamed.DeviceCapabilities;

public class SearchResultItem extends LinearLayout {

    private ItineraryLegView outboundLegView;

    private ItineraryLegView inboundLegView;

    private PriceStrikeThroughView priceView;

    private Itinerary itinerary;

    /**
     * Paint and Rect are reused on each draw pass, so dispatchDraw allocates nothing.
     */
    private final Paint fillPaint = new Paint();

    private final Rect drawingRect = new Rect();

    private TextView mobileOptimisedText;

    private CachedImageView airlineImage;

    private View facilitatedBookingView;

    public SearchResultItem(Context context) {
        this(context, null);
    }

    public SearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout under this view; gravity and orientation are then forced in code
        // whatever the XML attributes say.
        inflate(context, R.layout.view_search_result_item, this);

        setGravity(Gravity.CENTER_VERTICAL);

        setOrientation(HORIZONTAL);

        outboundLegView = (ItineraryLegView)findViewById(R.id.leg_outbound);

        inboundLegView = (ItineraryLegView)findViewById(R.id.leg_inbound);

        priceView = (PriceStrikeThroughView)findViewById(R.id.price_text);

        mobileOptimisedText = (TextView)findViewById(R.id.mobile_optimised);

        airlineImage = (CachedImageView)findViewById(R.id.airline_image);
        airlineImage.setShowSpinner(false);
        airlineImage.setPlaceholder(getResources().getDrawable(R.drawable.searchresults_tableheader_tail_normal));
        airlineImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        facilitatedBookingView = findViewById(R.id.facilitated_booking);

        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void clearImage() {
        airlineImage.hideSpinner();
    }

    /**
     * endpoint is passed to the carrier to build the remote logo path. itinerary must be non-null
     * and must have an outbound leg, since both are dereferenced unconditionally.
     */
    public void setItinerary(Itinerary itinerary, String endpoint) {

        this.itinerary = itinerary;

        outboundLegView.setItineraryLeg(itinerary.getOutBoundLeg());

        if (itinerary.hasInBoundLeg()) {
            inboundLegView.setItineraryLeg(itinerary.getInBoundLeg());
            inboundLegView.setVisibility(View.VISIBLE);
        } else {
            inboundLegView.setVisibility(View.GONE);
        }

        priceView.setText(AppSettings.formatPrice(itinerary.getPrice(), true, true, getContext()));
        // When hasMixedCarriers is true the multiple-airlines drawable is shown. Otherwise
        // the first outbound carrier's logo is loaded. With no carriers the image is left as it
        // was.
        if(itinerary.hasMixedCarriers()){
            airlineImage.setImageDrawable(getResources().getDrawable(R.drawable.multiple_airlines));
        }
        else if(itinerary.getOutBoundLeg().getCarriers().size() > 0){
            Carrier firstCarrier = itinerary.getOutBoundLeg().getCarriers().get(0);
            airlineImage.setRemoteUrl(firstCarrier.buildImagePath(endpoint));
        }

        priceView.setStrikeThrough(itinerary.isInvalid());

        // The two badges exclude each other. The mobile-optimised label shows only when the
        // booking is not facilitated, the itinerary is mobile optimised and the device capability
        // check is enabled.
        boolean facilitated = itinerary.isFacilitatedBooking();

        facilitatedBookingView.setVisibility(facilitated ? View.VISIBLE : View.GONE);

        mobileOptimisedText.setVisibility(itinerary.isMobileOptimised()
                && !facilitated
                && DeviceCapabilities.getInstance().isEnabled()
                                          ? View.VISIBLE
                                          : View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // itinerary is null until the first setItinerary call, and in that case nothing extra is
        // drawn.
        if (itinerary != null && itinerary.isInvalid()) {
            getDrawingRect(drawingRect);

            // A faint black layer (alpha 25 of 255) and then a strong white layer (alpha 165) are
            // painted over the children, so invalid results look greyed out.
            fillPaint.setARGB(25, 0, 0, 0);
            canvas.drawRect(drawingRect, fillPaint);

            fillPaint.setARGB(165, 255, 255, 255);
            canvas.drawRect(drawingRect, fillPaint);
        }
    }
}
