// Replacement of the channel-reader library's channel info: the channel read from the APK's
// channel payload.
package walle;

public final class ChannelInfo {

    /**
     * Holds only the channel, unlike the library's ChannelInfo, which also carries an extra-info
     * map.
     */
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    /** The channel name, or null when the payload has none. */
    public String getChannel() {
        return channel;
    }
}
