// Replacement of the channel-reader library's channel info (walle's obfuscated names kept):
// the channel read from the APK's channel payload.
package walle;

public final class b {

    private final String channel;

    public b(String channel) {
        this.channel = channel;
    }

    /** The channel name, or null when the payload has none. */
    public String a() {
        return channel;
    }
}
