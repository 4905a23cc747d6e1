/*
 * Carries the file names of a window's main and secondary screenshots, which Jackson writes and
 * reads under the keys screenshot and secondaryScreenshot; either name may be null.
 */
package net.brasaro.android.api.multiwindow.json;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Names of the stored screenshot files of one window, carried as JSON. EMPTY names none.
 */
public class MultiWindowScreenshotMetadata {
	public static final MultiWindowScreenshotMetadata EMPTY = new MultiWindowScreenshotMetadata(null, null);

	@JsonProperty("screenshot")
	private String screenshot;
	@JsonProperty("secondaryScreenshot")
	private String secondaryScreenshot;

	/**
	 * Jackson needs this no-argument constructor to build an instance before it fills the
	 * annotated fields.
	 */
	public MultiWindowScreenshotMetadata() {
	}

	public MultiWindowScreenshotMetadata(String screenshot, String secondaryScreenshot) {
		this.screenshot = screenshot;
		this.secondaryScreenshot = secondaryScreenshot;
	}

	public final String getScreenshot() {
		return screenshot;
	}

	public final String getSecondaryScreenshot() {
		return secondaryScreenshot;
	}
}
