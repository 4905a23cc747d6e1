/*
 * Prices a trip from one or more quotes, possibly issued as separate tickets. It sums the quote
 * prices and treats the booking as facilitated only when the agent of every quote is facilitated.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;
import java.util.List;

public class QuoteBasedPricingOption implements Serializable, PricingOption {

    private static final long serialVersionUID = 1649986804636224502L;
    final List<Quote> quotes;
    final boolean isMultiTicket;

    public QuoteBasedPricingOption(List<Quote> quotes, boolean isMultiTicket) {
        this.quotes = quotes;
        this.isMultiTicket = isMultiTicket;
    }

    public final List<Quote> getQuotes() {
        return quotes;
    }

    public final boolean isMultiTicket() {
        return isMultiTicket;
    }
    
    /**
     * Adds each quote's price field as a float, so quotes of 120.5 and 80 give 200.5; an empty
     * list gives zero.
     */
    @Override
    public final float getPrice(){
        float result = 0f;
        for (Quote q : quotes) {
            result += q.price;
        }
        return  result;
    }

	/**
	 * The flag starts false for a null or empty list, so an option with no quotes is never
	 * facilitated. Otherwise the loop ANDs in each agent's flag, and one unfacilitated agent makes
	 * the whole result false.
	 */
	@Override
	public final boolean isFacilitatedBooking() {
		boolean result = quotes != null && quotes.size() > 0;
		if (quotes != null) {
			for (Quote q : quotes) {
				result = result && q.agent.isFacilitatedBooking();
			}
		}
		return result;
	}

	/**
	 * Equal when the multi-ticket flag matches and the quote lists are equal element by element.
	 */
	@Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      QuoteBasedPricingOption that = (QuoteBasedPricingOption) o;

      final boolean result;

      if (isMultiTicket != that.isMultiTicket)
      {result = false;}
      else if (quotes != null ? !quotes.equals(that.quotes)
    		  : that.quotes != null) {
    	  result = false;
      } else {
    	result = true;
      }
      
      return result;
    }

    @Override
    public int hashCode() {
      int result = quotes != null ? quotes.hashCode() : 0;
      result = 31 * result + (isMultiTicket ? 1 : 0);
      return result;
    }
    
    
}
