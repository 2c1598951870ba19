package com.alivc.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * One SNTP (RFC 4330) request over UDP port 123. The clock offset is
 * ((T2 - T1) + (T3 - T4)) / 2, from the client's send (T1) and receive (T4) times and the
 * server's receive (T2) and transmit (T3) timestamps.
 */
public class AlivcSntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_VERSION = 3;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900-01-01 (the NTP era) to 1970-01-01.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;

    /**
     * Asks the server for the time; false when it does not answer within timeoutMs or gives an
     * unusable reply.
     */
    public boolean requestTime(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The first byte packs leap (2 bits), version (3 bits) and mode (3 bits): 3 << 3 | 3 =
            // 27, which is version 3, client mode.
            buffer[0] = NTP_VERSION << 3 | NTP_MODE_CLIENT;

            long requestTime = System.currentTimeMillis();
            // nanoTime measures the round trip, so a change of the wall clock during the exchange
            // does not skew responseTime.
            long requestTicks = System.nanoTime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            // The reply is received into the same buffer, so the stamp we sent must be copied
            // first to check the echoed originate time.
            byte[] requestStamp = Arrays.copyOfRange(buffer, TRANSMIT_TIME_OFFSET, NTP_PACKET_SIZE);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // For example, T1 = 1000, T2 = 1600, T3 = 1610 and T4 = 1030 give an offset of (600 +
            // 580) / 2 = 590, so the server time is 1620.
            long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1000000;

            int leap = (buffer[0] >> 6) & 0x3;
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            byte[] originateStamp = Arrays.copyOfRange(buffer, ORIGINATE_TIME_OFFSET, RECEIVE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // RFC 4330 section 5: a reply must come from a synchronised server, echo our transmit
            // time as its originate time and carry a transmit time; stratum 0 is a kiss-of-death.
            if (leap == NTP_LEAP_NOSYNC || (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
                    || stratum == 0 || stratum > 15 || !Arrays.equals(originateStamp, requestStamp) || transmitTime == 0) {
                return false;
            }

            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            // A timeout from setSoTimeout also lands here as SocketTimeoutException and returns
            // false.
            NetLogger.log("AlivcSntpClient", "request time failed: " + e.getMessage());
            return false;
        } finally {
            // The socket is closed on every path, including early false returns.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * The server's time, in epoch milliseconds, at the moment the reply arrived.
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Reads a 64-bit NTP timestamp (seconds since 1900 and a 32-bit fraction) as epoch ms.
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero stamp stays 0, so the transmitTime == 0 check can detect an unset field.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction counts units of 1/2^32 s: 0x80000000 gives 500 ms. fraction * 1000 stays
        // below 2^42, so it cannot overflow a long.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        // The first byte is widened to long before << 24. As an int, a byte of 0x80 or more would
        // turn negative and sign-extend through the OR.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // For example, 250 ms gives 0x40000000. The loop writes both 32-bit words big-endian, with
        // the last byte first.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
