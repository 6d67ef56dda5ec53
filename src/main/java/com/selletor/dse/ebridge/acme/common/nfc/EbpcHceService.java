/*
 * Android host card emulation service that presents a small read-only file system to a reader: an
 * application selected by AID, a fixed capability container file and an NDEF file built from the
 * starting intent. onStartCommand picks one payload (user auth, Wi-Fi, print or an empty record)
 * and stores it, length-prefixed, in ndefFile. processCommandApdu then handles SELECT and READ
 * BINARY commands, with selectState and appSelected tracking what the reader selected. Each file
 * read may raise notifyPending at most once per UPDATE_INTERVAL_MS, and when the link drops
 * onDeactivated resets the selection and, if a notice is pending, sends a local broadcast.
 */
package com.selletor.dse.ebridge.acme.common.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EbpcHceService extends HostApduService {
    // FILE定義
    // Application種別AID(ｱﾌﾟﾘｹｰｼｮﾝ識別子)
    static final byte[] NDEF_AID = {
            (byte) 0xD2, (byte) 0x76, (byte) 0x00, (byte) 0x00, (byte) 0x85, (byte) 0x01, (byte) 0x01
    };
    // APDU返却値定義
    // SW1 SW2 正常(90,00) ﾌｧｲﾙ見つからず(6A,82)
    static final byte[] SW_SUCCESS = { (byte) 0x90, (byte) 0x00 };
    static final byte[] SW_FILE_NOT_FOUND = { (byte) 0x6A, (byte) 0x82 };
    // CC File.
    // NDEFﾒｯｾｰｼﾞﾌｧｲﾙのID=e104
    static final byte[] CC_FILE = { (byte) 0x00, (byte) 0x0F, (byte) 0x20, (byte) 0x00, (byte) 0xFF, (byte) 0x00,
            (byte) 0xFF, (byte) 0x04, (byte) 0x06, (byte) 0xE1, (byte) 0x04, (byte) 0xFF, (byte) 0x00,
            (byte) 0x00, (byte) 0x00 };
    public static String EXTRA_USERAUTH = "intent_userauth";
    public static String EXTRA_USERAUTH_FLAG = "intent_userauth_flag";
    public static String EXTRA_WIFI = "intent_wifi";
    public static String EXTRA_WIFI_FLAG = "intent_wifi_flag";
    public static String EXTRA_PRINT_FLAG = "intent_print_flag";
    public static String EXTRA_HANDOVER_FLAG = "intent_handover_flag";
    // ﾕｰｻﾞ認証かWifi/Print使用か
    public static boolean isUserAuth = false;
    // 送信するﾃﾞｰﾀの更新間隔
    static long UPDATE_INTERVAL_MS = 1000;
    // Broadcastﾃﾞｰﾀ(動作表示)
    public static String EXTRA_HCE_DATA = "hcedata";
    public static String MSG_USER_INFO_SENT = "User information sent";
    public static String MSG_HANDOVER_SENT = "Handover request sent";

    // 選択状態
    private SelectState selectState = SelectState.SELECT_NONE;
    // DFのAIDselect有無
    private boolean appSelected = false;
    // 送信ﾃﾞｰﾀ用
    private byte[] ndefFile = null;
    // 定期ﾃﾞｰﾀ送信日時
    long lastUpdateTime = System.currentTimeMillis() - UPDATE_INTERVAL_MS;
    // 送信要求発生しああるか
    boolean notifyPending = false;

    /**
     * [WIFI]
     * [UINT8:0x10] + [UINT8:0x10] + [UINT8:02] + [UINT8:len] or [UINT8:0xFF] + [UINT16:len] + [value]
     */
    public static byte[] buildWifiPayload(final byte[] data) {
        // Lengths of 255 or more use the long form: 0xFF then a two-byte big-endian length, e.g.
        // 300 bytes gives FF 01 2C and a 306-byte payload; 10 bytes gives 0A and a 14-byte
        // payload. Only the low 16 bits of the length are stored.
        final int BYTE_PAYLOAD_LIMIT = 0xFF;
        final int dataLen = data.length;
        final int infLen = dataLen >= BYTE_PAYLOAD_LIMIT ? 6 : 4;
        final byte[] payload = new byte[data.length + infLen];

        payload[0] = 0x10;
        payload[1] = 0x10;
        payload[2] = 0x02;
        if (data.length >= BYTE_PAYLOAD_LIMIT) {
            payload[3] = (byte) 0xFF;
            payload[4] = (byte) ((0xFF00 & dataLen) >> 8);
            payload[5] = (byte) ((0x00FF & dataLen));
        } else {
            payload[3] = (byte) (0x00FF & dataLen);
        }
        System.arraycopy(data, 0, payload, infLen, data.length);
        return payload;
    }

    /**
     * [USER AUTH]
     * [UINT8:0x10] + [UINT8:0x10] + [UINT8:01] + [UINT8:len] or [UINT8:0xFF] + [UINT16:len] + [value]
     */
    public static byte[] buildUserAuthPayload(final byte[] data) {
        // Same layout as buildWifiPayload except the type byte 0x01; data must be non-null, since
        // its length is read.
        final int BYTE_PAYLOAD_LIMIT = 0xFF;
        final int dataLen = data.length;
        final int infLen = dataLen >= BYTE_PAYLOAD_LIMIT ? 6 : 4;
        final byte[] payload = new byte[data.length + infLen];

        payload[0] = 0x10;
        payload[1] = 0x10;
        payload[2] = 0x01;
        if (data.length >= BYTE_PAYLOAD_LIMIT) {
            payload[3] = (byte) 0xFF;
            payload[4] = (byte) ((0xFF00 & dataLen) >> 8);
            payload[5] = (byte) ((0x00FF & dataLen));
        } else {
            payload[3] = (byte) (0x00FF & dataLen);
        }
        System.arraycopy(data, 0, payload, infLen, data.length);
        return payload;
    }

    /**
     * [PRINT]
     * [UINT8:0x10] + [UINT8:0x10] + [UINT8:0x80] + [UINT8:00]
     */
    public static byte[] buildPrintPayload() {
        // Fixed four-byte payload with type byte 0x80 and a zero length, carrying no data.
        final byte[] payload = new byte[4];
        payload[0] = 0x10;
        payload[1] = 0x10;
        payload[2] = (byte) 0x80;
        payload[3] = 0;
        return payload;
    }

    // Selectｽﾃｰﾀｽ状態定義
    enum SelectState {
        SELECT_NONE, // NONE
        SELECT_CCFILE, // SELECT CC FILE
        SELECT_NDEFFILE // SELECT NDEF FILE

    }

    // APDUをｻﾎﾟｰﾄする
    @Override
    public byte[] processCommandApdu(final byte[] commandApdu, final Bundle extras) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < commandApdu.length; i++) {
            builder.append(String.format("%02X ", commandApdu[i] & 0xFF));
        }
        boolean setOK = false;
        byte[] resApdu = null;

        final boolean hasHeader = commandApdu.length >= 5;

        // Byte 1 is the INS code: 0xA4 is SELECT and 0xB0 is READ BINARY; commands shorter than
        // five bytes are never accepted.
        if (hasHeader && (byte) 0xA4 == commandApdu[1]) {
            switch (commandApdu[2]) { // p1
                case 0x00: // File ID
                    // File IDs are accepted only after the application AID has been selected in
                    // the same session.
                    if (appSelected)
                    {
                        int id = 0;
                        final int lc = commandApdu[4] & 0x00FF;
                        if (commandApdu.length >= 5 + lc) {
                            for (int i = 0; i < lc; i++) {
                                // The Lc data bytes are read big-endian, e.g. E1 03 gives 0xE103.
                                // If fewer than Lc bytes follow, id stays 0 and the select fails.
                                id = (id << 8) + (commandApdu[5 + i] & 0x00FF);
                            }
                        }
                        switch (id) // Ready状態なら受付
                        {
                            case 0xE103: // CCﾌｧｲﾙのid
                                selectState = SelectState.SELECT_CCFILE;
                                setOK = true;
                                break;
                            case 0xE104: // NDEFﾌｧｲﾙのid
                                selectState = SelectState.SELECT_NDEFFILE;
                                setOK = true;
                                break;
                        }
                    }
                    break;
                case 0x04: // DF(App) Name
                    // Compares Lc bytes from offset 5 with NDEF_AID; regionMatches fails if either
                    // array is too short for that length.
                    if (regionMatches(commandApdu, 5, NDEF_AID, 0, commandApdu[4] & 0x00FF)) {
                        appSelected = true;
                        setOK = true;
                    }
                    break;
            }
        } else if (hasHeader && (byte) 0xB0 == commandApdu[1]) { // Read要求
            if (appSelected) {
                // P1 and P2 form a big-endian file offset, e.g. 00 0F gives 15.
                final int offset = ((commandApdu[2] & 0xFF) << 8) + (commandApdu[3] & 0xFF);
                byte[] baseFile = null;
                switch (selectState) {
                    case SELECT_CCFILE:
                        setOK = true;
                        baseFile = CC_FILE;
                        break;
                    case SELECT_NDEFFILE:
                        setOK = true;
                        baseFile = ndefFile;
                        break;

                }
                // setOK is true here only when a CC or NDEF file is selected; otherwise the read
                // falls through to file not found.
                if (setOK) {
                    boolean endBuff = false;
                    int len = commandApdu[4] & 0x00FF;
                    // An Le byte of 0 requests the maximum: len becomes 0x10000 minus 2, or 65534,
                    // so the response is 65536 bytes.
                    if (0 >= len) // Le=0:最大データを返す
                    {
                        len = 0x010000 - SW_SUCCESS.length;
                        endBuff = true;
                    }
                    // The response always has Le data bytes plus the status word, with zeros after
                    // the file's end, e.g. a 20-byte file read at offset 10 with Le 15 copies 10
                    // bytes and pads 5.
                    resApdu = new byte[len + SW_SUCCESS.length];
                    // ndefFile is null until onStartCommand runs, in which case a read returns
                    // only zero bytes and 90 00.
                    if (baseFile != null) {
                        final int available = offset < baseFile.length ? baseFile.length - offset : 0;
                        if (available > 0) {
                            if (endBuff) {
                                // offsetからﾌｧｲﾙの最後までｾｯﾄ
                                System.arraycopy(baseFile, offset, resApdu, 0, Math.min(available, len));
                            } else {
                                System.arraycopy(baseFile, offset, resApdu, 0, Math.min(available, len));
                            }
                        }
                        // ﾌｧｲﾙを返却するなら 一定間隔でﾁｪｯｸ
                        checkNotifyInterval();
                    }
                    // The status word sits right after the Le data bytes, at index len.
                    System.arraycopy(SW_SUCCESS, 0, resApdu, len, SW_SUCCESS.length);
                }
            }
        }
        // A successful SELECT leaves resApdu null and gets the bare 90 00 response.
        if (!setOK) {
            // NG(File notfound)
            resApdu = SW_FILE_NOT_FOUND;
        } else if (resApdu == null) {
            // OK
            resApdu = SW_SUCCESS;
        } else {
            final StringBuilder resBuilder = new StringBuilder();
            for (int i = 0; i < resApdu.length; i++) {
                resBuilder.append(String.format("%02X ", resApdu[i] & 0xFF));
            }
        }
        return resApdu;
    }

    /**
     * 配列の一部比較関数
     */
    private boolean regionMatches(final byte[] targetBytes, final int targetOfs,
                                  final byte[] srcBytes, final int srcOfs, final int len) {
        // Bounds are checked before the loop, so out-of-range offsets return false rather than
        // indexing past either array.
        boolean ret = (targetBytes.length >= (targetOfs + len)) &&
                (srcBytes.length >= (srcOfs + len));
        if (ret) {
            for (int i = 0; i < len; i++) {
                if (targetBytes[targetOfs + i] != srcBytes[srcOfs + i]) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Notificationを送る
     */
    private void sendNotification() {
        final Intent intent = new Intent("jp.co.toshibatec.hcetest.NOTIFY_HCE_DATA");
        if (isUserAuth) {
            intent.putExtra(EXTRA_HCE_DATA, MSG_USER_INFO_SENT);
        } else {
            // The user-auth case keeps the action set in the constructor, while the other cases
            // replace it with "hcedata", so receivers must register for the matching action.
            intent.setAction(EXTRA_HCE_DATA);
            intent.putExtra(EXTRA_HCE_DATA, MSG_HANDOVER_SENT);
        }
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(EbpcHceService.this);
        broadcast.sendBroadcast(intent);
        // Notification完了を通知
        notifyPending = false;
    }

    /**
     * 一定間隔で送信要求を立てる
     */
    private void checkNotifyInterval() {
        // Raises notifyPending at most once per UPDATE_INTERVAL_MS; reads inside the interval
        // leave both the flag and the timestamp unchanged.
        if ((System.currentTimeMillis() - lastUpdateTime) > UPDATE_INTERVAL_MS) {
            if (!notifyPending) {
                notifyPending = true;
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    // 通信が切れた場合
    @Override
    public void onDeactivated(final int reason) {
        // DF未選択状態は、すべての状態をNoneに
        this.selectState = SelectState.SELECT_NONE;
        // Clearing appSelected means a new session must select the AID again before any file
        // select or read.
        this.appSelected = false;
        // 送信要求されていたらタイマーを入れる
        if (notifyPending) {
            // new Handler() binds to the calling thread's Looper, so sendNotification runs later
            // on that thread, not within this callback.
            final Handler handler = new Handler();
            // 0秒後に送信要求
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNotification();
                                    }
                                }, 0
            );
        }
    }

    // サービス開始時の処理
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Without a recognized flag the NDEF message holds a single empty record.
        final NdefRecord empty = new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null);
        final NdefRecord[] rec = {
                empty
        };
        isUserAuth = false;
        // Intentにｾｯﾄされた値に応じた送信ﾌｧｲﾙに設定する
        // 認証か
        if (intent.getBooleanExtra(EXTRA_USERAUTH_FLAG, false)) {
            isUserAuth = true;
            byte[] userauth = intent.getByteArrayExtra(EXTRA_USERAUTH);
            byte[] data = buildUserAuthPayload(userauth);
            rec[0] = new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, data);
        }
        // Wifiか
        else if (intent.getBooleanExtra(EXTRA_WIFI_FLAG, false)) {
            byte[] wifi = intent.getByteArrayExtra(EXTRA_WIFI);
            byte[] data = buildWifiPayload(wifi);
            rec[0] = new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, data);
        }
        // Printか
        else if (intent.getBooleanExtra(EXTRA_PRINT_FLAG, false)) {
            byte[] data = buildPrintPayload();
            rec[0] = new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, data);
        }

        final NdefMessage messages = new NdefMessage(rec);
        int len = messages.getByteArrayLength();
        //NDEFｻｲｽﾞを2byte付加する
        ndefFile = new byte[len + 2];
        ndefFile[0] = (byte) ((0xFF00 & messages.getByteArrayLength()) >> 8);
        ndefFile[1] = (byte) (0x00FF & messages.getByteArrayLength());
        System.arraycopy(messages.toByteArray(), 0, ndefFile, 2, messages.getByteArrayLength());
        // START_NOT_STICKY means the system does not recreate the service after it is killed
        // unless a new start request arrives.
        return START_NOT_STICKY;
    }
}
