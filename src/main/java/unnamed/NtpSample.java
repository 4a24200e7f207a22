/*
 * Takes one NTP time sample over UDP and keeps the server-corrected wall time together with the
 * device's elapsedRealtime tick it belongs to, plus the measured round-trip delay. sync fills the
 * fields from a live exchange, while toCsv and parse round-trip a sample as four comma-separated
 * longs in field order, with parse rejecting samples that fail validate. All time values are in
 * milliseconds, and each field stays zero until sync or parse sets it.
 */
package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * This class is not thread safe.
 */
public class NtpSample {

    private static final Logger log = new Logger(NtpSample.class);

    /**
     * Corrected wall-clock time in ms since the Unix epoch, valid at the tick held in
     * ntpTimeReference.
     */
    private long ntpTime;
    private long ntpTimeReference;
    /**
     * Network delay in ms with the server's own processing time taken out.
     */
    private long roundTripTime;
    /**
     * Set before the request is sent, so it records the attempt even when sync then fails.
     */
    private long elapsedRealtimeAtRequest;

    public NtpSample() {
    }


    /**
     * Returns null rather than throwing for a null string, a part count other than four, a
     * non-numeric part, or values outside validate's ranges; for example "1,2,3" gives null.
     */
    public static NtpSample parse(String csv) {
        NtpSample r = null;
        try {
            NtpSample s = new NtpSample();

            String[] parts = csv.split(",");
            if (parts.length == 4) {
                s.ntpTime = Long.parseLong(parts[0]);
                s.ntpTimeReference = Long.parseLong(parts[1]);
                s.roundTripTime = Long.parseLong(parts[2]);
                s.elapsedRealtimeAtRequest = Long.parseLong(parts[3]);

                s.validate();
                r = s;
            }
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Writes the fields in the same order parse reads them, so parse(toCsv()) restores a sample
     * that passes validate.
     */
    public String toCsv() {
        return StringUtil.format("%d,%d,%d,%d", ntpTime, ntpTimeReference, roundTripTime, elapsedRealtimeAtRequest);
    }

    /**
     * Each field must fall in a fixed inclusive range or an IllegalStateException naming the
     * sample is thrown; roundTripTime, for instance, must be 0 to 20000 ms.
     */
    public void validate() {
        if (ntpTime < 1357027200000L || ntpTime > 2524636800000L)
            throw new IllegalStateException("NtpTime invalid " + this);
        if (roundTripTime < 0 || roundTripTime > 20000)
            throw new IllegalStateException("roundTripTime invalid " + this);
        if (ntpTimeReference < 0 || ntpTimeReference > 1576800000000L)
            throw new IllegalStateException("NtpTimeReference invalid " + this);
        if (elapsedRealtimeAtRequest < 0 || elapsedRealtimeAtRequest > 1576800000000L)
            throw new IllegalStateException("elapsedRealTimeAtRequest invalid " + this);
    }

    /**
     * Returns true only when a reply arrives within timeoutMS and passes the tick and delay
     * checks. Any exception, such as an unknown host or a receive timeout, yields false and leaves
     * the stored sample unchanged apart from elapsedRealtimeAtRequest.
     */
    public boolean sync(String ntpServer, int timeoutMS) {
        boolean r = false;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMS);

            InetAddress address = InetAddress.getByName(ntpServer);
            // The same 48-byte buffer holds the request and is then overwritten by the reply; 123
            // is the standard NTP port.
            byte[] buffer = new byte[48];

            DatagramPacket requestPacket = new DatagramPacket(buffer, buffer.length, address, 123);
            // NTP request
            buffer[0] = 0x1b;
            long ntpRequestTime = System.currentTimeMillis();
            // Both a wall time and a monotonic tick are taken, so the reply's wall time can later
            // be derived from the tick difference instead of a second wall-clock read.
            long requestTicks = SystemClock.elapsedRealtime();
            // The client's time goes in the transmit field at offset 40; the server echoes it back
            // in the originate field read at offset 24.
            writeNtpTimestamp(buffer, 40, ntpRequestTime);
            elapsedRealtimeAtRequest = requestTicks;

            socket.send(requestPacket);
            DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
            socket.receive(receivePacket);
            // NTP time received. Compute offset

            long responseTicks = SystemClock.elapsedRealtime();
            // Reply wall time from elapsed ticks: a request at 1,000,000 ms with ticks 5000 and a
            // reply at ticks 5120 gives 1,000,120, unaffected by wall-clock changes during the
            // exchange.
            long ntpResponseTime = ntpRequestTime + (responseTicks - requestTicks);
            socket.close();

            long ntpRequestOriginate = readNtpTimestamp(buffer, 24);
            long ntpRequestReceiveTime = readNtpTimestamp(buffer, 32);
            long ntpResponseTransmitTime = readNtpTimestamp(buffer, 40);

            // Round trip minus the server's hold time: 120 elapsed ticks with 20 ms between server
            // receive and transmit gives a delay of 100.
            long delay = (responseTicks - requestTicks) - (ntpResponseTransmitTime - ntpRequestReceiveTime);

            // Ticks that went backwards, a negative delay, or a delay above 1000 ms plus the
            // timeout rejects the sample and only logs it.
            if (responseTicks < requestTicks) {
                log.debug(ntpServer, " responseTicks ", responseTicks, " < requestTicks ", requestTicks);
            } else if (delay < 0 || delay > 1000 + timeoutMS) {
                log.debug(ntpServer, " rsT ", responseTicks, " rqT ", requestTicks, " tT ", ntpResponseTransmitTime, " rT ", ntpRequestReceiveTime);
            } else {

                // NTP offset as the average of the request leg (server receive minus originate)
                // and the reply leg (server transmit minus local reply time); originate 1000,
                // receive 1550, transmit 1570 and reply 1120 give (550 + 450) / 2 = 500.
                long ntpOffset = (ntpRequestReceiveTime - ntpRequestOriginate + (ntpResponseTransmitTime - ntpResponseTime)) / 2;

                // ntpTime is the corrected time at responseTicks, which is stored with it as the
                // reference tick.
                ntpTime = ntpResponseTime + ntpOffset;
                ntpTimeReference = responseTicks;
                roundTripTime = delay;
                r = true;
            }

        } catch (Exception e) {
        } finally {
            if (socket != null)
                socket.close();
        }

        return r;
    }


    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getElapsedRealtimeAtRequest() {
        return elapsedRealtimeAtRequest;
    }

