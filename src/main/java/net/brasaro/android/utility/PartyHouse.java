package net.brasaro.android.utility;

/**
 * The value transform that CredentialStore looks up by name and applies to every stored value,
 * on the way in and on the way out. Each printable ASCII character is reflected within the
 * printable range about a point taken from the key and the character's position; any other
 * character is kept. A reflection is its own inverse, so applying e twice with the same key gives
 * the value back, and the stored text stays printable.
 */
public final class PartyHouse {

    private static final int FIRST = 0x20;
    private static final int COUNT = 0x7f - FIRST;

    public PartyHouse() {
    }

    public String e(String value, String key) {
        if (value == null || key == null || key.length() == 0) {
            return value;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= FIRST && c < FIRST + COUNT) {
                int pivot = key.charAt(i % key.length()) + i;
                c = (char) (FIRST + Math.floorMod(pivot - (c - FIRST), COUNT));
            }
            out.append(c);
        }
        return out.toString();
    }
}
