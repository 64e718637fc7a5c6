package com.cashfree.pg.core.hidden.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import unnamed.ji;

/**
 * Reads a contactless EMV card over IsoDep: select the PPSE, select the first application it lists,
 * GET PROCESSING OPTIONS, read the records of its AFL, and take the number and expiry from track 2
 * data (57), or from the PAN (5A) and expiry date (5F24). A card that answers with an error, or
 * gives neither, gives no card.
 */
public class NfcCardReader {

    private static final String TAG = "NfcCardReader";

    public NfcCardResponse readCard(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        try {
            isoDep.connect();
            byte[] aid = find(transceive(isoDep, select("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII))), 0x4F);
            byte[] pdol = find(transceive(isoDep, select(aid)), 0x9F38);
            byte[] options = transceive(isoDep, getProcessingOptions(pdol));
            ByteArrayOutputStream cardData = new ByteArrayOutputStream();
            cardData.write(options);
            // The AFL is tag 94, or follows the 2-byte AIP in tag 80. Each entry is the SFI, the
            // first and the last record, and a count.
            byte[] afl = find(options, 0x94);
            if (afl == null) {
                byte[] format1 = find(options, 0x80);
                afl = Arrays.copyOfRange(format1, 2, format1.length);
            }
            for (int i = 0; i + 3 < afl.length; i += 4) {
                for (int record = afl[i + 1]; record <= afl[i + 2]; record++) {
                    cardData.write(transceive(isoDep, new byte[]{0, (byte) 0xB2, (byte) record, (byte) (afl[i] | 4), 0}));
                }
            }
            return new NfcCardResponse(cardOf(hex(aid), cardData.toByteArray()));
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Error in readCard::" + e.getMessage());
            return new NfcCardResponse(null);
        } finally {
            try {
                isoDep.close();
            } catch (Exception e) {
                ji.c()
                    .b(TAG, e.getMessage());
            }
        }
    }

    private static NfcCardResponse.EmvCard cardOf(String aid, byte[] cardData) {
        byte[] track2 = find(cardData, 0x57);
        byte[] pan = find(cardData, 0x5A);
        byte[] expiry = find(cardData, 0x5F24);
        // Track 2 reads "<number>D<YYMM>..."; the PAN and expiry date are put the same way.
        String track = track2 != null ? hex(track2) : pan != null && expiry != null ? hex(pan) + "D" + hex(expiry) : null;
        if (track == null) {
            return null;
        }
        int separator = track.indexOf('D');
        return new NfcCardResponse.EmvCard(track.substring(0, separator).replace("F", ""),
            track.substring(separator + 3, separator + 5) + "/" + track.substring(separator + 1, separator + 3),
            NfcCardResponse.CardScheme.of(aid));
    }

    private static byte[] select(byte[] name) {
        byte[] command = new byte[name.length + 6];
        command[1] = (byte) 0xA4;
        command[2] = 0x04;
        command[4] = (byte) name.length;
        System.arraycopy(name, 0, command, 5, name.length);
        return command;
    }

    /**
     * GET PROCESSING OPTIONS with zeros for the data that the PDOL asks for.
     */
    private static byte[] getProcessingOptions(byte[] pdol) {
        int length = 0;
        for (int i = 0; pdol != null && i < pdol.length; length += pdol[i++] & 0xFF) {
            if ((pdol[i++] & 0x1F) == 0x1F) {
                while ((pdol[i++] & 0x80) != 0) {
                    // a tag of more bytes
                }
            }
        }
        byte[] command = new byte[length + 8];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xA8;
        command[4] = (byte) (length + 2);
        command[5] = (byte) 0x83;
        command[6] = (byte) length;
        return command;
    }

    private static byte[] transceive(IsoDep isoDep, byte[] command) throws IOException {
        byte[] answer = isoDep.transceive(command);
        int length = answer.length;
        if (length < 2 || answer[length - 2] != (byte) 0x90 || answer[length - 1] != 0) {
            throw new IOException("Card answered " + hex(answer));
        }
        return Arrays.copyOf(answer, length - 2);
    }

    /**
     * The value of the first BER-TLV object with the tag, looking into constructed objects.
     */
    private static byte[] find(byte[] data, int wanted) {
        return find(data, 0, data.length, wanted);
    }

    private static byte[] find(byte[] data, int from, int to, int wanted) {
        for (int i = from; i < to; ) {
            boolean constructed = (data[i] & 0x20) != 0;
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (data[i] & 0xFF);
                } while ((data[i++] & 0x80) != 0);
            }
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int lengthBytes = length & 0x7F;
                for (length = 0; lengthBytes-- > 0; ) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            byte[] inner = tag == wanted ? Arrays.copyOfRange(data, i, i + length)
                : constructed ? find(data, i, i + length, wanted) : null;
            if (inner != null) {
                return inner;
            }
            i += length;
        }
        return null;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