    private long readUnsignedInt32(byte[] buffer, int offset) {

        int byteN1 = buffer[offset];
        int byte0 = buffer[offset + 1];
        int byte1 = buffer[offset + 2];
        int byte2 = buffer[offset + 3];

        // Java bytes are signed, so each byte is mapped back to 0..255 before shifting; 0xFF reads
        // as -1 and becomes (-1 & 0x7F) + 0x80 = 255.
        if ((byte0 & 0x80) == 0x80) byte0 = (byte0 & 0x7F) + 0x80;
        if ((byte1 & 0x80) == 0x80) byte1 = (byte1 & 0x7F) + 0x80;
        if ((byte2 & 0x80) == 0x80) byte2 = (byte2 & 0x7F) + 0x80;
        if ((byteN1 & 0x80) == 0x80) byteN1 = (byteN1 & 0x7F) + 0x80;


        // Big-endian, first byte most significant; building the value in a long keeps results of
        // 2^31 and above positive.
        return (((long) byteN1) << 24)
                + (((long) byte0) << 16)
                + (((long) byte1) << 8)
                + byte2;


    }

    private long readNtpTimestamp(byte[] buff, int offset) {
        // NTP time format
        final long NTP_OFFSET = 2208988800L;

        // NTP counts seconds from an earlier era than the Unix epoch, so subtracting NTP_OFFSET
        // gives Unix seconds before they are scaled to ms.
        long ntpSeconds = readUnsignedInt32(buff, offset) - NTP_OFFSET;
        long ntpFractionals = readUnsignedInt32(buff, offset + 4);

        // The fraction is in units of 1/2^32 second and is rounded down: 0x80000000 becomes 1000 *
        // 2^31 / 2^32 = 500 ms.
        long ntpMSec = 1000 * ntpFractionals / 0x100000000L;
        return ntpSeconds * 1000 + ntpMSec;
    }


    private void writeNtpTimestamp(byte[] buff, int offset, long msTime) {

        long NTP_OFFSET = 2208988800L;
        long msSec = msTime / 1000L;
        long ntpSec = msSec + NTP_OFFSET;

        // Seconds are written big-endian; each (byte) cast keeps only the low 8 bits of its
        // shifted value.
        buff[offset++] = (byte) (ntpSec >> 24);
        buff[offset++] = (byte) (ntpSec >> 16);
        buff[offset++] = (byte) (ntpSec >> 8);
        buff[offset++] = (byte) (ntpSec >> 0);

        // Inverse of the fraction read: msTime 1500 leaves 500 ms, giving 2^32 * 500 / 1000 =
        // 0x80000000.
        long ntpFractionals = 0x100000000L * (msTime - msSec * 1000L) / 1000L;

        buff[offset++] = (byte) (ntpFractionals >> 24);
        buff[offset++] = (byte) (ntpFractionals >> 16);
        buff[offset++] = (byte) (ntpFractionals >> 8);
        // The lowest fraction byte gets a random value from 0 to 254 in place of the computed low
        // byte.
        buff[offset++] = (byte) (255 * Math.random());
    }

    @Override
    public String toString() {
        return "ntp(" + toCsv() + ")";
    }
}
