/*
 * Builds a configuration frame of Wi-Fi type, SSID, password and a login token with a CRC32 tail,
 * passes it to native code through native_multi_start, then listens on UDP port 5050 for a device
 * reply whose SerialNo line equals the token. start() builds and hands off the frame,
 * hasReceiveSign() opens the listening socket once and starts a receive thread per call, and
 * stop() ends native sending and closes both sockets. The receive thread and callers share
 * closeReceive, which ends the loop. sendData() broadcasts a separate 32-byte search packet from
 * its own socket on the same port.
 */
package com.example.dhcommonlib.smartConfig;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.example.dhcommonlib.CRCHelper;
import com.example.dhcommonlib.log.LogHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class LinkIPC {
    
    private DatagramSocket mDatagramSocket;
    private DatagramSocket mSearchDeviceSocket; // 搜索设备，Socket
    /**
     * Set by stop(), by a matching reply, or by any receive error; start() and hasReceiveSign() with
     * a handler set it back to false.
     */
    private boolean closeReceive = false;       // 接收线程是否退出
    /**
     * Passed to setSoTimeout in milliseconds when the listening socket is created; a wait longer
     * than this throws and ends the receive thread, and zero means wait forever.
     */
    private int timeOut;                        //超时设置
    /**
     * Both sockets bind this port with address reuse on, and search packets are also sent to it.
     */
    private int port = 5050;                    //端口号
    /**
     * Holds the frame from the latest start(); stays empty until then.
     */
    private String sendData = "";

    static { System.loadLibrary("JniModel");}

    public LinkIPC(int timeOut){
        this.timeOut = timeOut;
    }

    public String getData() {

        return sendData;
    }


    /**
     * Closing mDatagramSocket makes a receive blocked in the listening thread throw, so that
     * thread leaves through its catch block; both socket fields are nulled so the next
     * hasReceiveSign() or sendData() builds new ones.
     */
    public void stop(){
        native_multi_stop();
        closeReceive = true;
        if(null != mDatagramSocket){
            mDatagramSocket.close();
            mDatagramSocket = null;
        }
        if(null != mSearchDeviceSocket){
            mSearchDeviceSocket.close();
            mSearchDeviceSocket = null;
        }
    }

    /**
     * Frame layout is 0x10, encryption code, SSID length, SSID, password length, password, token
     * length, token, then the CRC32 of all earlier bytes, high byte first; e.g. SSID "ab", no
     * password, token "x" gives index 8 and a 12-byte frame.
     */
    public void start(String ssid,String password,String wifiMode,String login_token){
        closeReceive = false;
        byte nWifiEncrypt = (byte)getWifiEncryption(wifiMode);
        byte nSSIDLen = (byte)(ssid.getBytes().length );
        byte[] bSSID  = ssid.getBytes();
        // A null or empty password is written as a zero length with no password bytes.
        byte nWifiPwdLen = (byte)(TextUtils.isEmpty(password) ? 0 : password.getBytes().length);
        byte[] bWifiPwd = TextUtils.isEmpty(password) ? null :password.getBytes();
        byte nTokenLen = (byte)login_token.getBytes().length;
        byte[] bToken  = login_token.getBytes();

        ByteBuffer buf = ByteBuffer.allocate(255);
        int index = 0;
        buf.put((byte)0x10);
        buf.put(nWifiEncrypt);
        buf.put(nSSIDLen);
        buf.put(bSSID);
        // index tracks how many bytes have been put so far, for the CRC below.
        index = index + 3 + bSSID.length;
        buf.put(nWifiPwdLen);
        index = index + 1;
        if(null != bWifiPwd) {
            buf.put(bWifiPwd);
            index =index + bWifiPwd.length;
        }
        buf.put(nTokenLen);
        index = index + 1;
        buf.put(bToken);
        index =index + bToken.length;
        // array() is the whole 255-byte backing array, so the CRC is limited to the first index
        // bytes.
        //CRC校验
        int crc = (int)new CRCHelper().crc32(buf.array() ,index);

        buf.put((byte)((crc >> 24)&0xff));
        buf.put((byte)((crc >> 16)&0xff));
        buf.put((byte)((crc >> 8 )&0xff));
        buf.put((byte)((crc)&0xff));

        // flip() sets the limit to the bytes written, so data is exactly the frame (index plus 4
        // CRC bytes), not the whole 255-byte buffer.
        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        // One char per packet byte.
        sendData = data.length == 0 ?"":new String(data, StandardCharsets.ISO_8859_1);
        native_multi_start(data);
    }

    /**
     * Returns at once; the result arrives later as a message on handler from a background thread,
     * and only a reply whose SerialNo equals loginToken counts.
     */
    public void hasReceiveSign(String loginToken,final Handler handler){
        // Lets a new wait run after a timeout, a match or stop(). A null handler has no one to tell,
        // so it leaves the flag as it is.
        if (handler != null) {
            closeReceive = false;
        }
        try{
            if (null == mDatagramSocket ) {
                // Created unbound so that address reuse is set before bind, where it takes effect;
                // the timeout is applied only here, on first creation.
                mDatagramSocket = new DatagramSocket(null);
                mDatagramSocket.setReuseAddress(true);
                mDatagramSocket.bind(new InetSocketAddress(port));
                mDatagramSocket.setBroadcast(true);
                mDatagramSocket.setSoTimeout(timeOut); //设置超时时间
            }

            // The buffer is reused by every receive, and getData() returns all 1024 bytes, so
            // checks rely on getLength() for the real size.
            final byte[] buf = new byte[1024];
            final DatagramPacket dp_receive = new DatagramPacket(buf, buf.length);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!closeReceive) {
                            mDatagramSocket.receive(dp_receive);

                            byte[] pucSrc = dp_receive.getData();

                            // 命令码0xB3
                            if ((byte)0xB3 == pucSrc[0]) {
                                // 包头标识
                                int PacketHeadflag = (pucSrc[2] & 0xff);
                                // 封装包标识
                                int FramePakcketflag = (pucSrc[4] & 0xff) + (pucSrc[5] & 0xff) * 256 + (pucSrc[6] & 0xff) * 65536
                                        + (pucSrc[7] & 0xff) * 16777216;
                                // 内容长度
                                int ContentLen = (pucSrc[20] & 0xff) + (pucSrc[21] & 0xff) * 256;
                                // 根据包头标识、封装包标识拿到内容的位置
                                int ContentPos = PacketHeadflag + 32 + FramePakcketflag;

                                // 校验包长度
                                if (ContentPos + ContentLen != dp_receive.getLength()) {
                                    // Skips a packet whose header-declared size differs from its
                                    // real length; e.g. both flags 0 and ContentLen 100 put
                                    // content at byte 32, so the packet must be 132 bytes.
                                    continue;
                                }
                                byte ipbyte[] = new byte[4];
                                int ip[] = new int[4];
                                // 获取IP的四个byte数据
                                for (int i = 0; i < 4; i++) {
                                    // The device IP sits at bytes 56 to 59 of the packet.
                                    ipbyte[i] = pucSrc[i + 8 + 32 + 16];
                                    // The hex round trip gives the unsigned byte value, e.g. byte
                                    // 0xC0 becomes "c0" and then 192.
                                    ip[i] = Integer.parseInt(Integer.toHexString(ipbyte[i] & 0xff), 16);
                                }
                                // 拿到IP地址
                                String ipstr = ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3];
                                byte szContent[] = new byte[ContentLen];
                                for (int i = 0; i < ContentLen; i++) {
                                    szContent[i] = pucSrc[ContentPos + i];
                                }
                                // 拿到所有设备返回的字符
                                String strContent = new String(szContent, "UTF-8");
                                LogHelper.d("udp","Link "+" + " + "[strContent:]"+strContent);

                                // 按行拆分设备返回的字符
                                String arrContent[] = strContent.split("\r\n");
                                for (int i = 0; i < arrContent.length; i++) {
                                    LogHelper.d("udp","Link "+" + " + "[arrContent[" + i + "]:]"+arrContent[i]);
                                    // 获取SerialNo字段判断用的
                                    if (arrContent[i].contains("SerialNo")) {
                                        // A line "SerialNo:ABC123" yields "ABC123"; the comparison
                                        // is exact, so any extra spaces prevent a match.
                                        String [] serialNo = arrContent[i].split(":");
                                        if (serialNo.length < 2) {
                                            continue;
                                        }
                                        String strSerialNo = serialNo[1];
                                        if(loginToken.equals(strSerialNo)){
                                            LogHelper.d("udp","[serialNo:]"+strSerialNo);
                                            // The flag stops the loop only after this packet; the
                                            // remaining lines of the same packet are still
                                            // checked.
                                            closeReceive = true;
                                            Message message = new Message();
                                            message.what = LinkIPCProxy.LINKIPC_RECEIVE_SUCCESS_MSG;
                                            // The message carries every line of the reply, so the
                                            // handler can read fields beyond SerialNo.
                                            message.obj = arrContent;
                                            if(handler != null)
                                                handler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A timeout, a close from stop() or a malformed packet all end here and
                        // stop the thread; another hasReceiveSign() call is needed to listen
                        // again.
                        closeReceive = true;
                    }
                }
            }).start();
        }catch (SocketException e) {
            // Only socket setup errors reach here, and then no receive thread is started.
            e.printStackTrace();
        }
    }

    public void sendData() {
        // Search packet is 32 bytes: 0xA3 at 0, 0x01 at 1, 0x02 at 16, the rest zero; the
        // destination comes from the linkipc.address system property, else the limited broadcast
        // address.
        byte pucSrc[] = new byte[32];
        pucSrc[0] = (byte)0xA3;
        pucSrc[1] = (byte)0x01;
        pucSrc[16] = (byte)0x02;
        try {
            DatagramPacket dp = new DatagramPacket(pucSrc, pucSrc.length,
                    InetAddress.getByName(System.getProperty("linkipc.address", "255.255.255.255")), port);
            // Created on the first send, and again after stop() has closed it.
            if (null == mSearchDeviceSocket ) {
                mSearchDeviceSocket = new DatagramSocket(null);
                mSearchDeviceSocket.setReuseAddress(true);
                mSearchDeviceSocket.bind(new InetSocketAddress(port));
                mSearchDeviceSocket.setBroadcast(true);
                // The timeout only affects receives, and this socket is only used to send.
                mSearchDeviceSocket.setSoTimeout(1); //设置超时时间
            }
            mSearchDeviceSocket.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // 加密方式转换
    private int getWifiEncryption(String mode) {
        // Matching is by substring on the upper-cased mode, and WPA2 is tested before WPA because
        // every WPA2 name also contains "WPA"; e.g. "[WPA2-PSK-CCMP]" gives 12, while null, empty
        // or unrecognized modes give 0xff.
        int ret = 0xff; // invalid
        if (null == mode || mode.length() <= 0){
            return ret;
        }
        String tmp = mode.toUpperCase(Locale.US);
        if (tmp.indexOf("WPA2") != -1) {
            if (tmp.indexOf("WPA2-PSK-TKIP") != -1) {
                ret = 6;
            } else if (tmp.indexOf("WPA2-PSK-AES") != -1) {
                ret = 7;
            } else if (tmp.indexOf("WPA2-TKIP") != -1) {
                ret = 10;
            } else if (tmp.indexOf("WPA2-AES") != -1) {
                ret = 11;
            } else if (tmp.indexOf("WPA2-PSK-CCMP") != -1) {
                ret = 12;
            }
        } else if (tmp.indexOf("WPA") != -1) {
            if (tmp.indexOf("WPA-PSK-TKIP") != -1) {
                ret = 4;
            } else if (tmp.indexOf("WPA-PSK-CCMP") != -1) {
                ret = 5;
            } else if (tmp.indexOf("WPA-TKIP") != -1) {
                ret = 8;
            } else if (tmp.indexOf("WPA-CCMP") != -1) {
                ret = 9;
            }
        } else if (tmp.indexOf("WEP") != -1) {
            if (tmp.indexOf("WEP_OPEN") != -1) {
                ret = 2;
            } else if (tmp.indexOf("WEP_SHARED") != -1) {
                ret = 3;
            }
        }
        return ret;
    }

    /**
     * Return value is not used by start().
     */
    public native int  native_multi_start(byte[] array);

    public native int native_multi_stop();
}
