// Replacement of the channel-reader library: reads the channel payload, UTF-8 JSON stored
// under id 0x71777777 in the APK Signing Block of an APK file.
package walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ChannelPayloadReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int FOOTER_SIZE = 24;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final String CHANNEL_KEY = "channel";

    private ChannelPayloadReader() {
    }

    /** The channel info of the APK, or null when the file or its payload is missing. */
    public static ChannelInfo getChannelInfo(File apkFile) {
        Map<String, String> map = getChannelMap(apkFile);
        if (map == null) {
            return null;
        }
        // Only the channel value is passed on, whereas the library's reader also hands the
        // payload's remaining keys to ChannelInfo as its extra info.
        return new ChannelInfo(map.get(CHANNEL_KEY));
    }

    /** The whole JSON payload as a map, or null when the file or its payload is missing. */
    public static Map<String, String> getChannelMap(File apkFile) {
        String json = readPayload(apkFile);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readPayload(File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "r")) {
            long cdOffset = findCentralDirectoryOffset(file);
            if (cdOffset < FOOTER_SIZE) {
                return null;
            }
            // Footer: block size (uint64, not counting this field) then the 16-byte magic.
            ByteBuffer footer = read(file, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
            long blockSize = footer.getLong(0);
            for (int i = 0; i < MAGIC.length; i++) {
                if (footer.get(8 + i) != MAGIC[i]) {
                    return null;
                }
            }
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < FOOTER_SIZE || blockStart < 0 || blockSize > Integer.MAX_VALUE - 8) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // id-value pairs lie between the leading size field and the footer.
            int end = block.capacity() - FOOTER_SIZE;
            int pos = 8;
            while (pos + 12 <= end) {
                long pairLength = block.getLong(pos);
                if (pairLength < 4 || pairLength > end - pos - 8) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) pairLength - 4];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + (int) pairLength;
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Finds the End of Central Directory record and returns the central directory offset, or -1. */
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long fileSize = file.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int maxComment = (int) Math.min(0xFFFF, fileSize - EOCD_MIN_SIZE);
        ByteBuffer tail = read(file, fileSize - EOCD_MIN_SIZE - maxComment, EOCD_MIN_SIZE + maxComment);
        for (int comment = 0; comment <= maxComment; comment++) {
            int eocd = maxComment - comment;
            if (tail.getInt(eocd) == EOCD_SIGNATURE && (tail.getShort(eocd + 20) & 0xFFFF) == comment) {
                long cdOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
                long eocdPosition = fileSize - EOCD_MIN_SIZE - comment;
                return cdOffset <= eocdPosition ? cdOffset : -1;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
