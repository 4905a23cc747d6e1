/*
 * Receives the chosen agent index, writes it into the owning BookingAgentActivity's selectedAgent
 * and at once has that activity finish with its result.
 */
package net.brasaro.android.activity.journey;

import net.brasaro.android.api.delegates.Action1;

final class AgentSelectionListener implements Action1 {

    private BookingAgentActivity activity;

    AgentSelectionListener(BookingAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object item) {
        Integer selectedAgent = (Integer) item;
        this.activity.selectedAgent = selectedAgent;
        this.activity.finishWithResult();
    }

}
