/*
 * Sends a text message over USSD by splitting it into 51-character chunks, mapping each character
 * to a two-digit code and building one dial string per recipient per chunk. The dial strings wait
 * in a static queue: sendUssd dials the first unsent one, and sendPending dials the next one on
 * each call until it reports the queue finished and resets it. The queue, its cursor, the message
 * id counter and the Context all live in static fields shared by every caller, so sendUssd must
 * run before sendPending can dial. Separate helpers read the network operator code to decide
 * whether USSD messaging is allowed.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.utils.misc.SymmetricEncryption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class USSDUtil {

    /**
     * Set by every sendUssd call and used by dial to start the call activity; it stays null until
     * sendUssd first runs.
     */
    private static Context mContext;

    /**
     * Chunk size in input characters. Each character maps to two digits, so a chunk carries at
     * most 102 encoded digits.
     */
    private static final int USSD_MSG_CHUNK_SIZE = 51;
    private static final String PELVETRA_ENCODING = "0";
    private static final String USSD_PARAM_DELIM = "*";
    private static final String USSD_END_CHAR = "#";

    private static final String USSD_SHORT_CODE_SMART = "*555*9";
    private static final String USSD_SHORT_CODE_SUN = "*108";

    /**
     * Lookup from a one-character string to its two-digit code. Characters that are not in the
     * table are dropped from the message.
     */
    private static final Map<String, String> USSD_ENCODING_MAP;

    /**
     * Starts at -1 so that the first getMessageId call returns 0.
     */
    private static int mId = -1;

    /**
     * Index in mTransactions of the next command to dial; dial advances it and sendPending resets
     * it.
     */
    private static int mNextTransaction = 0;

    private static ArrayList<String> mTransactions = new ArrayList<String>();

    /**
     * Results of sendPending: the queue is empty, one more command was dialed, or the last command
     * was already dialed and the queue is now cleared.
     */
    public static final int NO_MORE_MESSAGES = 0;
    public static final int SENDING_NEW = 1;
    public static final int ALL_MESSAGES_SENT = 2;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("0", "00");
        aMap.put("1", "01");
        aMap.put("2", "02");
        aMap.put("3", "03");
        aMap.put("4", "04");
        aMap.put("5", "05");
        aMap.put("6", "06");
        aMap.put("7", "07");
        aMap.put("8", "08");
        aMap.put("9", "09");
        aMap.put("A", "10");
        aMap.put("B", "11");
        aMap.put("C", "12");
        aMap.put("D", "13");
        aMap.put("E", "14");
        aMap.put("F", "15");
        aMap.put("G", "16");
        aMap.put("H", "17");
        aMap.put("I", "18");
        aMap.put("J", "19");
        aMap.put("K", "20");
        aMap.put("L", "21");
        aMap.put("M", "22");
        aMap.put("N", "23");
        aMap.put("O", "24");
        aMap.put("P", "25");
        aMap.put("Q", "26");
        aMap.put("R", "27");
        aMap.put("S", "28");
        aMap.put("T", "29");
        aMap.put("U", "30");
        aMap.put("V", "31");
        aMap.put("W", "32");
        aMap.put("X", "33");
        aMap.put("Y", "34");
        aMap.put("Z", "35");
        aMap.put("a", "36");
        aMap.put("b", "37");
        aMap.put("c", "38");
        aMap.put("d", "39");
        aMap.put("e", "40");
        aMap.put("f", "41");
        aMap.put("g", "42");
        aMap.put("h", "43");
        aMap.put("i", "44");
        aMap.put("j", "45");
        aMap.put("k", "46");
        aMap.put("l", "47");
        aMap.put("m", "48");
        aMap.put("n", "49");
        aMap.put("o", "50");
        aMap.put("p", "51");
        aMap.put("q", "52");
        aMap.put("r", "53");
        aMap.put("s", "54");
        aMap.put("t", "55");
        aMap.put("u", "56");
        aMap.put("v", "57");
        aMap.put("w", "58");
        aMap.put("x", "59");
        aMap.put("y", "60");
        aMap.put("z", "61");
        aMap.put(" ", "62");
        aMap.put("\n", "63");
        aMap.put("!", "64");
        aMap.put("\"", "65");
        aMap.put("#", "66");
        aMap.put("$", "67");
        aMap.put("%", "68");
        aMap.put("&", "69");
        aMap.put("\'", "70");
        aMap.put("(", "71");
        aMap.put(")", "72");
        aMap.put("*", "73");
        aMap.put("+", "74");
        aMap.put(",", "75");
        aMap.put("-", "76");
        aMap.put(".", "77");
        aMap.put("/", "78");
        aMap.put(":", "79");
        aMap.put(";", "80");
        aMap.put("<", "81");
        aMap.put("=", "82");
        aMap.put(">", "83");
        aMap.put("?", "84");
        aMap.put("@", "85");
        aMap.put("[", "86");
        aMap.put("\\", "87");
        aMap.put("]", "88");
        aMap.put("^", "89");
        aMap.put("_", "90");
        aMap.put("{", "91");
        aMap.put("|", "92");
        aMap.put("}", "93");
        aMap.put("~", "94");
        aMap.put("\u00dc", "95");
        aMap.put("\u00fc", "96");
        aMap.put("\u00d1", "97");
        aMap.put("\u00f1", "98");
        aMap.put("\u00a1", "99");
        
        USSD_ENCODING_MAP = Collections.unmodifiableMap(aMap);
    }

    /**
     * The cursor moves before the call is started. Uri.encode percent-escapes characters such as
     * the trailing #, which would otherwise start a URI fragment and be cut from the tel: number.
     */
    private static void dial(String ussd) {
        mNextTransaction++;
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+Uri.encode(ussd)));

        mContext.startActivity(intent);
    }

    /**
     * Cycles from 0 to 9 so the id fits in one digit; after 9 it returns 0 again.
     */
    private static int getMessageId() {
        mId++;

        if(mId > 9) mId = 0;

        return mId;
    }

    /**
     * With two queued commands, sendUssd has dialed index 0 and the cursor is 1. The next call
     * dials index 1 and returns SENDING_NEW. The call after that sees 2 <= 2, clears the queue and
     * returns ALL_MESSAGES_SENT, and any further call returns NO_MORE_MESSAGES.
     */
    public static int sendPending() {
        int size = mTransactions.size();

        if(size < 1) {
            return NO_MORE_MESSAGES;
        } else if(size <= mNextTransaction) {
            mTransactions.clear();
            mNextTransaction = 0;

            return ALL_MESSAGES_SENT;
        } else {
            dial(mTransactions.get(mNextTransaction));

            return SENDING_NEW;
        }
    }

    public static void sendUssd(Context context, String source, String recipients, String text, int telcoId) {
        mContext = context;
        int id = getMessageId();

        int textLength = text.length();
        // Ceiling of length divided by 51: 120 characters give 2 + 1 = 3 chunks of 51, 51 and 18.
        // Empty text gives 0 chunks and queues nothing.
        int chunkCount = (textLength/USSD_MSG_CHUNK_SIZE) + ((textLength%USSD_MSG_CHUNK_SIZE > 0) ? 1 : 0) ;

        // Splits on commas without trimming, so any spaces stay in the recipient part of the dial
        // string.
        String[] tmpRecipients = recipients.split(",");

        if(tmpRecipients.length > 1) {
            // add a top-level sent message for the whole recipient list to the local database
            MessageStore.insertGroupMessageWithStatus(context, recipients, text, getNextPacketId(), new Date(new Date().getTime() * 1000 + 999), 2);
        }
        for(String recipient:tmpRecipients) {
            int chunkNum = 0;
            for(int i = 0; i < textLength; i = i + USSD_MSG_CHUNK_SIZE) {
                chunkNum++;

                int endIndex = Math.min(textLength, i + USSD_MSG_CHUNK_SIZE);

                String currentTextChunk = text.substring(i, endIndex);
                int currentTextChunkLength = currentTextChunk.length();

                char[] chunkChars = currentTextChunk.toCharArray();
                StringBuffer encodedBuffer = new StringBuffer(currentTextChunkLength);
                for(int ii=0; ii < currentTextChunkLength; ii++) {
                    // An unmapped character adds nothing, so a chunk's encoded length can be less
                    // than twice its character count.
                    String encodedChar = USSD_ENCODING_MAP.get(""+chunkChars[ii]);
                    if(encodedChar != null) encodedBuffer.append(encodedChar);
                }

                // The dial string holds the short code, the recipient and the transformed source
                // number separated by *, then the id digit, the encoding digit, a two-digit chunk
                // number, a two-digit chunk count and the encoded text, ending in #. For example,
                // id 3, chunk 1 of 3 gives 300103 before the text. Long.parseLong throws if source
                // is not a plain number.
                String encodedText = encodedBuffer.toString();

                // MNC 3 uses the Smart short code, anything else the Sun short code
                String command  = (telcoId == 3 ? USSD_SHORT_CODE_SMART : USSD_SHORT_CODE_SUN) + USSD_PARAM_DELIM +
                                    recipient + USSD_PARAM_DELIM +
                                    SymmetricEncryption.jumble(SymmetricEncryption.xor(Long.parseLong(source), 89L), 4) + USSD_PARAM_DELIM +
                                    id + PELVETRA_ENCODING + String.format("%02d", chunkNum) + String.format("%02d", chunkCount) +
                                    encodedText + USSD_END_CHAR;

                // Commands queue recipient by recipient, with each recipient's chunks in order.
                mTransactions.add(command);

                // add message to the local database; message times are kept in microseconds
                MessageStore.insertGroupMessageWithStatus(context, recipient, text, getNextPacketId(), new Date(new Date().getTime() * 1000 + 999), 2);
            }
        }

        // dial the next pending message
        if(mNextTransaction < mTransactions.size()) dial(mTransactions.get(mNextTransaction));
    }
    
    /**
     * Allowed only on MNC 3 or 5 with a non-empty stored msisdn.
     */
    public static boolean isUssdMessagingAllowed(Context context) {
        String msisdn = Preferences.getInstance(context).getString("key_profile_msisdn", null);
        
        int mnc = getMnc(context);
        
        return (mnc == 3 || mnc == 5) &&
                msisdn != null && msisdn.length() > 0;
    }

    /**
     * Everything after the three-digit country code is the MNC, so "51503" gives 3. A null or
     * empty operator gives -1.
     */
    public static int getMnc(Context context) {
        String networkOperator = getNetworkOperator(context);

        int mnc = -1;

        if (networkOperator != null && networkOperator.length() > 0) {
            mnc = Integer.parseInt(networkOperator.substring(3));
        }

        return mnc;
    }

    /**
     * The mobile country code of the current network, e.g. "51503" gives 515; -1 when there is
     * none.
     */
    public static int getMobileCountryCode(Context context) {
        String networkOperator = getNetworkOperator(context);

        int mcc = -1;

        if (networkOperator != null && networkOperator.length() > 3) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
        }

        return mcc;
    }

    /**
     * TelephonyManager returns the registered network's MCC followed by its MNC as digits, and
     * this can be empty when no network is available.
     */
    private static String getNetworkOperator(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    /**
     * A fresh random UUID string for each stored message row.
     */
    private static String getNextPacketId() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }
}
