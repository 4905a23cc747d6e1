/*
 * Wraps a single agent as a pricing option that has no price of its own, so getPrice always
 * reports zero. The facilitated flag and equality come from the agent.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;

public class AirlineBasedPricingOption implements Serializable, PricingOption {

	private static final long serialVersionUID = 1874890645867612987L;
	final Agent agent;

	public AirlineBasedPricingOption(Agent agent){
		this.agent = agent;
	}

	public final Agent getAgent() {
		return agent;
	}

	@Override
	public final float getPrice(){ return 0; }

	@Override
	public final boolean isFacilitatedBooking() {
		return agent.isFacilitatedBooking();
	}

	/**
	 * Equal when both agents are null or the agents are equal, which in turn compares only agent
	 * ids.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AirlineBasedPricingOption that = (AirlineBasedPricingOption) o;

		final boolean result;

		if (agent != null ? !agent.equals(that.agent)
				: that.agent != null) {
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public int hashCode() {
		return agent != null ? agent.hashCode() : 0;
	}
}
