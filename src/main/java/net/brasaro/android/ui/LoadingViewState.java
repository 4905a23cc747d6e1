package net.brasaro.android.ui;

/**
 * What the journey loading view shows while booking options arrive: the first three agent names,
 * the "updating" line and the count of further options, each with its visibility.
 */
public final class LoadingViewState {
    public String agent1Name;
    public String agent2Name;
    public String agent3Name;
    public int agent1Visibility;
    public int agent2Visibility;
    public int agent3Visibility;
    public String message;
    public String othersMessage;
    public int othersVisibility;
}
