package app.metro.balance;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a travel card held to the phone: a small ISO 7816-4 card with one application,
 * answering SELECT by AID and, once that application is selected, GET DATA of its number (ASCII).
 * Robolectric's IsoDep is shadowed by {@link Reader}, so the app's transceive reaches the card
 * last tapped.
 */
public class StandInCard {

    /** The transport application the card-reading service selects. */
    public static final String TRANSPORT_APP = "F04D4554524F01";

    private static StandInCard onReader;

    private final byte[] aid;
    private final String number;
    private boolean selected;

    public StandInCard(String aid, String number) {
        this.aid = hex(aid);
        this.number = number;
    }

    /** Puts the card on the reader and returns the tag Android hands to the app (IsoDep). */
    public Tag tap() {
        onReader = this;
        final int isoDep = 3; // TagTechnology.ISO_DEP
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {4, 1, 2, 3}),
                ClassParameter.from(int[].class, new int[] {isoDep}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 1L));
    }

    byte[] answer(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4 && apdu[2] == 0x04) {
            selected = Arrays.equals(aid, Arrays.copyOfRange(apdu, 5, 5 + apdu[4]));
            return selected ? hex("9000") : hex("6A82");
        }
        if (ins == 0xCA) {
            if (!selected) {
                return hex("6985");
            }
            if (apdu[2] == 0x01 && apdu[3] == 0x01) {
                byte[] data = number.getBytes(StandardCharsets.US_ASCII);
                byte[] reply = Arrays.copyOf(data, data.length + 2);
                reply[data.length] = (byte) 0x90;
                return reply;
            }
            return hex("6A88");
        }
        return hex("6D00");
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The phone's IsoDep: each command goes to the card on the reader. */
    @Implements(IsoDep.class)
    public static class Reader extends ShadowIsoDep {

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws TagLostException {
            if (onReader == null) {
                throw new TagLostException();
            }
            return onReader.answer(data);
        }
    }
}
