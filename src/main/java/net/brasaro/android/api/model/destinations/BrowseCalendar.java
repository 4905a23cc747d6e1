/*
 * Buckets browse quotes into one slot per day, counted from a start date, so a calendar view can
 * read each day's cheapest quote. addQuote turns a date into a day offset with slotIndex, then
 * either creates that day's CalendarDaySlot or adds to the existing one. dateAtSlot works the
 * other way, from an offset back to a date. Each CalendarDaySlot keeps all its quotes and updates
 * running minimums on every add. Its findReturnQuote scans those quotes for the cheapest return
 * trip that leaves or comes back on a given day.
 */
package net.brasaro.android.api.model.destinations;

import com.solvito.util.DateUtils;
import com.solvito.util.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CalendarFactory;

public final class BrowseCalendar {
    private Date startDate;

    /**
     * Index i holds the quotes for startDate plus i days; an entry stays null until a quote for
     * that day arrives.
     */
    private List<CalendarDaySlot> slots;
    /**
     * Kept apart from slots.size() and used as the upper bound of the range check in addQuote.
     */
    private int slotCount;

    public BrowseCalendar(Date startDate, int numberOfSlots) {
        this.startDate = startDate;

        // Set up the list with empty elements so that
        // slots can be set as results come in
        // rather than appended and sorted
        this.slots = new ArrayList<CalendarDaySlot>(numberOfSlots);
        // ArrayList.set fails at any index not below the list's current size, so the set call in
        // addQuote depends on this padding having grown the list to numberOfSlots entries.
        ListUtils.padTo(this.slots, numberOfSlots);
        this.slotCount = numberOfSlots;
    }

    public final List<CalendarDaySlot> getSlots() {
        return this.slots;
    }

    public final void addQuote(AbstractBrowseQuote quote, Date date) {
        // Example: with startDate on the 1st and date on the 4th, slot is 3; a date before the
        // start gives -1 and is dropped by the range check.
        int slot = slotIndex(date);

        if (slot >= 0 && slot < this.slotCount) {
            CalendarDaySlot daySlot = this.slots.get(slot);

            // A null entry means no quote has been seen yet for this day, so the slot object is
            // created lazily here.
            if (daySlot == null) {
                daySlot = new CalendarDaySlot();
                daySlot.add(quote);
                this.slots.set(slot, daySlot);
            } else {
                daySlot.add(quote);
            }
        } else {
            String message = "Browse quote date is outside of slot range: " + date + ", " + slot;
        }
    }

    private int slotIndex(Date date) {
        // Dates earlier than the start map to -1 without going through the day count; otherwise
        // the whole days from the start give a zero-based slot index.
        return date.before(this.startDate) ? -1
                : (int)DateUtils.countDaysBetween(this.startDate, date, false);
    }

    public final FlexibleDateSkyscanner dateAtSlot(final int slot) {
        // Inverse of slotIndex: adds slot days to startDate, so slot 0 yields the start date
        // itself.
        return new FlexibleDateSkyscanner(
                DateUtils.addToCalendar(null, this.startDate, Calendar.DAY_OF_MONTH, slot));
    }

    @Override
    public final String toString() {
        return "BrowseCalendar starting at " + this.startDate.toString();
    }

    public final CalendarDaySlot getSlot(Date date) {
        // A null date gives null; otherwise the date must map into 0 to slotCount-1, because the
        // index from slotIndex is used with no range check.
        return date == null ? null : this.slots.get((this.slotIndex(date)));
    }

    public static final class CalendarDaySlot {
        // The quotes for this slot
        private CopyOnWriteArrayList<AbstractBrowseQuote> quotes = new CopyOnWriteArrayList<AbstractBrowseQuote>();

        /**
         * Lowest getPrice among Inbound and Outbound quotes only; stays null until such a quote
         * arrives.
         */
        private AbstractBrowseQuote cheapestOneWayQuote;
        /**
         * Lowest getQuotePrice among quotes of every type, so a return quote competes at half its
         * total.
         */
        private AbstractBrowseQuote cheapestQuote;

        public final void add(AbstractBrowseQuote quote) {
            // Don't add the same quote twice
            if (!this.quotes.contains(quote)) {
                this.quotes.add(quote);

                // Return quotes never count as one-way here, so they can only change
                // cheapestQuote.
                boolean oneway = quote.type == AbstractBrowseQuote.Type.Inbound
                        || quote.type == AbstractBrowseQuote.Type.Outbound;

                if (oneway) {
                    if (this.cheapestOneWayQuote == null
                            || quote.getPrice() < this.cheapestOneWayQuote.getPrice())
                    {
                        this.cheapestOneWayQuote = quote;
                    }
                }

                // Strict less-than keeps the first of two equally priced quotes.
                if (this.cheapestQuote == null
                        || quote.getQuotePrice() < this.cheapestQuote.getQuotePrice())
                {
                    this.cheapestQuote = quote;
                }
                String message = "Adding browseQuote " + quote.toString();
            }
        }

        public final AbstractBrowseQuote getCheapestQuote() {
            return this.cheapestQuote;
        }

        public final AbstractBrowseQuote getCheapestOneWayQuote() {
            return this.cheapestOneWayQuote;
        }

        /**
         * leg 0 matches on the outbound departure day and leg 1 on the inbound departure day; any
         * other leg matches nothing. Among the matches the lowest getPrice wins, and null comes
         * back when nothing matches.
         */
        public final AbstractBrowseQuote findReturnQuote(
                final Date date,
                final int leg) {

            ReturnBrowseQuote returnQuote = null;
            double price = Double.MAX_VALUE;
            // One Calendar is created up front and reused by every isSameDay call in the loop.
            Calendar calendarA = CalendarFactory.newCalendar();

            for (AbstractBrowseQuote quote : this.quotes) {
                if (quote instanceof ReturnBrowseQuote) {
                    ReturnBrowseQuote returnBrowseQuote = (ReturnBrowseQuote)quote;
                    boolean match = false;

                    if (leg == 0) {
                        match = DateUtils.isSameDay(
                                returnBrowseQuote.getOutboundDepartureDate().getDate(),
                                date,
                                calendarA);
                    } else if (leg == 1) {
                        match = DateUtils.isSameDay(
                                returnBrowseQuote.getInboundDepartureDate().getDate(),
                                date,
                                calendarA);
                    }

                    // Starting from Double.MAX_VALUE lets the first match always win; later
                    // matches replace it only when strictly cheaper on the full return price.
                    if (match && returnBrowseQuote.getPrice() < price) {
                        returnQuote = returnBrowseQuote;
                        price = returnBrowseQuote.getPrice();
                    }
                }
            }

            return returnQuote;
        }
    }
}
